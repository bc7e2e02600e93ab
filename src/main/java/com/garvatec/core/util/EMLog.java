/*
 * Logging facade whose string and intent overloads do nothing, so calls to them cost only the
 * building of their arguments. Exceptions leave the device only through the e overloads that take
 * a Context; e(Exception) without one drops them.
 */
package com.garvatec.core.util;

import android.content.Context;
import android.content.Intent;

import com.garvatec.core.rest.EMRestMethods;

// Console logging methods are no-ops; only caught exceptions are reported.
public class EMLog extends EMNotificationUtil {


	public static void toast(Context context, String logString) {
		toast(context, logString, false);
	}

	/**
	 * isVerbose only forwards to d, which is empty, so no toast is ever shown.
	 */
	public static void toast(Context context, String logString, boolean isVerbose) {
		if (isVerbose) {
			d(logString);
		}
	}

	public static void logIntent(Intent intent) {
		logIntent("EM:logIntent", intent);
	}

	public static void logIntent(String tag, Intent intent) {
	}

	public static void d(String logMessage) {
	}

	public static void i(String logMessage) {
	}

	public static void e(Exception e) {
	}

	public static void e(Context mContext, Exception e) {
		// Without an app key, reports go under "caught_exception".
		e(mContext, "caught_exception", e);
	}

	public static void e(Context mContext, String app_key, Exception e) {
		EMRestMethods.logCaughtExceptionByAppIdSharedPrefs(mContext, app_key, e);
	}

	public static void e(String logMessage) {
	}

	public static void w(String logMessage) {
	}

	public static void extra(boolean devOnly, String TAG, String logMessage) {
	}

	public static void d(String TAG, String logMessage) {
	}

	public static void i(String TAG, String logMessage) {
	}

	public static void e(String TAG, String logMessage) {
	}

	public static void w(String TAG, String logMessage) {
	}

}
