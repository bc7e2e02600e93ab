/*
 * Keeps the background sync on a repeating alarm. restartSyncAlarmTimer schedules broadcasts to
 * this receiver, and onReceive starts EMSyncService. updateLastSyncTime records when a sync ran,
 * so the next scheduling can start from that time. The period comes from default shared
 * preferences and is 6 hours when unset.
 */
package com.miraria.cx.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.service.EMSyncService;

/**
 * The background sync alarm: it fires at the period chosen in the notification preferences and
 * starts EMSyncService.
 */
public class EMStartAlarmTimer extends BroadcastReceiver {

	/** The default period, 6 hours. */
	static final long DEFAULT_SYNC_PERIOD = 21600000L;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent sync = new Intent(context, EMSyncService.class);
		// From Android 8 a background start must use startForegroundService, and the started
		// service then has to call startForeground within the platform's time limit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(sync);
		} else {
			context.startService(sync);
		}
	}

	@SuppressWarnings("deprecation")
	public static long getSyncPeriod(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("KEY_CONFIG_SYNC_TIME_PERIOD", DEFAULT_SYNC_PERIOD);
	}

	/**
	 * Sets the repeating alarm again; the first one fires a period after the last sync.
	 */
	public static void restartSyncAlarmTimer(Context context) {
		long period = getSyncPeriod(context);
		long lastSync = EMMasterUtil.getLongValue(context, "KEY_LAST_SYNC_TIME", 0L);
		// Before any sync, lastSync is 0, so first = now + 21,600,000 ms at the default period.
		// Only a lastSync later than now moves the start beyond now + period.
		long first = Math.max(System.currentTimeMillis(), lastSync) + period;
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent(context, EMStartAlarmTimer.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling the matching PendingIntent first leaves exactly one repeating alarm in place.
		alarmManager.cancel(pending);
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, first, period, pending);
	}

	public static void updateLastSyncTime(Context context) {
		EMMasterUtil.setLongValue(context, "KEY_LAST_SYNC_TIME", System.currentTimeMillis());
	}
}
