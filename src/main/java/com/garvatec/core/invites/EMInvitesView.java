/*
 * Shows the invite history in the help layout's list. doShow sets up the adapter, and
 * updateInviteStatusList later refills it from parsed invites.
 */
package com.garvatec.core.invites;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.view.EMView;

import java.util.List;

/**
 * The invite history: one row per invited number with its status.
 */
public class EMInvitesView extends EMView {

	/**
	 * Created in doShow, so updateInviteStatusList must not be called before doShow has run.
	 */
	private ArrayAdapter<String> adapter;

	public EMInvitesView(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.help_layout);
		adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item);
		((ListView) activity.findViewById(R.id.help_items)).setAdapter(adapter);
	}

	public void updateInviteStatusList(List<EMInvite> invites) {
		// Clearing first replaces the whole list, so a repeated update never duplicates rows.
		adapter.clear();
		for (EMInvite invite : invites) {
			// Each row reads "number - status".
			adapter.add(invite.phoneNumber + " - " + invite.status);
		}
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}
}
