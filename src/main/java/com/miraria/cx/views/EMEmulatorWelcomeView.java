/*
 * Registration screen for emulator use. When the device IMEI matches the hard-coded value, doShow
 * shows the IMEI field, clears the stored profile, and configures the emulator profile plus the
 * default user name and base url for the device's country. While the stored profile is
 * PROFILE_EMULATOR, Register requires an IMEI, either typed or already stored under IMEI_DEBUG,
 * and applies it through configEmulator. It then runs the same TOS check and pre-register or
 * register choice as the normal welcome view. Decline and TOS buttons are forwarded to the
 * activity.
 */
package com.miraria.cx.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;
import com.miraria.cx.EMConstantFlavor;
import com.miraria.cx.R;
import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.app_specific.EMComScoreConstantFlavor;
import com.miraria.cx.data_util.EMComScoreMasterUtils;

public class EMEmulatorWelcomeView extends EMView {
	EMComScoreActivity mActivity;
	boolean isEmulator ;
	public EMEmulatorWelcomeView(EMComScoreActivity act, Bundle arg1) {
		super(act, arg1);
		mActivity = act;
		isEmulator = false;
	}
	
	@Override
	public void doShow(){	
		
		activity.setContentView(R.layout.emulator_register_layout);
		
		final EditText imeiEditText =  ((EditText) activity.findViewById(R.id.imeiTextValue));
		
		// EMConstantFlavor, used through the EMComScoreConstantFlavor type, supplies the debug
		// flag, user name and base url used below.
		EMComScoreConstantFlavor constant = new EMConstantFlavor();
		
		// In debug builds a short toast shows the device IMEI.
		if(constant.isDebug()) {
			Toast.makeText(activity, "IMEI "+activity.getUserDevice().getImei(), Toast.LENGTH_SHORT).show();
		}
		
		//an all-zero IMEI means the app runs on an emulator
		if(activity.getUserDevice().getImei().equals("000000000000000")) {			
			imeiEditText.setVisibility(View.VISIBLE);
			// The profile key is cleared before configCoreProfile runs; the Register handler later
			// reads this key and treats the device as an emulator only if it then equals
			// PROFILE_EMULATOR.
			EMMasterUtil.setKeyValue(mActivity, "KEY_CONFIG_CURRENT_PROFILE", "");
			mActivity.configCoreProfile("PROFILE_EMULATOR", constant.isDebug());
			mActivity.configCoreDefault(constant.getUserName(activity.getUserDevice().getCountryCode()), constant.getBaseUrl(mActivity.getUserDevice().getCountryCode()));
		}
		
		Button register = (Button) activity.findViewById(R.id.buttonRegister);
		if (register!=null) {
			register.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mActivity != null) {
						
						// On any other profile the IMEI field is ignored and the click goes
						// straight to the TOS check.
						if(EMComScoreMasterUtils.getKeyValue(mActivity, "KEY_CONFIG_CURRENT_PROFILE").compareTo("PROFILE_EMULATOR")==0 ) {
							
							// Registration is blocked only when both the field and the stored
							// IMEI_DEBUG are empty; with a stored value, configEmulator is still
							// called with the field text, which can be empty.
							if (TextUtils.isEmpty(imeiEditText.getText().toString() )&& TextUtils.isEmpty(EMComScoreMasterUtils.getKeyValue(mActivity,"IMEI_DEBUG"))){
								EMComScoreMasterUtils.showMessage(mActivity, "Enter an imei number");
								return;
							}						
							// Runs before the TOS check, so the emulator setup is applied even
							// when the user then only gets the TOS message.
							mActivity.configEmulator(imeiEditText.getText().toString());								
						}
												
						//check for tos
						CheckBox tos = (CheckBox) activity.findViewById(R.id.tos);							
						if (!tos.isChecked()) {
							EMMasterUtil.showMessage(activity, activity.getString(R.string.please_accept_tos));
						} else {
							if (activity.hasPreRegisterView()) {
								activity.onHandlePreRegister();
							} else {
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
	protected String getMenuAction() {
		return "MENU_ACTION_NONE";
	}
}
