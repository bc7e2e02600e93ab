/*
 * Parses the read_invites answer into invites. A Gson TypeToken keeps the generic list type, so
 * the elements come back as EMInvite objects.
 */
package com.garvatec.core.invites;

import com.garvatec.core.model.EMResultData;
import com.garvatec.core.rest.EMRestResultHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class EMInviteUtils {

	/**
	 * The invites of a read_invites answer; an empty list when it has none or is not valid.
	 */
	public static List<EMInvite> getInvitesFromJson(String result) {
		EMResultData<List<EMInvite>> resultData = EMRestResultHelper.getResultDataObject(
				new TypeToken<EMResultData<List<EMInvite>>>() {}.getType(), result);
		// Returns a new, modifiable empty list each time, so callers never get null.
		if (resultData == null || resultData.data == null) {
			return new ArrayList<EMInvite>();
		}
		return resultData.data;
	}
}
