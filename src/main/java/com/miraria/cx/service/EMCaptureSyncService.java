package com.miraria.cx.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.rest.EMRestController;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.app_specific.EMComScoreUserDevice;
import com.miraria.cx.receiver.EMStartAlarmTimer;

import java.util.LinkedList;
import java.util.List;

/**
 * Manages sync with the API, then runs a custom sync.
 */
public abstract class EMCaptureSyncService extends EMCaptureService implements EMRestResultHandler {

	protected static final String TAG = "CaptureSyncService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system restarts a sticky service with a null intent; in that case no sync is run.
		if (intent != null) {
			performSync();
			performCustomSync(); // implemented in the child class
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

	// Starts a background process to get the value from server
	private void performSync() {
		// A new device object is built on each sync instead of using the one cached by
		// getUserDevice().
		EMComScoreUserDevice userDevice = EMComScoreUserDevice.create(this);
		String stats = userDevice.getDeviceRegisterInformation();
		String userLog = "background_" + stats;
		syncBackground(this, userLog);
		// The sync time is recorded once the request is handed off, not when a result arrives.
		EMStartAlarmTimer.updateLastSyncTime(this);
	}

	// Sends a background sync request
	public void syncBackground(EMCoreControllerInterface controller, String userLog) {
		// build the sync request parameters
		List<Pair<String, String>> params = new LinkedList<Pair<String, String>>();
		params.add(new Pair<String, String>("user_device_id", controller.getUserDevice().getSyncData().userDeviceId));
		params.add(new Pair<String, String>("token", controller.getUserDevice().getSyncData().token));
		String locale = EMMasterUtil.getStringValue(controller.getUserDevice().getContext(), "KEY_CONFIG_LOCALE");
		// Locale is sent only when a non-empty value is stored.
		if (!TextUtils.isEmpty(locale)) {
			params.add(new Pair<String, String>("locale", locale));
		}
		params.add(new Pair<String, String>("sync_log", userLog));
		params.add(new Pair<String, String>("referrer", EMMasterUtil.getReferrerGooglePlayApi(controller.getUserDevice().getContext())));
		try {
			EMRestMethods.sendRequestBackground(controller, getResultReceiver(), "sync", params);
		} catch (Exception e) {
		}
	}

	@Override
	public EMResultReceiver getResultReceiver() {
		// Each call makes a new receiver. Handler() binds to the calling thread's looper, so
		// results are delivered on that thread.
		return new EMResultReceiver(new Handler(), new EMResultReceiver.Receiver() {
			@Override
			public void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultData == null) {
					return;
				}
				String method = resultData.getString("METHOD");
				// Only finished "sync" responses reach handleSyncResult; other methods and codes
				// are ignored.
				if (!TextUtils.isEmpty(method) && method.equals("sync") && (resultCode == EMRestController.STATUS_FINISHED)) {
					// this is a successful sync so retrieve the data (should be contained in "result")
					String result = resultData.getString("RESULT");
					handleSyncResult(result);
				}
			}
		});
	}
	
	/**
	 * Receives the raw "RESULT" string, which is null if the bundle has no such entry.
	 */
	abstract protected void	handleSyncResult(String result);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected abstract void performCustomSync();
}
