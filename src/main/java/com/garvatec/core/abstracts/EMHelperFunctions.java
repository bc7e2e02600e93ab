package com.garvatec.core.abstracts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Pair;

import com.garvatec.constants.EMConstantMethods;
import com.garvatec.core.R;
import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.rest.EMRestController;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMLog;
import com.garvatec.core.util.EMMasterUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification and client-log helpers built on the shared controller context. Subclasses decide
 * how heads-up notifications look.
 */
public abstract class EMHelperFunctions extends EMHelperVariables {

    public EMHelperFunctions(EMCoreControllerInterface aCoreContext) {
        super(aCoreContext);
    }

    protected int getNumberOfClickableNotifications(NotificationManager aNotificationManager) {
        StatusBarNotification arrayOfActiveNotifications[] = aNotificationManager.getActiveNotifications();

        // Starts from every active notification of this app and subtracts the ones not counted.
        // For example, 5 active notifications, one of them 343434 and one ungrouped, give 3.
        int aCount = arrayOfActiveNotifications.length;

        // Count only the notifications of our group, excluding the one with id 343434
        for (StatusBarNotification notification : arrayOfActiveNotifications) {

            // isEmpty is checked first, so contains() is never called on a null group key.
            if (notification.getId() == 343434 || TextUtils.isEmpty(notification.getGroupKey()) ||
                    !notification.getGroupKey().contains("NOTIFICATION_GROUP"))
            {
                aCount--;

            }
        }

        return aCount;
    }

    protected void addNotificationAndUpdateSummaries(EMCoreUserDevice aUserDevice, NotificationManager aNotifyManager, List<EMTActionItem> aActions) {

        // Get the intent that is launched when the user clicks the notification
        Intent intent = aUserDevice.getContext().getPackageManager().getLaunchIntentForPackage(aUserDevice.getContext().getPackageName());

        // Get the intent that is launched when the user deletes the notification
        Intent deleteIntent = new Intent("action_to_delete_notification");
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(aUserDevice.getContext(),
                21111, deleteIntent, 0);

        // Show the first action found in notifications
        Iterator<EMTActionItem> aIt = aActions.iterator();
        // The loop leaves after the first item, so an empty list posts nothing and any later items
        // are ignored.
        while(aIt.hasNext()) {
            EMTActionItem aItem = aIt.next();
            if(!TextUtils.isEmpty(aItem.id)) {
                intent.putExtra("popup_reward_id", aItem.id);
            } else {
                // A missing id is sent as the string "-1", so the extra is always present.
                intent.putExtra("popup_reward_id", Integer.toString(-1));
            }
            intent.putExtra("EXTRA_NOTIFICATION_SHORT_TEXT", aItem.shortText);
            intent.putExtra("EXTRA_NOTIFICATION_LONG_TEXT", aItem.longText);
            // Get the pending intents; an earlier one of the same request code takes these extras
            PendingIntent pendingIntent = PendingIntent.getActivity(aUserDevice.getContext(), 21111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification n = buildNotificationSummary(aUserDevice, aItem, pendingIntent, pendingDeleteIntent).build();

            // We add a new notification
            aNotifyManager.notify(getNewNotificationId(), n);

            // We add the notification with the fixed id 1000 (the same id replaces the previous one)
            Notification.Builder aNotificationBuilder = buildNotification(aUserDevice, aItem, pendingIntent, pendingDeleteIntent);
            aNotifyManager.notify(1000, aNotificationBuilder.build());

            break; // Only showing first action
        }



    }

    /**
     * Returns false as soon as an active notification with id 1000 is found, and true otherwise.
     */
    private boolean isActionItemShowing(NotificationManager aNotifyManager, EMTActionItem aItem) {
        // We search for a notification with id 1000 that would be the one that we want to use.
        StatusBarNotification arrayOfActiveNotifications[] = aNotifyManager.getActiveNotifications();
        for(StatusBarNotification sNotification : arrayOfActiveNotifications) {
            if(sNotification.getId() == 1000) {
                // We found a 1000 id notification, so we do not want to show any more
                return false;
            }
        }

        return true;
    }

    /**
     * Build the garvatec notification to be shown
     *
     * @param userDevice  - Constants related to the current user device
     * @param action - Type of action for the notification
     * @return Notification.Builder
     */
    public Notification.Builder buildNotificationSummary(EMCoreUserDevice userDevice, EMTActionItem action, PendingIntent pendingIntent, PendingIntent pendingDeleteIntent) {

        Notification.Builder builder =  new Notification.Builder(userDevice.getContext())
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(action.shortText)
                .setContentText(action.longText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setDeleteIntent(pendingDeleteIntent);

        // Determine if we are using grouped notifications
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // The group name must contain "NOTIFICATION_GROUP" for
            // getNumberOfClickableNotifications to count the notification.
            builder.setGroupSummary(true).
                    setGroup("NOTIFICATION_GROUP");
        }

        configureHeadsUpNotification(builder);

        return builder ;
    }

    /**
     * Build the notification that is shown with the fixed id 1000.
     */
    public Notification.Builder buildNotification(EMCoreUserDevice userDevice, EMTActionItem action, PendingIntent pendingIntent, PendingIntent pendingDeleteIntent) {

        Notification.Builder builder =  new Notification.Builder(userDevice.getContext())
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(action.shortText)
                .setContentText(action.longText)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingDeleteIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);

        // Determine if we are using grouped notifications
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            builder.setGroupSummary(true).
                    setGroup("NOTIFICATION_GROUP");
        }

