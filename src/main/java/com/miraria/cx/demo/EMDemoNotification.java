/*
 * Puts the calling service in the foreground with a fixed survey notification built from the app's
 * strings.
 */
package com.miraria.cx.demo;

import android.app.Notification;
import android.app.Service;
import android.os.Build;

import com.miraria.cx.R;

/**
 * Demo builds: the survey reminder shows a fixed sample notification.
 */
public class EMDemoNotification {

	public static void buildDemoForegroundNotification(Service service) {
		// From Android O a notification needs a channel, here "data_sync"; older versions use the
		// builder without a channel.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(service, "data_sync") : new Notification.Builder(service);
		builder.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(service.getString(R.string.survey_name))
				.setContentText(service.getString(R.string.survey_bonus_timeout));
		// Because the id is fixed, repeated calls replace the same notification instead of adding
		// another one.
		service.startForeground(171734, builder.build());
	}
}
