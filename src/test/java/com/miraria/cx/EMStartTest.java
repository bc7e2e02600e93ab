/*
 * Covers the first launch without permissions and the welcome screen's other buttons. A denied
 * result shows the enable button; once the permissions are granted, that button starts an activity
 * with a main action. The next launch has the database, the referrer, the server URL and the
 * register button, and declining leaves the app without any server call.
 */
package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.activities.EMPermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start, the permission screen and the welcome screen's other buttons. */
public class EMStartTest extends EMHostTest {


    @Test
    public void permissionsFirstThenWelcomeWithDatabaseAndReferrer() {
        EMComScoreActivity first = host.launch();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(EMPermissionActivity.class.getName(), next.getComponent().getClassName());
        EMPermissionActivity permission = Robolectric.buildActivity(EMPermissionActivity.class, next).setup().get();
        // A single denied result is enough to show the enable button.
        permission.onRequestPermissionsResult(2, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, permission.findViewById(R.id.enablePermission).getVisibility());
        host.grantPermissions();
        EMHost.click(permission, R.id.enablePermission);
        assertEquals(Intent.ACTION_MAIN, shadowOf(permission).getNextStartedActivity().getAction());

        EMComScoreActivity act = host.launch();
        // These checks show what the launch after the permissions sets up before anyone registers.
        assertTrue(act.getDatabasePath("garvatec.db").exists());
        assertEquals("utm_source=google-play&utm_medium=organic", EMMasterUtil.getReferrerGooglePlayApi(act));
        assertEquals(host.server.getBaseUrl(), EMMasterUtil.getKeyValue(act, "CONFIG_BASE_URL"));
        assertTrue(act.findViewById(R.id.buttonRegister).isShown());
        assertTrue(EMHost.texts(act).contains(act.getString(R.string.reg_welcome)));
    }

    @Test
    public void declineLeavesAndTermsOpen() {
        host.grantPermissions();
        EMComScoreActivity act = host.launch();
        EMHost.click(act, R.id.buttonTos);
        assertTrue(act.findViewById(com.garvatec.core.R.id.webview) != null);
        act.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        EMHost.click(act, R.id.buttonDecline);
        // Decline replaces the welcome screen with the no-thanks message, and its exit button
        // finishes the activity.
        assertEquals(act.getString(R.string.no_thanks_message_at_multi), EMHost.texts(act).get(0));
        EMHost.click(act, com.garvatec.core.R.id.buttonExit);
        assertTrue(act.isFinishing());
        assertFalse(host.server.calls.size() > 0);
    }
}
