/*
 * Checks the rewards the server offers to a registered device, through two paths. A foreground
 * refresh shows an offer dialog that leads to the reward detail view. A background alarm sync
 * starts EMPopup, whose OK relaunches the main activity with the reward id. Closing the popup
 * starts EMSurveyReminder, whose notification is later removed by the EMRemoveNotification alarm.
 * Started activities and services are read from the shadow application in the order they were
 * started.
 */
package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.garvatec.core.view.EMRewardDescView;
import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.activities.EMPopup;
import com.miraria.cx.receiver.EMRemoveNotification;
import com.miraria.cx.receiver.EMStartAlarmTimer;
import com.miraria.cx.service.EMSurveyReminder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Rewards the server offers: the dialog in the app, and the popup, relaunch and survey reminder
 *  after a background sync. */
public class EMRewardOfferTest extends EMRegisteredTest {

    @Test
    public void offeredRewardOpensAndOneBackLeavesIt() {
        // The offer's text key takes the point count, so the dialog message is quick_survey_offer
        // formatted with 50.
        host.server.offerReward(id, "101", "quick_survey_offer", "A quick survey for 50 points");
        act.onHandleRefresh();
        host.settle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.quick_survey_offer, "50"), EMHost.lastMessage());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.getViewStack().getCurrentView() instanceof EMRewardDescView);
        act.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(act.getViewStack().getCurrentView() instanceof EMRewardDescView);
    }

    @Test
    public void popupRelaunchesWithTheRewardAndTheReminderEndsByItsAlarm() {
        host.server.offerReward(id, "101", "quick_survey_offer", "A quick survey for 50 points");
        // The alarm receiver is called directly with an empty intent, which starts the background
        // sync that ends in the popup.
        new EMStartAlarmTimer().onReceive(act, new Intent());
        host.settle();
        Intent popupIntent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(EMPopup.class.getName(), popupIntent.getComponent().getClassName());
        // EMPopup is built from the captured intent because Robolectric records started activities
        // instead of running them.
        EMPopup popup = Robolectric.buildActivity(EMPopup.class, popupIntent).setup().get();
        assertEquals(act.getString(R.string.quick_survey_offer, "50"), EMHost.texts(popup).get(0));
        // The OK handler is given a null view and starts the main activity with the reward id as
        // an extra.
        popup.handle_popup_ok(null);
        Intent relaunch = shadowOf(host.app).getNextStartedActivity();
        assertEquals("101", relaunch.getStringExtra("popup_reward_id"));

        // the popup closes: the reminder runs for ten minutes, then its alarm removes it
        Robolectric.buildActivity(EMPopup.class, popupIntent).setup().pause().stop();
        Intent reminder = shadowOf(host.app).getNextStartedService();
        // Other services may have been started before the reminder, so they are skipped until its
        // intent turns up; the loop stops at null if none does.
        while (reminder != null && !reminder.getComponent().getClassName().equals(EMSurveyReminder.class.getName())) {
            reminder = shadowOf(host.app).getNextStartedService();
        }
        // Runs the reminder once with start id 1, which posts the notification checked next.
        Robolectric.buildService(EMSurveyReminder.class, reminder).create().startCommand(0, 1);
        NotificationManager nm = host.app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(nm).getNotification(171734));
        // No broadcast has gone to EMRemoveNotification yet, so removal waits for its alarm;
        // intents without a component are compared as an empty name.
        for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
            assertFalse(EMRemoveNotification.class.getName().equals(sent.getComponent() == null ? "" : sent.getComponent().getClassName()));
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(host.app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm lies at least nine minutes ahead, which leaves slack against a ten-minute
        // delay measured from an earlier moment.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 9 * 60 * 1000);
        // The alarm's saved PendingIntent is delivered to the receiver by hand, which cancels the
        // notification.
        new EMRemoveNotification().onReceive(host.app, shadowOf(alarm.operation).getSavedIntent());
        assertNull(shadowOf(nm).getNotification(171734));

        // The relaunch intent carries popup_reward_id 101, so after settling the new activity
        // opens on the reward detail view.
        EMComScoreActivity relaunched = Robolectric.buildActivity(EMComScoreActivity.class, relaunch).setup().get();
        host.settle();
        assertTrue(relaunched.getViewStack().getCurrentView() instanceof EMRewardDescView);
    }
}
