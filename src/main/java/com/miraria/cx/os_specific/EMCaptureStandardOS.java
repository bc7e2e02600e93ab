/*
 * Adds the meter's own notifications to the core OS helper. updateSurveyBoosterNotification turns
 * the survey-booster notification on or off through the master utils. showSyncNotifications is
 * called after a background sync: it reads the user device's action items and reward offer and
 * turns them into notifications and a popup, then sends the buffered logs.
 */
package com.miraria.cx.os_specific;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.os_specific.EMCoreStandardOS;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.R;
import com.miraria.cx.activities.EMPopup;
import com.miraria.cx.data_util.EMComScoreMasterUtils;

/**
 * The meter's OS helper: the survey-booster notification, and the notifications of a background
 * sync's data.
 */
public class EMCaptureStandardOS extends EMCoreStandardOS {

	public EMCaptureStandardOS(EMCoreControllerInterface controller) {
		super(controller);
	}

	@Override
	public void updateSurveyBoosterNotification(boolean shouldCreate, boolean shouldUpdate) {
		Context context = mCoreContext.getAndroidContext();
		if (shouldCreate) {
			// Sound is on unless the config key turns it off; a missing key counts as true.
			boolean sound = EMMasterUtil.getBoolValue(context, "KEY_CONFIG_ENABLE_NOTIFICATION_SOUND", true);
			// shouldUpdate is passed negated as the last argument.
			EMComScoreMasterUtils.startSurveyBoosterNotification(context,
					context.getString(R.string.notification_booster_enabled_title),
					context.getString(R.string.notification_survey_enabled_msg), sound, false, !shouldUpdate);
		} else {
			// Any value of shouldUpdate is ignored on this path.
			EMComScoreMasterUtils.disableSurveyBoosterNotification(context);
		}
	}

	/**
	 * After a background sync: the action items and announcements as notifications, the popup of a
	 * reward the server offers, and the buffered log to the server.
	 */
	public void showSyncNotifications() {
		Context context = mCoreContext.getAndroidContext();
		EMCoreUserDevice userDevice = mCoreContext.getUserDevice();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		addNotificationAndUpdateSummaries(userDevice, nm, userDevice.getActionItems());
		showNotification();
		// A null or empty reward id means there is no offer, so no popup is started.
		if (!TextUtils.isEmpty(userDevice.getShowRewardId())) {
			// NEW_TASK lets the activity start from a context that is not an activity, which has
			// no task of its own.
			Intent popup = new Intent(context, EMPopup.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			popup.putExtra("popup_reward_id", userDevice.getShowRewardId());
			popup.putExtra("popup_message_key", userDevice.getShowRewardMsgKey());
			popup.putExtra("popup_message_html", userDevice.getShowRewardData().messageHtml);
			popup.putExtra("EXTRA_POINTBOOSTER_STATUS", userDevice.getPointBoosterStatus());
			context.startActivity(popup);
		}
		sendLogs();
	}
}
