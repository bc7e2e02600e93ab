/*
 * Shows the Facebook login screen and sets the login button to ask for a fixed list of read
 * permissions on each show. When the arguments carry a REWARD_ID, the prompt changes to the
 * reward-specific text and the id is kept for getRewardId.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

public class EMFacebookLoginView extends EMView
{
	/**
	 * Null until doShow finds arguments; after that it holds whatever REWARD_ID gave, which may
	 * itself be null.
	 */
	private String rewardId = null;

	public EMFacebookLoginView(EMCoreActivity activity, Bundle args) {
		
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		
		return "MENU_ACTION_BACK";
	}
	
	@Override
	public void doShow() {
		
		activity.setContentView(R.layout.fb_login_layout);
		
		if (args != null) {

			rewardId = args.getString("REWARD_ID");
			
			if (rewardId!=null) {
				TextView tvLoginText = (TextView) activity.findViewById(R.id.loginText);
				
				tvLoginText.setText(activity.getResources().getString(R.string.fb_login_required_for_reward));
			}
		}
		
		LoginButton authButton = (LoginButton)activity.findViewById(R.id.authButton);
		
		authButton.setReadPermissions(Arrays.asList("email", "user_birthday", "user_education_history",
				"user_location", "user_work_history"));
	}
	
	public String getRewardId () {
		
		return rewardId;
	}
}
