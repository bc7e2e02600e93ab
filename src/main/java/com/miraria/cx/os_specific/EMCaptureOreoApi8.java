/*
 * OS helper for Android 8 and later, where every notification must name a channel. It creates the
 * data_sync channel when it is built and moves the parent's notifications onto that channel.
 */
package com.miraria.cx.os_specific;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.miraria.cx.R;

/**
 * Android 8 and later: notifications need their channel, data_sync.
 */
public class EMCaptureOreoApi8 extends EMCaptureNougatApi7 {

	public EMCaptureOreoApi8(EMCoreControllerInterface controller) {
		super(controller);
		// This runs after super, so mCoreContext is already set. Creating a channel that already
		// exists only updates its name.
		createPrimaryChannel();
	}

	@Override
	public void createPrimaryChannel() {
		Context context = mCoreContext.getAndroidContext();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("data_sync",
				context.getString(R.string.garvatec_meter_service), NotificationManager.IMPORTANCE_DEFAULT));
	}

	/** The foreground services' notification (EMSyncService), on the data_sync channel. */
	@Override
	public Notification getNotification(String shortText, String longText, String action) {
		Notification n = super.getNotification(shortText, longText, action);
		// recoverBuilder rebuilds a builder from the finished notification, so only the channel
		// changes. A null from the parent passes through unchanged.
		return n == null ? null : Notification.Builder.recoverBuilder(mCoreContext.getAndroidContext(), n).setChannelId("data_sync").build();
	}
}
