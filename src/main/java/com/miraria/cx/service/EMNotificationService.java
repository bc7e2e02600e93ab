/*
 * Service with no work of its own; it is started and stopped through two static helpers. A null
 * context is logged in debug builds and ignored, so no intent is sent.
 */
package com.miraria.cx.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garvatec.constants.EMCoreConstant;

public class EMNotificationService extends Service {

	private static final String TAG = "EMNotificationService";

	private static int FOREGROUND_ID = 176723; // notification ID so that android
												// knows what notification ID
												// to
												// expect within this service

	private Notification mNot = null;

	public EMNotificationService() {

	}

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static void startNotificationService(Context context) {
		if (context == null) {
			if (EMCoreConstant.DEBUG)
				Log.e(TAG, "Activity is null when starting service");
			return;
		}

		Intent intent = new Intent(context, EMNotificationService.class);
		// Repeated calls reach the same running instance instead of creating new ones, and one
		// stopService call ends it.
		context.startService(intent);
	}

	public static void stopNotificationService(Context context) {
		if (context == null) {
			if (EMCoreConstant.DEBUG)
				Log.e(TAG, "Activity is null when stopping service");
			return;
		}

		Intent intent = new Intent(context, EMNotificationService.class);
		context.stopService(intent);
	}
}
