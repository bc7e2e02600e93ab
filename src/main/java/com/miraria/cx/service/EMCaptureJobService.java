/*
 * Runs each upload on the intent service's worker thread. collect builds a snapshot of the
 * device's and each app's traffic counters over the window from the last successful upload to now.
 * onHandleIntent compresses that snapshot and sends it. onReceiveResult moves the window start
 * forward only when the server call finished.
 */
package com.miraria.cx.service;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;

import com.garvatec.core.rest.EMRestController;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.service.EMCoreIntentServiceAbstract;
import com.garvatec.core.util.EMFormatUtil;
import com.garvatec.core.util.EMLog;
import com.garvatec.core.util.EMMasterUtil;
import com.lannelix.embeemeter.model.EMCoreInstalledAppInfo;
import com.lannelix.embeemeter.model.EMTDeviceInfoContainer;
import com.miraria.cx.data_util.EMComScoreMasterUtils;
import com.miraria.cx.data_util.EMTrafficStats;

import java.util.Set;

/**
 * The meter's upload: per-app traffic of the installed apps, gzip'd, sent as upload_data.
 */
public class EMCaptureJobService extends EMCoreIntentServiceAbstract {

	public EMCaptureJobService() {
		super("EMCaptureJobService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		byte[] data = EMFormatUtil.getCompressedJson(collect());
		// If compression returns null, nothing is sent and the window stays as it was.
		if (data != null) {
			EMRestMethods.uploadBinaryData(this, data);
		}
	}

	EMTDeviceInfoContainer collect() {
		long now = System.currentTimeMillis();
		EMTDeviceInfoContainer info = new EMTDeviceInfoContainer();
		// Before the first successful upload the key is unset, so start equals now and the first
		// window is empty.
		info.mStartTimeStamp = EMMasterUtil.getLongValue(this, "KEY_LAST_UPLOAD_TIME", now);
		info.mEndTimeStamp = now;
		// TrafficStats counters are totals since boot, so the server receives end values, not
		// differences.
		info.mEndTxBytes = TrafficStats.getTotalTxBytes();
		info.mEndRxBytes = TrafficStats.getTotalRxBytes();

		Set<Integer> uidsWithData = EMTrafficStats.getDataAvailAppUids();
		PackageManager pm = getPackageManager();
		for (ApplicationInfo app : pm.getInstalledApplications(0)) {
			// An empty set means no per-uid list is available, and then every installed app is
			// sent.
			if (!uidsWithData.isEmpty() && !uidsWithData.contains(app.uid)) {
				continue;
			}
			EMCoreInstalledAppInfo appInfo = new EMCoreInstalledAppInfo();
			appInfo.packageName = app.packageName;
			appInfo.uid = app.uid;
			appInfo.endTxBytes = TrafficStats.getUidTxBytes(app.uid);
			appInfo.endRxBytes = TrafficStats.getUidRxBytes(app.uid);
			appInfo.sampleTime = now;
			try {
				EMComScoreMasterUtils.setAppAndVersionName(pm, appInfo);
			} catch (PackageManager.NameNotFoundException e) {
				// An app whose names can't be looked up is left out of the list.
				continue;
			}
			info.mListAppsInstalled.add(appInfo);
		}
		return info;
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// A failed upload keeps the old start, so the next upload covers both periods.
		if (resultCode == EMRestController.STATUS_FINISHED) {
			EMMasterUtil.setLongValue(this, "KEY_LAST_UPLOAD_TIME", System.currentTimeMillis());
		}
		EMLog.d("EMCaptureJobService", "upload_data answered " + resultCode);
	}
}
