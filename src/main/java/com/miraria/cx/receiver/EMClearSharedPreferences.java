/*
 * Wipes both preference stores, the general one and the one kept per app id, whenever its
 * broadcast arrives.
 */
package com.miraria.cx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvatec.core.util.EMMasterUtil;

/**
 * Clears the user's stored data, so the next start sees a new device.
 */
public class EMClearSharedPreferences extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// commit writes synchronously, so the wipe is on disk before onReceive returns.
		EMMasterUtil.getSharedPrefs(context).edit().clear().commit();
		EMMasterUtil.getSharedPrefsByAppId(context).edit().clear().commit();
	}
}
