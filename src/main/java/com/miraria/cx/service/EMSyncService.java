/*
 * Concrete sync service that starts syncing on each start command and applies the parsed result to
 * the user device. On Android O and later it runs in the foreground while syncing. It stops itself
 * when a result is handled, when there is no internet connection, or after a 30-second timeout.
 * handleSyncResult cancels that timeout.
 */
package com.miraria.cx.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.model.EMTSyncData;
import com.garvatec.core.util.EMLog;
import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.R;
import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.app_specific.EMComScoreUserDevice;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Syncs with the API and stops itself once the result is handled or after a timeout.
 */
public class EMSyncService extends EMCaptureSyncService implements EMCoreControllerInterface {

    /**
     * Lazily created by this class's getUserDevice, separate from the base class's cached device.
     */
    EMComScoreUserDevice userDevice = null;
    /**
     * The handler and runnable are kept so handleSyncResult can cancel the pending timeout.
     */
    Handler mRemoveThread = null;
    Runnable mRunnable = null;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Posts the syncing notification under ID 343312 so the service can run in the
            // foreground.
            startForeground(343312,
                    getOS().getNotification(getResources().getString(R.string.syncing_title), getResources().getString(R.string.syncing_msg), "Nothing"));

            getOS().clearLogs();
        }
        if (!EMMasterUtil.isInternetConnected(this)) {
            stopForeground(true);
            stopSelf();
        }

        // stop the service if no sync result arrives in time
        mRemoveThread = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                stopForeground(true);
                stopSelf();
            }
        };
        // If no sync result has arrived within 30 seconds, the runnable stops the service.
        mRemoveThread.postDelayed(mRunnable, 30000L);
    }

    @Override
    protected void performCustomSync() {
    }

    @Override
    protected void handleSyncResult(String result) {
        // A null result means the JSON was malformed or had no data. Nothing is applied, but the
        // service still stops below.
        EMTSyncData syncData = getSyncData(result);
        if (syncData != null) {
            EMLog.d(TAG, "syncData: " + syncData.toString());
            getUserDevice().processSyncData(syncData); //update the userDevice
            getOS().showSyncNotifications();
            if (getUserDevice().isTriggerUploadStatusTrue()) {
                // Starts the job service when the user device reports that an upload should be
                // triggered.
                startService(new Intent(this, EMCaptureJobService.class));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
                stopSelf();
            }
        }
        EMLog.d(TAG, "syncData: " + "stopForeground and self");
        // Cancels the 30-second timeout so it cannot fire after the service has already stopped.
        if (mRemoveThread != null) {
            mRemoveThread.removeCallbacks(mRunnable);
        }
        stopForeground(true);
        stopSelf();
    }

    private static EMTSyncData getSyncData(final String syncResult) {
        // The anonymous TypeToken keeps the generic type EMTSyncData, so Gson can fill the data
        // field.
        Type type = new TypeToken<EMResultData<EMTSyncData>>() {
        }.getType();
        EMResultData<EMTSyncData> resultData = null;
        try {
            resultData = new Gson().fromJson(syncResult, type);
        } catch (JsonSyntaxException e) {
        }
        if (resultData != null) {
            return resultData.data;
        }
        return null;
    }

    @Override
    public EMComScoreUserDevice getUserDevice() {
        if (userDevice == null) {
            userDevice = EMComScoreUserDevice.create(this);
        }
        return userDevice;
    }

    @Override
    public Class<?> getJobSyncClass() {
        return EMCaptureJobService.class;
    }

    @Override
    public EMComScoreActivity getActivity() {
        return null;
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }
}
