/*
 * Two constants read elsewhere in the app: a debug switch that is off, and the runtime permissions
 * requested before the app starts.
 */
package com.miraria.cx.globals;

import android.Manifest;

public class EMComScoreConstants {

	public static final boolean DEBUG = false;

	/** The runtime permissions the app asks for before it starts. */
	public static final String[] mPermission = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};
}
