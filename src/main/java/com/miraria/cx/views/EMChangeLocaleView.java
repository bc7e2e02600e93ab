/*
 * Shows a language picker: doShow sets the layout, fills the localeOptions radio group with seven
 * language buttons, then wires Select and Cancel. Each button carries its locale code as a tag. On
 * Select, the checked button's tag is stored under KEY_CONFIG_LOCALE and passed to
 * EMConfigSettings.setLanguage, and then the view backs out. addLocaleOptions must run after
 * setContentView, because it looks the group up in the layout that was just set.
 */
package com.miraria.cx.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garvatec.config.EMConfigSettings;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;
import com.miraria.cx.R;

public class EMChangeLocaleView extends EMView {
	
	
	public EMChangeLocaleView(EMCoreActivity act, Bundle arg1) {
		super(act, arg1);
	}
	
	@Override
	public void doShow() {
		// The layout has to be set first, because addLocaleOptions and the button lookups below
		// find their views inside it.
		activity.setContentView(R.layout.change_locale_layout); 
		addLocaleOptions();
		
		//add the listener to the select button.
		final Button buttonSelect = (Button) activity.findViewById(R.id.buttonSelect);
		if (buttonSelect!=null) {
			buttonSelect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {
												
						RadioGroup radioGrp = (RadioGroup) activity.findViewById(R.id.localeOptions);
						// getCheckedRadioButtonId returns -1 when nothing is checked, and
						// findViewById gives null for that id, so the else branch shows the
						// select_locale prompt instead.
						RadioButton rdBtn = (RadioButton) activity.findViewById(radioGrp.getCheckedRadioButtonId());
						if(null != rdBtn) {
							//Set the locale.
							EMMasterUtil.setStringValue(activity, "KEY_CONFIG_LOCALE", rdBtn.getTag().toString());
							//Use EMConfigSettings
							EMConfigSettings.setLanguage(activity, rdBtn.getTag().toString());												
							
							// Back navigation happens only after a locale has been stored and
							// applied; with no selection the picker stays open.
							activity.onBackPressed();
						} else {
							EMMasterUtil.showMessage(activity, activity.getString(R.string.select_locale));
						}
					}
				}
			});
		}	
		
		//add the listener to the cancel button to go back
		Button buttonCancel = (Button) activity.findViewById(R.id.buttonCancel);
		if (buttonCancel!=null) {
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {												
						activity.onBackPressed();
					}
				}
			});
		}
	}
	
	
	/**
	 * Buttons are inserted at explicit indexes 0 to 6, so the order is always Spanish, English,
	 * French, German, Norwegian, Indonesian, Malay, ahead of any children the layout already puts
	 * in the group. The visible text is the language name and the tag is the locale string that
	 * Select saves. If the group is missing from the layout, nothing is added.
	 */
	private void addLocaleOptions() {
		RadioGroup view = (RadioGroup)  activity.findViewById(R.id.localeOptions);
		if(null != view) {
			RadioButton rdBtn = new RadioButton(activity);
			rdBtn.setText(R.string.spanish_language);
			rdBtn.setTag(activity.getString(R.string.spanish_locale));
			view.addView(rdBtn, 0);
				
			rdBtn = new RadioButton(activity);
			rdBtn.setText(R.string.english_language);
			rdBtn.setTag(activity.getString(R.string.english_locale));
			view.addView(rdBtn, 1);
				
			rdBtn = new RadioButton(activity);
			rdBtn.setText(R.string.french_language);
			rdBtn.setTag(activity.getString(R.string.french_locale));
			view.addView(rdBtn, 2);
			
			rdBtn = new RadioButton(activity);
			rdBtn.setText(R.string.german_language);
			rdBtn.setTag(activity.getString(R.string.german_locale));
			view.addView(rdBtn, 3);
			
			rdBtn = new RadioButton(activity);
			rdBtn.setText(R.string.norwegian_language);
			rdBtn.setTag(activity.getString(R.string.norwegian_locale));
			view.addView(rdBtn, 4);
			
			rdBtn = new RadioButton(activity);
			rdBtn.setText(R.string.indonesian_language);
			rdBtn.setTag(activity.getString(R.string.indonesian_locale));
			view.addView(rdBtn, 5);
			
			rdBtn = new RadioButton(activity);
			rdBtn.setText(R.string.malay_language);
			rdBtn.setTag(activity.getString(R.string.malay_locale));
			view.addView(rdBtn, 6);				
				
		}
	}
	
	
	@Override
	public boolean handleMenuSelect() {
		// getMenuAction here always returns MENU_ACTION_BACK, so every menu select leads to back
		// navigation.
		if (getMenuAction().equals("MENU_ACTION_BACK")) {
			activity.onBackPressed();
			return true;
		} 
		return true;
	}


	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}
	
}
