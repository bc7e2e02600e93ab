/*
 * Base class for capture services that lazily builds the user device and an OS-specific helper,
 * which other methods such as updateSurveyBoosterNotification delegate to. The service serves as
 * its own Android context and controller, and it has no activity. It also resolves the user device
 * ID by falling back through several stores.
 */
package com.miraria.cx.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.service.EMCoreService;
import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.app_specific.EMComScoreUserDevice;
import com.miraria.cx.os_specific.EMCaptureNougatApi7;
import com.miraria.cx.os_specific.EMCaptureOreoApi8;
import com.miraria.cx.os_specific.EMCaptureStandardOS;
import com.miraria.cx.os_specific.EMCaptureStandardOSApi4;

/**
 * The EMCaptureService Base class. Has access/is aware of core classes.
 */
public abstract class EMCaptureService extends EMCoreService {

	protected EMCaptureStandardOS mOS = null;
	protected EMComScoreUserDevice mCaptureUserDevice = null;

	@Override
	public EMComScoreUserDevice getUserDevice() {
		// Created on first use and reused afterwards; subclasses may override this method with
		// their own cache.
		if (mCaptureUserDevice == null) {
			mCaptureUserDevice = EMComScoreUserDevice.create(getAndroidContext());
		}
		return mCaptureUserDevice;
	}

	@Override
	public EMCaptureStandardOS getOS() {
		if (mOS == null) { // check OS to create
			// The SDK check runs only once, when the helper is first created. For example, a
			// device on API 25 is not at O or above but is at N or above, so it gets the Nougat
			// helper.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mOS = new EMCaptureOreoApi8(this);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mOS = new EMCaptureNougatApi7(this);
			} else {
				mOS = new EMCaptureStandardOSApi4(this);
			}
		}
		return mOS;
	}

	@Override
	public Class<?> getJobSyncClass() {
		return EMCaptureJobService.class;
	}

	/**
	 * Update the notification when running foreground service
	 */
	@Override
	public void updateSurveyBoosterNotification(boolean running, boolean isFinished) {
		// Goes through getOS, so the OS helper is created here if it did not exist yet.
		getOS().updateSurveyBoosterNotification(running, isFinished);
	}

	/**
	 * Always try to retrieve from the user device first, then the stored
	 * value, then the value stored by app id
	 */
	@Override
	public String getUserDeviceId() {
		String userDeviceId = getUserDevice().getUserDeviceId();
		// The first non-empty value wins. If all three lookups are empty, the app-id lookup's
		// result is returned as it is, whether null or empty.
		if (!TextUtils.isEmpty(userDeviceId)) {
			return userDeviceId;
		}
		userDeviceId = EMMasterUtil.getStringValue(this, "USER_DEVICE_ID");
		if (!TextUtils.isEmpty(userDeviceId)) {
			return userDeviceId;
		}
		userDeviceId = EMMasterUtil.getStringValueByAppId(this, "USER_DEVICE_ID");
		if (!TextUtils.isEmpty(userDeviceId)) {
			return userDeviceId;
		}
		return userDeviceId;
	}

	@Override
	public EMCaptureService getService() {
		return this;
	}

	@Override
	public Context getAndroidContext() {
		return this;
	}

    @Override
    public EMCoreActivity getActivity() {
        // A service has no activity, so callers must handle null.
        return null;
    }
}
