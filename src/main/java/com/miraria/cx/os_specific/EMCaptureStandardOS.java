package com.miraria.cx.os_specific;

import android.app.NotificationManager;
import android.content.Context;

import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.os_specific.EMCoreStandardOS;
import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.R;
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
			boolean sound = EMMasterUtil.getBoolValue(context, "KEY_CONFIG_ENABLE_NOTIFICATION_SOUND", true);
			EMComScoreMasterUtils.startSurveyBoosterNotification(context,
					context.getString(R.string.notification_booster_enabled_title),
					context.getString(R.string.notification_survey_enabled_msg), sound, false, !shouldUpdate);
		} else {
			EMComScoreMasterUtils.disableSurveyBoosterNotification(context);
		}
	}

	/**
	 * After a background sync: the action items and announcements as notifications, and the
	 * buffered log to the server.
	 */
	public void showSyncNotifications() {
		NotificationManager nm = (NotificationManager) mCoreContext.getAndroidContext().getSystemService(Context.NOTIFICATION_SERVICE);
		addNotificationAndUpdateSummaries(mCoreContext.getUserDevice(), nm, mCoreContext.getUserDevice().getActionItems());
		showNotification();
		sendLogs();
	}
}
