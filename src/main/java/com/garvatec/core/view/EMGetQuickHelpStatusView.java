/*
 * Shows the fixed confirmation layout for a sent support request, with no arguments, listeners or
 * state of its own.
 */
package com.garvatec.core.view;

import android.os.Bundle;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

public class EMGetQuickHelpStatusView extends EMView
{
	public EMGetQuickHelpStatusView(EMCoreActivity activity, Bundle args) {
		
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}
	
	@Override
	public void doShow() {
		
		activity.setContentView(R.layout.support_request_sent_layout);
	} 
}
