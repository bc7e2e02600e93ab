/*
 * Walks a newly registered user through the meter setup dialogs and checks where each leads. setUp
 * registers, accepts the panel dialog and settles with usage access turned off, so setup starts
 * with both settings missing. followTutorial checks the overview title, presses the positive
 * button while it reads Next and once more to start; dialog and press always act on the newest
 * dialog. The main test plays each settings screen's outcome by writing the setting and calling
 * onActivityResult, then checks the status, the notification and stopping the agent.
 */
package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.service.EMCollectTrafficService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Meter setup after registering: the steps, their tutorials and settings screens, the status,
 *  the survey-booster notification and stopping the agent. */
public class EMMeterTest extends EMHostTest {

    EMComScoreActivity act;

    @Before
    public void setUp() throws Exception {
        host.grantPermissions();
        // MODE_IGNORED keeps usage access off until the main test switches it to MODE_ALLOWED.
        shadowOf(host.app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_IGNORED);
        act = host.register();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Overview -> Next -> every tutorial image -> Let's start. */
    void followTutorial() {
        assertEquals(act.getString(R.string.enable_pointbooster_title), shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The loop ends at the first positive button not labelled Next, however many tutorial
        // images there are.
        while (dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals(act.getString(R.string.next))) {
            press(DialogInterface.BUTTON_POSITIVE);
        }
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void stepsLeadThroughBothSettingsToARunningMeter() {
        followTutorial();
        press(DialogInterface.BUTTON_POSITIVE); // the accessibility message: Let's start
        // Robolectric only records the started Settings screen, so the test plays the user's part
        // below.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(act).getNextStartedActivityForResult().intent.getAction());

        // Settings lists the accessibility services that the app declares; the user turns on the meter's.
        ServiceInfo meter = act.getPackageManager().queryIntentServices(new Intent(AccessibilityService.SERVICE_INTERFACE), 0).get(0).serviceInfo;
        assertEquals(android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE, meter.permission);
        // The flattened component name written to the enabled services setting is what turning the
        // meter on would leave behind.
        Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, new ComponentName(meter.packageName, meter.name).flattenToString());
        // No settings activity runs to return a result, so onActivityResult is called by hand with
        // the request code this step uses; 2433 plays the same part for usage access below.
        act.onActivityResult(7745, Activity.RESULT_OK, null);
        host.settle();
        assertTrue(act.isAccessibiliyEnabled());

        followTutorial();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(act).getNextStartedActivityForResult().intent.getAction());
        shadowOf(act.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), act.getPackageName(), AppOpsManager.MODE_ALLOWED);
        act.onActivityResult(2433, Activity.RESULT_OK, null);
        host.settle();
        // With both settings on, the overview message is formatted with 500 and 10 as its two
        // arguments.
        assertEquals(act.getString(R.string.enabled_overview_msg, "500", "10"), EMHost.lastMessage());

        // showRootView returns to the main screen, whose status must read RUNNING while the
        // booster notification is posted under the traffic service's notification id.
        act.showRootView();
        host.settle();
        assertEquals(act.getString(R.string.notification_booster_enabled_title),
                shadowOf(act.getSystemService(NotificationManager.class)).getNotification(EMCollectTrafficService.NOTIFICATION_ID).extras.getString("android.title"));
        assertEquals("RUNNING", ((TextView) act.findViewById(com.garvatec.core.R.id.active_status)).getText().toString());
        assertTrue(EMMasterUtil.getAgentEnabled(act));

        act.stopAgent();
        // The flag is checked after settle so any service work that stopAgent starts has run
        // first.
        host.settle();
        assertFalse(EMMasterUtil.getAgentEnabled(act));
    }

    @Test
    public void stepsLeftForLaterShowDisabled() {
        // The negative button leaves the steps for later, so the status shows DISABLED and the
        // agent button reopens the same overview.
        press(DialogInterface.BUTTON_NEGATIVE);
        act.showRootView();
        host.settle();
        assertEquals("DISABLED", ((TextView) act.findViewById(com.garvatec.core.R.id.active_status)).getText().toString());
        EMHost.click(act, com.garvatec.core.R.id.agent_button);
        assertEquals(act.getString(R.string.enable_pointbooster_title), shadowOf(dialog()).getTitle().toString());
    }
}