        configureHeadsUpNotification(builder);

        return builder ;
    }


    public void configureHeadsUpNotification(Notification.Builder builder) {
        if(!showHeadsUpNotification()) {
            // Heads-up disabled, so keep the notification quiet
            builder.setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_MIN);
        } else {
            setHeadsUpNotificationConfig(builder);
        }

    }

    /**
     * Called only when showHeadsUpNotification() returns true. Subclasses apply their heads-up
     * settings to the builder here.
     */
    protected abstract void setHeadsUpNotificationConfig(Notification.Builder builder);

    /**
     * Defaults to heads-up. Override to return false for minimum-priority notifications.
     */
    protected boolean showHeadsUpNotification() {
        return true;
    }



    /**
     * Increments before reading, so a stored id of 4 yields 5.
     */
    public int getNewNotificationId() {
        mCoreContext.getUserDevice().incrementActiveNotificationId();
        return mCoreContext.getUserDevice().getActiveNotificationId();
    }

    protected int getNotificationIcon() {
        return R.mipmap.ic_launcher;
    }

    public void logMessage(String aMessage) {
        // Without an activity, messages are buffered in mLogs until sendLogs(). With one, each
        // message is sent at once.
        if (mCoreContext.getActivity() == null) {
            if (mLogs == null) {
                mLogs = new ArrayList<>();
            }
            mLogs.add(aMessage);
            EMLog.d("logMessage, Adding Log (" + aMessage + ")");
        } else {
            EMLog.d("logMessage, Sending Log (" + aMessage + ")");
            EMRestMethods.logClientMessage(mCoreContext, aMessage);
        }
    }

    public void sendLogs() {
        EMLog.d("logMessage, Starting sendLogs");
        // Sends the whole buffer as a single batch and then empties it. A null or empty buffer
        // sends nothing.
        if (mLogs != null && mLogs.size() > 0) {
            EMRestMethods.logClientMessage(mCoreContext, mLogs);
            EMLog.d("logMessage, Sent Batch logs " + mLogs.size());
            mLogs.clear();
        }
        EMLog.d("logMessage, End sendLogs");
    }

    /**
     * Sends a "message" to the url passed in (in a background thread)
     * @param aUrl - Url to call
     * @param aMessage - Message to send
     */
    public void sendClientMessageToUrl(final String aUrl,  String aUserDeviceId, String aToken, final String aMessage) {
        if (TextUtils.isEmpty(aUrl)) {
            EMLog.e("sendClientMessageToUrl failed, aUrl empty");
            return;
        }

        // An empty device id or token falls back to the values stored under USER_DEVICE_ID and
        // TOKEN.
        String userDeviceID = aUserDeviceId;
        if (TextUtils.isEmpty(userDeviceID)) {
            userDeviceID = EMMasterUtil.getStringValue(mCoreContext.getAndroidContext(), "USER_DEVICE_ID");
        }
        String token = aToken;
        if (TextUtils.isEmpty(token)) {
            token = EMMasterUtil.getStringValue(mCoreContext.getAndroidContext(), "TOKEN");
        }

        // Configure params
        List<Pair<String, String>> params = new LinkedList<Pair<String, String>>();
        params.add(new Pair<String, String>("user_device_id", userDeviceID));
        params.add(new Pair<String, String>("token", token));
        params.add(new Pair<String, String>("sdk_version", "" + Build.VERSION.RELEASE));
        params.add(new Pair<String, String>("sdk_version", "" + Build.VERSION.RELEASE));
        params.add(new Pair<String, String>("message", aMessage));
        params.add(new Pair<String, String>("method", EMConstantMethods.METHOD_LOG_CLIENT_MESSAGE));

        // Convert POST params to JSONObject
        final JSONObject paramsJson = new JSONObject();
        Iterator<Pair<String, String>> it = params.iterator();
        while (it.hasNext()) {
            Pair<?, ?> pair = it.next();
            try {
                // A failing put is logged and the remaining pairs are still added.
                paramsJson.put((String) pair.first, pair.second);
            } catch (JSONException e) {
                EMRestMethods.logCaughtExceptionByAppIdSharedPrefs(mCoreContext.getAndroidContext(), "CRASH_SERVICE", e);
            }
        }

        // Create thread to run
        Thread t = new Thread() {
            @Override
            public void run() {
                EMRestController rest = new EMRestController();
                rest.execHttpCallUrl(aUrl, mCoreContext.getAndroidContext(), null, paramsJson.toString(), EMConstantMethods.METHOD_LOG_CLIENT_MESSAGE);
            }
        };
        t.start();
    }
}
