/*
 * Abstracts the activity or service that drives core code. It gives access to the Android context,
 * the user device and its id, the OS helper, the service and the job sync class. It also has a
 * hook that creates or updates the survey booster notification.
 */
package com.garvatec.core.interfaces;

import android.content.Context;

import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.os_specific.EMCoreStandardOS;
import com.garvatec.core.service.EMCoreService;
import com.garvatec.core.user_device.EMCoreUserDevice;

/**
 * What the REST methods, views and OS helpers need of the activity or service that drives them.
 */
public interface EMCoreControllerInterface {

	EMCoreActivity getActivity();

	EMCoreUserDevice getUserDevice();

	Context getAndroidContext();

	String getUserDeviceId();

	EMCoreStandardOS getOS();

	EMCoreService getService();

	Class<?> getJobSyncClass();

	void updateSurveyBoosterNotification(boolean shouldCreate, boolean shouldUpdate);
}
