/*
 * Asks the server for the user's invite list with the read_invites method, identifying the device
 * by its user device id and token.
 */
package com.garvatec.core.invites;

import android.util.Pair;

import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.rest.EMRestMethods;

import java.util.LinkedList;
import java.util.List;

public class EMInviteRestMethods {

	public static void callReadInvites(EMCoreActivity activity) {
		List<Pair<String, String>> params = new LinkedList<>();
		params.add(new Pair<>("user_device_id", activity.getUserDevice().getUserDeviceId()));
		params.add(new Pair<>("token", activity.getUserDevice().getToken()));
		EMRestMethods.sendRequest(activity, "read_invites", params);
	}
}
