/*
 * Checks the invite popup for a registered user whose device reports a line number: the neutral
 * button shares a link, the negative one shows an explanation and the positive one fetches the
 * invite history from the panel server. popup clicks the invite button, presses one button of the
 * dialog that opens and idles the looper.
 */
package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.garvatec.core.util.EMInvitesUtil;
import com.miraria.cx.activities.EMComScoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The invite popup: more info, the share link with its hash, and the invite history. */
public class EMInviteTest extends EMHostTest {

    EMComScoreActivity act;

    @Before
    public void setUp() throws Exception {
        host.grantPermissions();
        // The line number is set before registering; the share link expects its digits without the
        // plus and spaces, 15550100199.
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setLine1Number("+1 555 010 0199");
        act = host.registered();
    }

    AlertDialog popup(int button) {
        EMHost.click(act, com.garvatec.core.R.id.invite_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void inviteNowSharesTheLinkWithItsHash() throws Exception {
        popup(DialogInterface.BUTTON_NEUTRAL);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The expected link is the server's base URL with /api/ replaced by the invite path and
        // the number, followed by the number's hash as the library computes it.
        String link = host.server.getBaseUrl().replace("/api/", "/bin/invite/15550100199/") + EMInvitesUtil.getHashedInvitePhoneNumber("15550100199");
        assertTrue(text, text.endsWith(link));
    }

    @Test
    public void historyListsTheServersInvitesAndMoreInfoExplains() {
        // The invite is stored under this user's device id before the history is opened, so
        // read_invites returns it and row 0 shows the number and status joined by a dash.
        host.server.addInvite(act.getUserDevice().getUserDeviceId(), "15550100111", "JOINED");
        popup(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(act.getString(R.string.invite_help_details), EMHost.lastMessage());
        popup(DialogInterface.BUTTON_POSITIVE);
        host.settle();
        assertEquals(1, host.server.callsOf("read_invites").size());
        ListView list = act.findViewById(com.garvatec.core.R.id.help_items);
        assertEquals("15550100111 - JOINED", list.getAdapter().getItem(0));
    }
}
