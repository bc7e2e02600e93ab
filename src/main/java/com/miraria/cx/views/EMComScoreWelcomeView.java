/*
 * Registration welcome screen. doShow starts a location listener, picks a layout by reward mode,
 * swaps in country-specific texts for DE, and then wires the Register, Decline and TOS buttons to
 * the activity. Register does nothing beyond a prompt until the TOS box is ticked. After that it
 * goes to disclosures, a pre-register view or registration, in that order of preference. The menu
 * action is fixed to help, which opens the help topics list.
 */
package com.miraria.cx.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;
import com.garvatec.core.view.EMWelcomeView;
import com.miraria.cx.R;
import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.data_util.EMComScoreMasterUtils;

public class EMComScoreWelcomeView  extends EMWelcomeView {

	EMComScoreActivity mAct;
	
	public EMComScoreWelcomeView(EMComScoreActivity act, Bundle arg1) {
		super(act, arg1);
		mAct = act;
		
	}
	
	@Override 
	public void doShow(){
		// Create Location Listener
		activity.getUserDevice().createLocationListener();
		
		//reward mode 2 uses the multi-location layout
		if (activity.getUserDevice().getRewardModeInt() == 2){
			activity.setContentView(R.layout.register_layout_at_multi);
		}
		else {
			activity.setContentView(R.layout.register_layout);
		}
		
		// For country code DE the welcome and rewards texts are replaced by strings resolved
		// through getBcgGermanyStringResId; other countries keep the layout's texts. Both
		// TextViews must exist in whichever layout was set above.
		if(activity.getUserDevice().getCountryCode().equals("DE")){			
			TextView welcomeText = (TextView) activity.findViewById(R.id.welcome);
			welcomeText.setText(EMComScoreMasterUtils.getBcgGermanyStringResId(activity, R.string.reg_welcome, activity.getUserDevice().getCountryCode()));
			
			TextView regReward = (TextView) activity.findViewById(R.id.rewards);
			regReward.setText(EMComScoreMasterUtils.getBcgGermanyStringResId(activity, R.string.register_rewards, activity.getUserDevice().getCountryCode()));
		}
		
		Button buttonRegister = (Button) activity.findViewById(R.id.buttonRegister);
		if (buttonRegister!=null) {
			buttonRegister.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {
						//check for tos
						CheckBox tos = (CheckBox) activity.findViewById(R.id.tos);
						if (!tos.isChecked()) {
							EMMasterUtil.showMessage(activity, activity.getString(R.string.please_accept_tos));
						}
						else {
							// Disclosures take precedence over the pre-register view, which takes
							// precedence over direct registration; exactly one of the three
							// handlers runs per accepted click.
							if (activity.hasDisclosures()) {
								handleDisclosures();
							} else if (activity.hasPreRegisterView()) {
								activity.onHandlePreRegister();
							}  else {
								activity.onHandleRegister();
							}
						}
					}
				}
			}); 
		}	
		
		Button buttonDecline = (Button) activity.findViewById(R.id.buttonDecline);
		if (buttonDecline!=null) {
			buttonDecline.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {
						//let the activity handle the decline
						activity.onHandleDecline();
					}
				}
			});
		}			
		
		//add the listener for the TOS
		Button buttonTos = (Button) activity.findViewById(R.id.buttonTos);
		if (buttonTos!=null) {
			buttonTos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {
						 activity.onHandleTos();						 
					}
				}
			});
		}			
	}
	
	@Override
	public boolean handleMenuSelect() {
		// getMenuAction always returns MENU_ACTION_HELP here, so every menu select opens
		// EMComScoreHelpTopicsView, built with mAct because that view needs the concrete activity
		// type.
		if (getMenuAction().equals("MENU_ACTION_HELP")) {
			EMView view = new EMComScoreHelpTopicsView(mAct, null);
			view.show();
		}
		return true;
	}
	
	@Override
	protected String getMenuAction() {
		return  "MENU_ACTION_HELP";
	}	
}
