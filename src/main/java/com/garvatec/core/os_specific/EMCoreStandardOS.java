/*
 * Supplies the notification and service helpers that the core controller uses on this OS variant,
 * reaching the Android context through the inherited mCoreContext. showNotification reads the
 * user's announcements from the device's sync data, builds a notification from the first one and
 * posts it under a fixed tag and id, so each call replaces the last. createNotification hands off
 * to EMMasterUtil, getNotification builds a notification without posting it, and
 * removeNotification cancels by id. Several hooks are left empty here.
 */
package com.garvatec.core.os_specific;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garvatec.core.R;
import com.garvatec.core.abstracts.EMHelperFunctions;
import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.util.EMMasterUtil;

import java.util.ArrayList;
import java.util.List;

public class EMCoreStandardOS extends EMHelperFunctions{

    public EMCoreStandardOS(EMCoreControllerInterface emcci) {
        super(emcci);
    }

    /**
     * Empty in this class, as are the two methods below, so calling them has no effect here.
     */
    public void createPrimaryChannel() {}

    public void setupDebugNotification() {}

    public void updateSurveyBoosterNotification(boolean isLookoutDown, boolean showReward) {}

    /**
     * Gives heads-up notifications the default sound and high priority by changing the builder
     * passed in.
     */
    @Override
    protected void setHeadsUpNotificationConfig(Notification.Builder mBuilder){
        mBuilder.setDefaults(Notification.DEFAULT_SOUND).setPriority(Notification.PRIORITY_HIGH);
    }

    /**
     * Posts nothing when the notification service is unavailable, the announcement list is empty,
     * or the first announcement has an empty short text.
     */
    public void showNotification() {

        NotificationManager notificationManager = (NotificationManager) mCoreContext.getUserDevice().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager == null) return;
        //Hide if there's no announcements
        List<EMTActionItem> announcements = mCoreContext.getUserDevice().getSyncData().getUserAnnouncements();
        int announcementCount = announcements.size();
        if(announcementCount == 0) return;

        // Set up notification
        Notification.Builder builder;
        NotificationManager mNotificationManager = notificationManager;
        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
        boolean userHasItem = false;
        ArrayList<String> shortTexts = new ArrayList<>();
        ArrayList<String> longTexts = new ArrayList<>();
        ArrayList<String> itemIds = new ArrayList<>();
        boolean surveyBoosterExists = false;
        builder = new Notification.Builder(mCoreContext.getUserDevice().getContext());
        // Title, body and expanded text come from the first announcement before the loop checks
        // it, which is why an empty short text later stops the whole post.
        builder.setContentTitle(announcements.get(0).shortText).setContentText(announcements.get(0).longText);
        builder.setStyle(new Notification.BigTextStyle().bigText(announcements.get(0).longText));

        // Only the first announcement is considered
        for (EMTActionItem item : announcements) {
            // Only a non-empty short text makes the entry count; its id is stored, or "-1" when
            // empty, and its texts are kept for the launch intent extras.
            if (!TextUtils.isEmpty(item.shortText)) {
                userHasItem = true;
                inboxStyle.addLine(item.shortText);
                if (TextUtils.isEmpty(item.id)) {
                    itemIds.add(Integer.toString(-1));
                } else {
                    itemIds.add(item.id);
                }
                shortTexts.add(item.shortText);
                longTexts.add(item.longText);
                // Taken from the single examined entry, so it decides whether the meter status
                // extra is added below.
                surveyBoosterExists = item.isSurveyBoosterRewardOrAnnouncement();

                Intent itemIntent = EMMasterUtil.getLauncherIntent(mCoreContext.getUserDevice().getContext());
                itemIntent.setAction("#" + 1);
                if (!TextUtils.isEmpty(item.id)) {
                    itemIntent.putExtra("popup_reward_id", item.id);
                } else {
                    itemIntent.putExtra("popup_reward_id", Integer.toString(-1));
                    itemIntent.putExtra("EXTRA_NOTIFICATION_SHORT_TEXT", item.shortText);
                    itemIntent.putExtra("EXTRA_NOTIFICATION_LONG_TEXT", item.longText);
                }
            }
            break;
        }


        //Don't show notification if there are no announcements
        if(!userHasItem){
            return;
        }

        // open app
        builder.setAutoCancel(true);

        builder.setSmallIcon(getNotificationIcon());
        Intent resultIntent = EMMasterUtil.getLauncherIntent(mCoreContext.getUserDevice().getContext());

        // Extras come from index 0 of the lists, which the loop filled exactly when userHasItem
        // became true.
        resultIntent.putExtra("popup_reward_id", itemIds.get(0));
        resultIntent.putExtra("EXTRA_NOTIFICATION_SHORT_TEXT", shortTexts.get(0));
        resultIntent.putExtra("EXTRA_NOTIFICATION_LONG_TEXT", longTexts.get(0));
        if(surveyBoosterExists){
            resultIntent.putExtra("EXTRA_NOTIFICATION_METER_STATUS", "EXTRA_NOTIFICATION_METER_STATUS");
        }
        // Request code 21111 with FLAG_UPDATE_CURRENT means a later call reuses the same pending
        // intent and overwrites its extras with the newest announcement.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(mCoreContext.getUserDevice().getContext(), 21111, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);
        //end set up builder
        configureHeadsUpNotification(builder);
        Notification notification = builder.build();

        // Set after build, so it replaces any defaults set on the builder with sound, vibration
        // and lights together.
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Fixed tag and id 1000 mean each call replaces the previous announcement notification
        // instead of stacking.
        mNotificationManager.notify("NOTIFICATION_GROUP", 1000, notification);
    }

    /**
     * Ignores surveyBooster and builds the builder as it is; a null builder gives null.
     */
    public Notification configureNotificationBuilder(Notification.Builder builder, boolean surveyBooster) {
        return builder == null? null : builder.build();
    }

    /**
     * Does nothing without an Android context; otherwise EMMasterUtil builds and posts the
     * notification with the given action.
     */
    public void createNotification(String shortText, String longText, String action) {
        Context context = mCoreContext.getAndroidContext();
        if(context == null) return;
        EMMasterUtil.createNotification(context, shortText, longText, action);
    }

    /**
     * Cancels the untagged notification with id 1, returning quietly when the context or
     * notification service is missing.
     */
    public void removeNotification(){
        Context context = mCoreContext.getAndroidContext();
        if(context == null) return;

        NotificationManager nm = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(1);
        }
    }

    /**
     * Defaults the action to "EXTRA_ACTION_ENABLE_MAIN_METER".
     */
    public void createNotification(String shortText, String longText) {
        this.createNotification(shortText,longText,"EXTRA_ACTION_ENABLE_MAIN_METER");
    }

    /**
     * Builds but does not post a notification whose tap opens the launcher with the action in
     * "EXTRA_ACTION"; returns null with no context, so callers must check.
     */
    public Notification getNotification(String shortText, String longText, String action){
        Context context = mCoreContext.getAndroidContext();
        if(context == null) return null;

        Intent notificationIntent = EMMasterUtil.getLauncherIntent(context);
        notificationIntent.putExtra("EXTRA_ACTION", action);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from here share one
        // pending intent, so the latest action's extra wins.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n  = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(shortText)
                .setContentText(longText)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true).build();
        return n;

    }

    /**
     * Starts the service named by the intent through the Android context.
     */
    public void startService(Intent intent){
        mCoreContext.getAndroidContext().startService(intent);
    }

}
