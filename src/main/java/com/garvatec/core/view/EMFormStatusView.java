/*
 * Shows the form status layout and wires its sync button so each tap asks the hosting activity to
 * refresh.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

public class EMFormStatusView extends EMView
{
	public EMFormStatusView(EMCoreActivity activity, Bundle args) {
		
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}
	
	@Override
	public void doShow() {
		
		activity.setContentView(R.layout.form_status_layout);
		
		ImageButton btnRefresh=(ImageButton) activity.findViewById(R.id.sync_button);
		
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// The tap arrives later than doShow, so the activity field is checked again before
				// use.
				if (activity != null) {
					
					activity.onHandleRefresh();
				}
			}
		});
	}	
}
