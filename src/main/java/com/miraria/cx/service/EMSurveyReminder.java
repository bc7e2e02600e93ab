/*
 * Posts the survey reminder under notification ID 171734 and later removes it. The text joins a
 * timeout string, the caller's "from" value, and a localized message. An alarm can schedule a
 * broadcast that removes the notification later.
 */
package com.miraria.cx.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.garvatec.core.activity.EMSurveyReminderAbstract;
import com.garvatec.core.model.EMTPopupSurvey;
import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.EMConstantFlavor;
import com.miraria.cx.R;
import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.data_util.EMComScoreMasterUtils;
import com.miraria.cx.demo.EMDemoNotification;
import com.miraria.cx.globals.EMComScoreConstants;
import com.miraria.cx.receiver.EMRemoveNotification;

public class EMSurveyReminder extends EMSurveyReminderAbstract {

	@Override
	public void startNotification(EMTPopupSurvey survey, String from) {
		// Demo builds show a demo notification, and both arguments go unused.
		if (new EMConstantFlavor().isDemoApp()) {
			EMDemoNotification.buildDemoForegroundNotification(this);
		} else {
			buildForegroundNotification(survey, from);
		}
	}

	@Override
	public void removeNotification() {
		// Stopping the foreground state alone may leave the notification posted by
		// buildForegroundNotification, so it is also cancelled by its shared ID.
		stopForeground(true);
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(171734);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public Notification buildForegroundNotification(EMTPopupSurvey survey, String from) {
		// Nothing is posted when there is no survey, and callers get null.
		if (survey == null) {
			Log.e("EMSurveyReminder", "No survey to remind of");
			return null;
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

		Intent notificationIntent = new Intent(this, EMComScoreActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.putExtra("popup_reward_id", survey.rewardId);
		notificationIntent.putExtra("popup_message_key", survey.messageKey);
		notificationIntent.putExtra("popup_message_html", survey.messageHtml);
		notificationIntent.putExtra("EXTRA_POINTBOOSTER_STATUS", survey.bonusScore);
		PendingIntent intent = null;
        try {
            // With request code SURVEY_REMINDER and FLAG_UPDATE_CURRENT, reposting replaces the extras of the
            // existing PendingIntent rather than adding a new one.
            intent = PendingIntent.getActivity(this, SURVEY_REMINDER, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (ActivityNotFoundException ex) {
            // Debug builds throw here. Otherwise the intent stays null and the notification has no
            // tap action.
            if (EMComScoreConstants.DEBUG) throw new RuntimeException("buildForegroundNotification - activityNotFound");
        }

		// The "<br><br>" becomes two line breaks once Html.fromHtml renders the message.
		String message = this.getResources().getString(R.string.survey_bonus_timeout) + from + "<br><br>";

		String messageHtml = EMMasterUtil.getGermanString(this, survey.messageKey);

		if (messageHtml != null) {
            // For the network survey, "{app}" is replaced with the app name taken from the
            // survey's own HTML.
            if (survey.messageKey.equals("Network Satisfaction Survey popup message")) {
                String previousApp = EMMasterUtil.getAppNameFromNetworkSurvey(survey.messageHtml);
                messageHtml = messageHtml.replace("{app}", previousApp);
            }

			// A bonus score of "5" formats as String.format(messageHtml, "5"). When the score is
			// null or "0", the digits from survey.messageHtml are used instead, so "Earn 20
			// points" gives "20".
			if (survey != null && survey.bonusScore != null && !survey.bonusScore.equals("0")) {
				message += String.format(messageHtml, survey.bonusScore);
			} else {
				message += String.format(messageHtml, survey.messageHtml.replaceAll("[^0-9]+", ""));
			}
		} else {
			// With no localized template, the raw survey HTML is appended unchanged.
			message += survey.messageHtml;
		}

		// The small icon reflects the survey's bonus score.
		int icon = EMComScoreMasterUtils.getPointBoosterStatusImage(survey.bonusScore);
		mBuilder.setOngoing(true).setContentIntent(intent).setContentTitle(getResources().getString(R.string.survey_name)).setContentText(Html.fromHtml(message))
				.setSmallIcon(icon).setTicker("Running");
		NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(message)));
		Notification notification = mBuilder.build();
		// Reusing ID 171734 replaces any earlier reminder instead of stacking a new one.
		notificationManager.notify(171734, notification);
		return notification;
	}

	@Override
	protected void stopServiceIn(long l) {
		Intent intent = new Intent(getApplicationContext(), EMRemoveNotification.class);
		// The removal broadcast goes out when the alarm fires l ms from now.
		// RTC does not wake a sleeping device.
		PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// The delay is added to wall-clock time because the alarm uses RTC.
		long futureTime = System.currentTimeMillis() + l;
		alarmManager.set(AlarmManager.RTC, futureTime, sender);
	}
}
