/*
 * Posts a tap-to-open notification whose content intent launches the app's launcher activity and
 * carries an action string. createNotification picks the builder path by API level: below Android
 * O a channel-less builder, from O onward a builder bound to the "data_sync" channel. Both paths
 * post under the same fixed id, so a new notification replaces one still showing rather than
 * stacking.
 */
package com.garvatec.core.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garvatec.core.R;

public class EMNotificationUtil {

    public static void createNotification(Context context, String notification_title, String notification_message, String action) {

        // Below API 26 the channel-less path runs, since notification channels only exist from
        // Android O.
        if (!EMMasterUtil.isEqualOrGreaterThanApi(Build.VERSION_CODES.O)) {
            createNotificationPreOreo(context, notification_title, notification_message, action);
        } else {
            // Checking SDK_INT directly guarantees the two-argument Builder constructor, added in
            // API 26, is never reached on an older device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationOreoPlus(context, notification_title, notification_message, action);
            }
        }
    }

    public static void createNotificationPreOreo(Context context, String notification_title, String notification_message, String action) {

        Notification.Builder builder;
        Notification notification;

        /*Creating intent to open the notification when clicked on it*/
        Intent intent = EMMasterUtil.getLauncherIntent(context);
        intent.putExtra("EXTRA_ACTION", action);
        // The action goes in twice, under "EXTRA_ACTION" and under its own text as key, so the
        // opened activity can find it either way.
        intent.putExtra(action, action);

        // Request code 0 plus FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // overwrites its extras, so a tap delivers the newest action.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notification_title)
                .setContentText(notification_message)
                .setStyle(new Notification.BigTextStyle().bigText(notification_message))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id makes each post replace the previous notification instead of adding another;
        // the Oreo path uses the same id.
        int notificationID = 86753;
        notification = builder.build();
        notificationManager
                .notify(notificationID, notification);

    }

    public static void createNotificationOreoPlus(Context context, String notification_title, String notification_message, String action) {

        Notification.Builder builder;
        Notification notification;


        /*Creating intent to open the notification when clicked on it*/
        Intent intent = EMMasterUtil.getLauncherIntent(context);
        intent.putExtra("EXTRA_ACTION", action);
        intent.putExtra(action, action);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // On Android O and later a notification posted to a channel that doesn't exist is not
        // shown, so "data_sync" must be created before this runs.
        builder = new Notification.Builder(context, "data_sync")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notification_title)
                .setContentText(notification_message)
                .setStyle(new Notification.BigTextStyle().bigText(notification_message))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);


        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationID = 86753;
        notification = builder.build();
        notificationManager
                .notify(notificationID, notification);

    }
}
