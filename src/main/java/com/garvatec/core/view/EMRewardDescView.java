/*
 * Shows one reward's name, amount and description, looked up by the id passed in the arguments,
 * and optionally a Next button that acts on the reward. Localized texts are found by resource
 * names built from the reward's shortText plus a suffix, trying German, Burmese and Japanese in
 * that order before the reward's own text. The button handler looks the reward up again by the
 * stored rewardID when tapped and branches on its kind: invite, ACR plugin, upgrade, crowd-source
 * or, by default, a form request over REST.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.BuildConfig;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;

public class EMRewardDescView extends EMView {

	private String rewardID;
	/**
	 * Returned by hideActionBarTabs; being protected, a subclass can set it to false to keep the
	 * tabs.
	 */
	protected boolean mShouldHideTabs = true;
	
	public EMRewardDescView(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	public void doShow() {
		activity.setContentView(R.layout.reward_desc_layout);
		
		// Without arguments there is no reward id, so only the unavailable message is shown over
		// the empty layout.
		if(args == null){
			EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.reward_unavailable));	
			return;
		}

		this.rewardID = args.getString("REWARD_ITEM_ID");
		
		if(TextUtils.isEmpty(rewardID)){
			EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.reward_unavailable));	
		}

		EMCoreUserDevice userDevice = activity.getUserDevice();
		if(userDevice == null){
			EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.reward_unavailable));
			return;
		}
		
		// A null reward, such as one whose id the device no longer holds, shows the unavailable
		// message instead of the details.
		EMTActionItem reward = userDevice.getRewardBasedOnId(this.rewardID);
		
		if(reward != null){
			showActionItem(reward);
		}else{
			EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.reward_unavailable));
		}
	}

	private void showActionItem(EMTActionItem reward){

		// The lookup key is the shortText plus "_short_text": shortText "survey" gives
		// "survey_short_text".
		String shortTextName = getShortTextName(reward, reward.shortText + "_short_text");
		
		((TextView) activity.findViewById(R.id.reward_name)).setText(Html.fromHtml(shortTextName));
		((TextView) activity.findViewById(R.id.amount_in_currency)).setText(reward.amountInCurrency);

		setRewardDesc(reward);
		
		// Extra-device rewards and rewards with no page get no Next button; the layout's own
		// button visibility then stands.
		if(reward.isExtraDevice() || TextUtils.isEmpty(reward.page))
			return;
		
		ViewGroup ll = (ViewGroup)activity.findViewById(R.id.reward_desc_linear_layout);
		Button butt = (Button) ll.findViewById(R.id.form_button);
		
		butt.setVisibility(View.VISIBLE);
		butt.setText(activity.getResources().getString(R.string.next));
		
		setupButtonClick(butt);
	}
	
	/**
	 * Invite rewards use a fixed help string; others use the first localized "_long_text" string
	 * found, else the reward's longText, else an empty string.
	 */
	private void setRewardDesc(EMTActionItem reward){
		
		String rewardDesc;
		
		if(reward.isInvite())
			rewardDesc = activity.getString(R.string.invite_help_short);
		else {
			String longTextName = reward.shortText + "_long_text";
			String deText = EMMasterUtil.getGermanString(activity, longTextName);
			String meText = EMMasterUtil.getBurmeseString(activity, longTextName);
			String jaText = EMMasterUtil.getJapaneseString(activity, longTextName);
			
			if(deText != null)
				rewardDesc = deText;
			else if(meText != null)
				rewardDesc = meText; 
			else if(jaText != null)
				rewardDesc = jaText;
			else
				rewardDesc = (reward.longText != null) ? reward.longText : "";
		}	
		
		// Html.fromHtml treats newlines as plain whitespace, so each one becomes a line break tag:
		// "a\nb" becomes "a<br />b".
		rewardDesc = rewardDesc.replace("\n", "<br />");
	
		((TextView) activity.findViewById(R.id.reward_desc)).setText(Html.fromHtml(rewardDesc));
	}
	
	public String getRewardId()
	{
		return rewardID;
	}

	@Override
	protected boolean hideActionBarTabs() 
	{
		return mShouldHideTabs;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	/**
	 * Returns the first non-null localized string, in German, Burmese, Japanese order, falling
	 * back to the reward's raw shortText.
	 */
	private String getShortTextName(EMTActionItem reward, String shortTextName){
		String deText = EMMasterUtil.getGermanString(activity, shortTextName);
		String meText = EMMasterUtil.getBurmeseString(activity, shortTextName);
		String jaText = EMMasterUtil.getJapaneseString(activity, shortTextName);
		String textName;

		if(deText != null)
			textName = deText;
		else if(meText != null)
			textName = meText; 
		else if(jaText != null)
			textName = jaText;
		else
			textName = reward.shortText;
		
		return textName;
	}
	
	/**
	 * Branch order matters: a reward that is both invite and ACR takes the invite path. A null
	 * user device makes the tap do nothing, while a null reward falls through to the form request.
	 */
	private void setupButtonClick(Button butt){
		
		butt.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						EMCoreUserDevice userDevice = activity.getUserDevice();
						if(userDevice != null){
						
							EMTActionItem reward = userDevice.getRewardBasedOnId(rewardID);
							
							if(reward != null && reward.isInvite()){
								activity.showInviteFeature();				
							}else if(reward != null && (reward.isAcrReward() || reward.isAcrCustomReward())){
								handleAcrReward(reward);
							}else if(reward != null && reward.isUpgradeReward()){
								handleUpgradeReward(reward);
							}else if(reward != null && reward.isCrowdSource()){
								EMMasterUtil.showMessage(activity, activity.getString(R.string.reward_unavailable));
							}else{
								EMRestMethods.getForm(activity, rewardID);						
							}
						}
					}
				});
	}

	/**
	 * The target version code is parsed from the reward; the upgrade screen is shown only when the
	 * running build is older, e.g. build 40 against target 41. Otherwise the tap does nothing.
	 */
	protected void handleUpgradeReward(EMTActionItem reward)
	{
		int vc = EMMasterUtil.isValidInteger(reward.upgradeToVersionCode);
		int cur = BuildConfig.VERSION_CODE;
		
		if(cur < vc)
		{
			activity.showUpgradeReward(reward);
		}
	}
	
	/**
	 * Redraws the name and amount, passing the amount through Html.fromHtml here, then opens the
	 * plugin screen. The button label is reused, or "Next" if the button is missing.
	 */
	protected void handleAcrReward(EMTActionItem reward)
	{
		String shortTextName = getShortTextName(reward, reward.shortText + "_short_text");
		
		((TextView) activity.findViewById(R.id.reward_name)).setText(Html.fromHtml(shortTextName));
		((TextView) activity.findViewById(R.id.amount_in_currency)).setText(Html.fromHtml(reward.amountInCurrency));
		
		Button button = (Button)activity.findViewById(R.id.form_button);		
		String buttonText = button != null?button.getText().toString(): "Next";
		
		// default ACR plugin package, unless the reward names its own
		String uuid = "com.embeemeter.plugin_acr";
		
        String pluginName = activity.getString(R.string.acr_app_name);

        // A package name or title set on the reward replaces the default value.
        if (!TextUtils.isEmpty(reward.pluginPackageName))
        {
        	uuid = reward.pluginPackageName;
        }
        
		if (!TextUtils.isEmpty(reward.pluginTitleName))
        {
        	pluginName = reward.pluginTitleName;
        }
		
		activity.showPlugin(uuid, uuid, pluginName, buttonText, shortTextName, reward.amountInCurrency);
	}
}
