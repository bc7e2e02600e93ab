/*
 * Application class that sets WorkManager's minimum logging level to INFO and activates Fb through
 * EMCoreFbActivity on creation. While attaching the base context, it starts ACRA crash reporting
 * with EMSenderFactory only when the device is online. It then gives each process its own WebView
 * data directory.
 */
package com.garvatec.core.crash_reports;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.work.Configuration;

import com.garvatec.core.activity.EMCoreFbActivity;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.util.EMLog;
import com.garvatec.core.util.EMMasterUtil;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(reportSenderFactoryClasses = { EMSenderFactory.class })
public class EMApplication extends Application implements EMRestResultHandler, Configuration.Provider {

	// Provides a custom WorkManager configuration
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder()
				.setMinimumLoggingLevel(Log.INFO)
				.build();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EMCoreFbActivity.activateFb(this);
	}

	@Override
	protected void attachBaseContext(Context base) {

		super.attachBaseContext(base);

		// Connectivity is checked once at attach time, so a launch while offline runs without ACRA
		// for the whole process.
		boolean connected = EMMasterUtil.isInternetConnected(this);

		if(connected){
		try{
		ACRA.init(this); // Providing custom sender factory
		}catch(Exception exception){
			// An ACRA start-up failure is recorded under CRASH_DATABASE in the app-id preferences
			// instead of being thrown.
			EMRestMethods.logCaughtExceptionByAppIdSharedPrefs(base,"CRASH_DATABASE",exception);
		}
		}

		// Use a separate WebView data directory per process
		try {
			// setDataDirectorySuffix exists from API 28. WebView does not allow several processes
			// to share one data directory, so the process name is used as the suffix.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				String processName = EMMasterUtil.getProcessName(this);
				WebView.setDataDirectorySuffix(processName);
			}
		}
		catch (Exception e)
		{
			EMLog.d("EMApplication", "Error setting webview data directory suffix " + e.toString());
		}
	}

	// No receiver is provided; this always returns null.
	@Override
	public EMResultReceiver getResultReceiver() {
		return null;
	}

}
