/*
 * Writes each ping broadcast into the app database as one row.
 */
package com.miraria.cx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miraria.cx.database.EMAndroidDatabase;

/**
 * Stores each ping that EMPingService broadcasts on garvatec.cx.database.storage; the meter
 * (EMCollectTrafficService) registers it while it runs.
 */
public class EMStorageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other broadcasts on the same action are ignored. Missing values fall back to -1 for the
		// result and 0 for the time and byte count.
		if (intent.hasExtra("EXTRA_PING")) {
			new EMAndroidDatabase(context).insertPing(intent.getStringExtra("app_name"),
					intent.getLongExtra("column_ping_result", -1), intent.getLongExtra("sample_time", 0),
					intent.getLongExtra("column_bytes", 0));
		}
	}
}
