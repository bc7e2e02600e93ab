/*
 * Runs a ping on the IntentService worker thread and broadcasts the results under the storage
 * action.
 */
package com.miraria.cx.service;

import android.app.IntentService;
import android.content.Intent;

import com.miraria.cx.globals.EMGlobalVars;
import com.miraria.cx.model.EMTPingInfo;

public class EMPingService extends IntentService {

	public EMPingService() {
		super("GARVATEC REST SERVICE");
	}

	public EMPingService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Quits before pinging when the global cancel flag is set, so no broadcast goes out.
		if (EMGlobalVars.shouldCancelService()) {
			return;
		}

		EMTPingInfo info = new EMTPingInfo();
		info.executePing();

		Intent i = new Intent();
		i.setAction("garvatec.cx.database.storage");
		i.putExtra("EXTRA_PING", "EXTRA_PING");
		// The ping's last output line is sent under the "app_name" key.
		i.putExtra("app_name", info.last_line);
		i.putExtra("column_ping_result", info.ping_result);
		i.putExtra("sample_time", info.time);
		i.putExtra("column_bytes", info.num_bytes);
		sendBroadcast(i);
	}
}
