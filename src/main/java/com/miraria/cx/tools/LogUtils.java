/*
 * Formats messages and logs them through android.util.Log, dropping any whose level is below the
 * global threshold LOG_LEVEL, which callers can change. A second variant appends an attempt
 * counter and stops logging after a limit.
 */
package com.miraria.cx.tools;

import android.util.Log;

import java.util.IllegalFormatException;

public class LogUtils {

	public static int LOG_LEVEL = Log.VERBOSE;


	public static void log (int level, String format, Object ... params) {
		log(null, level, format, params);
	}


	private static final String TAG = "LogUtils";


	public static void log (Object src, int level, String format, Object ... params) {
		if (level < LOG_LEVEL) {
			// log level too low
			return;
		}
		// step 1: figure out TAG
		String tag;

		if (src == null) {
			tag = TAG;
		} else if (src instanceof Class) {
			Class srcClass = (Class) src;

			tag = srcClass.getSimpleName();
		} else {
			tag = src.getClass().getSimpleName();
		}

		// step 2: log
		try {
			// If the format string does not match params, the failure is logged as an error
			// instead of being thrown.
			String msg = String.format(format, params);

			Log.println(level, tag, msg);
		} catch (IllegalFormatException ex) {
			// wrong format
			Log.e(TAG, "Bad formatting string: \"" + format + "\"", ex);
		}
	}


	public static void logWithLimit (Object src, int level, int attempts, int limit, String format, Object ... params) {
		if (attempts > limit) {
			// too much logging
			return;
		}
		// step 1: format the final string
		String attemptsMsg;

		// Example: with limit 3, attempts 1 and 2 log as "format (n)", attempt 3 adds the
		// suppression note, and later attempts log nothing; the user format is inserted as a plain
		// string, so its own specifiers are left for params.
		if (attempts == limit) {
			attemptsMsg = String.format("%s (%d)" + "; further messages suppressed", format, attempts);
		} else {
			attemptsMsg = String.format("%s (%d)", format, attempts);
		}

		// step 2: log the final string
		log(src, level, attemptsMsg, params);
	}

	public static void setLogLevel (int newLevel) {
		LOG_LEVEL = newLevel;
	}


}
