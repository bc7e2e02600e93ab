/*
 * Checks registration from the welcome screen against host.server: the single register call and
 * the advertising id it carries, the balance shown once the acceptance dialog is closed, the home
 * tab's two ways of syncing, and the terms box that must be ticked first.
 */
package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.miraria.cx.activities.EMComScoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Start, welcome, pre-registration and register against the panel server, then the home tab. */
public class EMRegisterTest extends EMHostTest {


    @Before
    public void setUp() throws Exception {
        host.grantPermissions();
    }

    @Test
    public void registerShowsTheBalanceTheServerComputed() {
        EMComScoreActivity act = host.register();
        assertEquals(1, host.server.callsOf("register").size());
        assertEquals(com.garvatec.core.util.EMMasterUtil.getStringValue(act, "ADVERTISING_ID"),
                host.server.callsOf("register").get(0).params.get("advertising_id").getAsString());
        String id = act.getUserDevice().getUserDeviceId();
        // The server credits 500 to the new device id at register, and the home view is expected
        // to show that same figure.
        assertEquals(500, host.server.getBalance(id));
        AlertDialog accepted = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog's positive button is clicked and the main looper is idled, so the home
        // view exists before its balance text is read.
        accepted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView balance = act.findViewById(R.id.balance_in_currency);
        assertTrue(balance.getText().toString(), balance.getText().toString().contains("500"));
    }

    @Test
    public void homeTabSyncsByButtonAndByPulling() throws Exception {
        EMComScoreActivity act = host.registered();
        TextView rate = act.findViewById(R.id.earn_rate);
        assertEquals("10 " + act.getString(R.string.meter_points_per_day), rate.getText().toString());
        // Counted before the button and the pull, so the final assertion measures only the two
        // syncs those add.
        int syncs = host.server.callsOf("sync").size();
        EMHost.click(act, R.id.sync_button);
        host.settle();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout home = act.findViewById(R.id.home_container);
        // SwipeRefreshLayout offers no public way to fire its listener, so its private mListener
        // field is read by reflection and called as a pull would; if the library renames that
        // field, this test breaks.
        java.lang.reflect.Field listener = home.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(home)).onRefresh();
        host.settle();
        assertEquals(syncs + 2, host.server.callsOf("sync").size());
    }

    @Test
    public void registerNeedsTheTermsBox() {
        EMComScoreActivity act = host.launch();
        // Register is clicked without ticking the terms box, so no call is made and the
        // please-accept message shows.
        EMHost.click(act, R.id.buttonRegister);
        assertEquals(0, host.server.callsOf("register").size());
        assertEquals(act.getString(R.string.please_accept_tos), EMHost.lastMessage());
    }
}
