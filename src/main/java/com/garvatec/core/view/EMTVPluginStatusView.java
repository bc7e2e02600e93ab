/*
 * Shows the TV plugin status: the reward value when the device was rewarded in the last 24 hours,
 * otherwise a contact-support text.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

public class EMTVPluginStatusView extends EMView
{
	String mRewardName;
	String mRewardValue;

	public EMTVPluginStatusView(EMCoreActivity activity, String rewardName, String rewardValue, Bundle args) {
		super(activity, args);
		
		this.mRewardName = rewardName;
		this.mRewardValue = rewardValue;
	}
	
	public void doShow() 
	{	
		activity.setContentView(R.layout.tv_plugin_status_layout);
		
		TextView tv = (TextView)activity.findViewById(R.id.plugin_rate);
		
		// A layout without the rate view leaves the screen as inflated.
		if (tv == null)
		{
			return;
		}
		
		if (activity.getUserDevice().isTVPluginRewardedLast24Hours())
		{
			String rewardValue = mRewardValue;
			
			// An empty reward value is shown as "--".
			if (TextUtils.isEmpty(rewardValue))
			{
				rewardValue = "--";
			}
			
			tv.setText(activity.getString(R.string.plugin_text_on, rewardValue));
		}
		else
		{
			tv.setText(activity.getString(R.string.plugin_text_off_contact_cs));
		}
	}
	
	@Override
	protected String getMenuAction() 
	{
		return "MENU_ACTION_BACK";
	}
}
