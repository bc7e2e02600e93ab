/*
 * Ends the survey reminder: it stops the reminder service and cancels the notification posted
 * under id 171734.
 */
package com.miraria.cx.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miraria.cx.service.EMSurveyReminder;

/**
 * The survey reminder's alarm: its time is up, so the reminder and its notification go.
 */
public class EMRemoveNotification extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.stopService(new Intent(context, EMSurveyReminder.class));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// getSystemService may return null; in that case only the service is stopped.
		if (nm != null) {
			nm.cancel(171734);
		}
	}
}
