/*
 * Robolectric tests, run on the registered-user setup of EMRegisteredTest, that drive background
 * paths end to end. The default uncaught-exception handler must report a crash as log_crash. The
 * chosen sync period must set the alarm, and the alarm's receiver must start EMSyncService and run
 * one sync with an upload. A started meter must store pings, and a manual sync must upload with
 * the device's id and token. Each action is followed by host.settle before the fake server's calls
 * are checked.
 */
package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.receiver.EMStartAlarmTimer;
import com.miraria.cx.service.EMSyncService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** What runs behind the screens: crash reports, the sync alarm, the meter's pings and upload. */
public class EMBackgroundTest extends EMRegisteredTest {

    @Test
    @SuppressWarnings("removal")
    public void crashReachesTheServer() {
        // ACRA ends the process after a crash; here the exit is refused so the test goes on.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Allowing every other check keeps the test's own calls from being denied, including
            // removing the manager in finally.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // The installed handler is called directly instead of throwing on a thread, so the
            // report runs on this test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException processEnded) {
        } finally {
            // Removing the manager again keeps the exit refusal out of later tests.
            System.setSecurityManager(null);
        }
        host.settle();
        assertTrue(host.server.callsOf("log_crash").get(0).params.get("stack_trace").getAsString().contains("boom"));
    }

    @Test
    public void syncAlarmRunsTheBackgroundSync() {
        // the user picks a sync period in the notification preferences (Help menu)
        EMHelpTest.help(act, 2);
        RadioGroup periods = act.findViewById(com.garvatec.core.R.id.radioGroupSyncFrequencyChoice);
        for (int i = 0; i < periods.getChildCount(); i++) {
            RadioButton period = (RadioButton) periods.getChildAt(i);
            if (period.getText().toString().equals(act.getString(R.string.sync_six_a_day))) period.performClick();
        }
        host.controller.pause().resume();
        host.settle();
        ShadowAlarmManager alarms = shadowOf(act.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Six syncs a day is 24 / 6 = 4 hours, which is 14,400,000 ms.
        assertEquals(4 * 3600 * 1000L, alarm.interval);
        int syncs = host.server.callsOf("sync").size();
        host.server.requestUpload(act.getUserDevice().getUserDeviceId());
        // The receiver is called directly rather than waiting for the alarm to fire.
        new EMStartAlarmTimer().onReceive(act, new Intent());
        Intent started = shadowOf(act.getApplication()).peekNextStartedService();
        assertEquals(EMSyncService.class.getName(), started.getComponent().getClassName());
        host.settle();
        // Exactly one more sync call shows that the alarm path ran a single sync.
        assertEquals(syncs + 1, host.server.callsOf("sync").size());
        assertTrue(EMMasterUtil.getLongValue(act, "KEY_LAST_SYNC_TIME", 0L) > 0);
        assertEquals(1, host.server.callsOf("upload_data").size());
        android.app.Notification shown = shadowOf(act.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0);
        // Tapping the first notification must lead to the popup with the offered reward's id.
        assertEquals("101", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("popup_reward_id"));
    }

    @Test
    public void runningMeterStoresPingsAndUploads() {
        // Code 1 starts the meter, which in turn starts the ping service.
        act.getServiceHandler().sendMsgToMeterHandler(1);
        host.settle();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(act.getDatabasePath("garvatec.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT app_name, column_ping_result FROM ping", null)) {
            assertTrue(c.moveToFirst());
            // The stored name is the base URL's host; a result of 0 or more means the connection
            // was made.
            assertEquals("127.0.0.1", c.getString(0));
            assertTrue(c.getLong(1) >= 0);
        } finally {
            db.close();
        }
        host.server.requestUpload(id);
        // The sync button is what triggers this upload.
        EMHost.click(act, com.garvatec.core.R.id.sync_button);
        host.settle();
        assertEquals(act.getUserDevice().getUserDeviceId(), host.server.callsOf("upload_data").get(0).params.get("user_device_id").getAsString());
        assertEquals(act.getUserDevice().getToken(), host.server.callsOf("upload_data").get(0).params.get("token").getAsString());
    }
}
