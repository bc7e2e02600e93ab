/*
 * A long-running service that the activity drives only through start intents. Each intent may
 * carry device ids to store, a booster notification to show in the foreground, and a meter message
 * to act on. Starting the meter publishes the panel URL for pings and starts EMPingService, whose
 * broadcasts the receiver stores between onCreate and onDestroy. Stopping sets the shared cancel
 * flag, disables the agent and ends the service. A check message is answered through the Messenger
 * the caller put in the intent.
 */
package com.miraria.cx.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.garvatec.core.util.EMLog;
import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.R;
import com.miraria.cx.globals.EMGlobalVars;
import com.miraria.cx.model.EMTPingInfo;
import com.miraria.cx.receiver.EMStorageReceiver;

/**
 * The meter: shows the survey-booster notification, keeps the device's ids, and answers the
 * meter messages (codes of EMComScoreMasterUtils.getMeterActionName) that EMClientHandler sends.
 */
public class EMCollectTrafficService extends Service {

	public static final int NOTIFICATION_ID = 181920;

	/** Stores the pings: Android 8+ delivers EMPingService's implicit broadcast only to a receiver registered at run time. */
	private final EMStorageReceiver storageReceiver = new EMStorageReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(storageReceiver, new IntentFilter("garvatec.cx.database.storage"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(storageReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After a sticky restart the system delivers a null intent; nothing is redone and the
		// service keeps running.
		if (intent == null) {
			return START_STICKY;
		}
		if (intent.hasExtra("USER_DEVICE_ID")) {
			// The four values are written together whenever USER_DEVICE_ID is present, even if
			// some of the other extras are absent.
			EMMasterUtil.setStringValueByAppId(this, "USER_DEVICE_ID", intent.getStringExtra("USER_DEVICE_ID"));
			EMMasterUtil.setStringValueByAppId(this, "TOKEN", intent.getStringExtra("TOKEN"));
			EMMasterUtil.setStringValueByAppId(this, "CONFIG_BASE_URL", intent.getStringExtra("CONFIG_BASE_URL"));
			EMMasterUtil.setStringValueByAppId(this, "CONFIG_USERNAME", intent.getStringExtra("CONFIG_USERNAME"));
		}
		if (intent.hasExtra("EXTRA_NOTIFICATION_TITLE")) {
			showBoosterNotification(intent);
		}
		if (intent.hasExtra("EXTRA_METER_MSG")) {
			handleMeterMessage(intent.getIntExtra("EXTRA_METER_MSG", -1), (Messenger) intent.getParcelableExtra("EXTRA_REPLY_TO"));
		}
		return START_STICKY;
	}

	private void showBoosterNotification(Intent intent) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, "data_sync") : new Notification.Builder(this);
		// The notification id doubles as the request code; FLAG_UPDATE_CURRENT keeps a single
		// PendingIntent and refreshes its extras.
		PendingIntent open = PendingIntent.getActivity(this, NOTIFICATION_ID, EMMasterUtil.getLauncherIntent(this), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(intent.getStringExtra("EXTRA_NOTIFICATION_TITLE"))
				.setContentText(intent.getStringExtra("EXTRA_NOTIFICATION_CONTENT"))
				.setContentIntent(open)
				.setOngoing(true);
		if (intent.getBooleanExtra("EXTRA_NOTIFICATION_SOUND", false)) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		// Calling startForeground again with the same id replaces the notification already shown.
		startForeground(NOTIFICATION_ID, builder.build());
	}

	private void handleMeterMessage(int what, Messenger replyTo) {
		EMLog.d("EMCollectTrafficService", "meter message " + what);
		// Codes not listed in the switch, such as 4, are only logged.
		switch (what) {
			case 1: // MSG_START_METER
			case 2: // MSG_START_METER_AUTO
				EMGlobalVars.setCancelService(false);
				EMMasterUtil.setAgentEnabled(this, true);
				// An unset URL becomes the empty string, so every ping fails and records -1.
				EMTPingInfo.sTargetUrl = EMMasterUtil.getStringValueByAppIdAndDefault(this, "CONFIG_BASE_URL", "");
				startService(new Intent(this, EMPingService.class));
				break;
			case 3: // MSG_STOP_METER
				EMGlobalVars.setCancelService(true);
				EMMasterUtil.setAgentEnabled(this, false);
				// true also removes the notification. stopSelf then leads to onDestroy, which
				// unregisters the receiver.
				stopForeground(true);
				stopSelf();
				break;
			case 5: // MSG_TRIGGER_UPLOAD
				startService(new Intent(this, EMCaptureJobService.class));
				break;
			case 6: // MSG_CHECK_ACCESSIBILITY_SERVICE_WITH_REPLY
				reply(replyTo, isAccessibilityServiceOn(this) ? 7 : 8);
				break;
		}
	}

	private static void reply(Messenger replyTo, int what) {
		// A caller that sent no Messenger gets no answer.
		if (replyTo == null) {
			return;
		}
		try {
			replyTo.send(Message.obtain(null, what));
		} catch (RemoteException e) {
			EMLog.e(e);
		}
	}

	/**
	 * True when the user has turned on the meter's accessibility service, EMMeterAccessibilityService.
	 */
	public static boolean isAccessibilityServiceOn(Context context) {
		// The setting lists enabled services as flattened component names joined by colons, or is
		// null when none are enabled.
		String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		ComponentName meter = new ComponentName(context, EMMeterAccessibilityService.class);
		for (String name : TextUtils.split(enabled == null ? "" : enabled, ":")) {
			// Comparing ComponentNames matches both the short and the full flattened form. An
			// entry without a slash unflattens to null and never matches.
			if (meter.equals(ComponentName.unflattenFromString(name))) {
				return true;
			}
		}
		return false;
	}
}
