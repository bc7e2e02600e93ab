/*
 * Binds two radio groups on the notification preference screen to stored settings. One is the
 * notification-sound flag, default true, read and written through EMMasterUtil. The other is the
 * sync period in the default SharedPreferences, default 21600000. Each group is checked from the
 * stored value before its listener is attached, so that first check writes nothing back. Every
 * later change is saved at once.
 */
package com.garvatec.core.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.util.EMMasterUtil;

public class EMSetNotifPreferenceView extends EMView{ 

	EMCoreActivity mActivity;
	
	public EMSetNotifPreferenceView(EMCoreActivity a, Bundle args) {
		super(a, args);
		this.mActivity = a;
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.change_notif_preference);
		setUpNotifSoundOption();
		setUpSyncFrequencyOption();
	}
	
	
	private void setUpNotifSoundOption()
	{
		final RadioGroup soundChoices = (RadioGroup) this.activity.findViewById(R.id.radioGroupNotificationChoice);
		final RadioButton yesButton = (RadioButton) this.activity.findViewById(R.id.show_notifications_yes);
		final RadioButton noButton = (RadioButton) this.activity.findViewById(R.id.show_notifications_no);

		Boolean enableSound = EMMasterUtil.getBoolValue(this.activity, "KEY_CONFIG_ENABLE_NOTIFICATION_SOUND", true);
		if (enableSound)
		{
			yesButton.setChecked(true);
			noButton.setChecked(false);
		}
		else
		{
			yesButton.setChecked(false);
			noButton.setChecked(true);			
		}
		
		soundChoices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				if(checkedId == R.id.show_notifications_yes){
					EMMasterUtil.setBoolValue(activity, "KEY_CONFIG_ENABLE_NOTIFICATION_SOUND", true);
				}else if (checkedId == R.id.show_notifications_no)
				{
					EMMasterUtil.setBoolValue(activity, "KEY_CONFIG_ENABLE_NOTIFICATION_SOUND", false);	
				}
			}
		});	
	}
	
	private void setUpSyncFrequencyOption()
	{
		final RadioGroup frequencyChoices = (RadioGroup) this.activity.findViewById(R.id.radioGroupSyncFrequencyChoice);
		final RadioButton onceADayButton = (RadioButton) this.activity.findViewById(R.id.sync_once_a_day);
		final RadioButton fourADayButton = (RadioButton) this.activity.findViewById(R.id.sync_four_a_day);
		final RadioButton sixADayButton = (RadioButton) this.activity.findViewById(R.id.sync_six_a_day);
		final RadioButton onceAnHourButton = (RadioButton) this.activity.findViewById(R.id.sync_once_an_hour);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
		// Read as milliseconds, the four periods are 24, 6, 4 and 1 hours, matching the button
		// names. A stored value matching none of them leaves all four buttons unchecked.
		Long syncRate = prefs.getLong(
				"KEY_CONFIG_SYNC_TIME_PERIOD", 21600000L);
		
		if (syncRate.longValue() == 86400000L) 
		{
			onceADayButton.setChecked(true);
		}
		else if (syncRate.longValue() == 21600000L)
		{
			fourADayButton.setChecked(true);
		}
		else if (syncRate.longValue() == 14400000L)
		{
			sixADayButton.setChecked(true);
		}
		else if (syncRate.longValue() == 3600000L)
		{
			onceAnHourButton.setChecked(true);
		}
		
		frequencyChoices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				// An id matching no button saves the default period rather than leaving the old
				// value.
				long syncRate;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				
				if(checkedId == R.id.sync_once_a_day){
					syncRate = 86400000L;
				}else if (checkedId == R.id.sync_four_a_day)
				{	
					syncRate = 21600000L;
				}else if (checkedId == R.id.sync_six_a_day)
				{	
					syncRate = 14400000L;
				}else if (checkedId == R.id.sync_once_an_hour)
				{
					syncRate = 3600000L;
				}else
				{
					syncRate = 21600000L;
				}
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("KEY_CONFIG_SYNC_TIME_PERIOD", syncRate);
				// commit writes synchronously, so the new period is stored before the listener
				// returns.
				editor.commit();
			}
		});	
	}
  
	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

}
