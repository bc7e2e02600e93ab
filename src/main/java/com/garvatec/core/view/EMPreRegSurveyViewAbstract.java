/*
 * Shared helpers for pre-registration survey screens. They fill a gender spinner, map the chosen
 * localized gender back to an English API value, and prefill and validate a phone number against
 * the device region's calling code. Another helper hides the keyboard once a field reaches a set
 * length. setupPhoneNumberAndCallingCode looks up the calling_code and phone_number views, so the
 * layout containing them must already be set.
 */
package com.garvatec.core.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMTRegion;
import com.garvatec.core.util.EMMasterUtil;

abstract public class EMPreRegSurveyViewAbstract extends EMView
{
	public EMPreRegSurveyViewAbstract(EMCoreActivity activity, Bundle args) {
		
		super(activity, args);
	}

	protected void setGenderSpinner(Spinner spSex) {
		
        ArrayAdapter<String> genderSpinnerArrayAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item);
        
        genderSpinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        // The first entry is a "choose" placeholder, which getEnglishGenderString maps to "".
        genderSpinnerArrayAdapter.add(activity.getResources().getString(R.string.choose));
        genderSpinnerArrayAdapter.add(activity.getString(R.string.male));
        genderSpinnerArrayAdapter.add(activity.getString(R.string.female));
        spSex.setAdapter(genderSpinnerArrayAdapter);
	}
	
	/**
	 * Compares with the localized male and female strings. Anything else, including the
	 * placeholder or null, returns "".
	 */
	protected String getEnglishGenderString(String sex) {
		
		String apiSex = "";
		
        if (TextUtils.isEmpty(sex)) {
        	
            apiSex = "";
        }
        else if (sex.equals(activity.getString(R.string.male))) {
        	
            apiSex = "male";
        }
        else if (sex.equals(activity.getString(R.string.female))) {
          	
            apiSex = "female";
        }
        
        return apiSex;
	}
	
	protected void setupPhoneNumberAndCallingCode() {		
		
		EMTRegion region = activity.getUserDevice().getRegion();
		
		if (region != null) {

			TextView tvCallingCode = (TextView)activity.findViewById(R.id.calling_code);
			tvCallingCode.setText("+" + region.callingCode);
		}
		
		final TextView tvPhoneNumber = (TextView)activity.findViewById(R.id.phone_number);

		String deviceNumber = activity.getUserDevice().getPhoneNumber();
		
		// A missing or malformed device number leaves the field blank and the stored number
		// unchanged.
		if (TextUtils.isEmpty(deviceNumber) || !Patterns.PHONE.matcher(deviceNumber).matches()) {
			
			tvPhoneNumber.setText("");    		
		}
		else {
			
			// Keeps digits only, then drops a leading calling code. For example, "+49 151 234"
			// with calling code 49 becomes "49151234" and then "151234".
			String strippedPhoneNumber = deviceNumber.replaceAll("[^\\d]", "");
			
			if (region != null && strippedPhoneNumber.matches("^"+region.callingCode+".*")) {
				
				strippedPhoneNumber = strippedPhoneNumber.substring(region.callingCode.length());	
	    	}
			
			// Writes the stripped number back to the device, so later reads see the value shown.
			activity.getUserDevice().setPhoneNumber(strippedPhoneNumber);
			
			tvPhoneNumber.setText(strippedPhoneNumber);
		}
	}
	
	/**
	 * Checks in order: empty, phone pattern, digits only, then a number that starts with the
	 * region's calling code. The first failure throws an EMException carrying the localized
	 * message for display.
	 */
	protected void phoneNumberValidation(String phoneNumber) throws EMException {
		
		if(TextUtils.isEmpty(phoneNumber)) {
        	
			throw new EMException (activity.getString(R.string.please_enter_phone_number));
        }
        else if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
        	
        	throw new EMException (activity.getString(R.string.invalid_phone_number));
        }
        else if (!TextUtils.isDigitsOnly(phoneNumber)) {
        	
        	throw new EMException (activity.getString(R.string.non_numeric_phone_number));
        }
		
		EMTRegion region = activity.getUserDevice().getRegion();
		
		// With region code 49, input "49151234" is rejected as a duplicated calling code. Any
		// number whose digits merely begin with the code is rejected the same way.
		if (region != null && phoneNumber.matches("^"+region.callingCode+".*")) {
			
        	throw new EMException (activity.getString(R.string.dup_calling_code));
    	} 
	}
	
	/**
	 * Hides the keyboard each time the text length becomes exactly xChars, including when deleting
	 * back down to it. A null EditText gets no listener.
	 */
	public static void setEditTextHideKeyboardAfterXChars(final Activity activity, 
			final EditText et, final int xChars) {

        if (et == null) {
        	
            return;
        }

        et.addTextChangedListener(
        		new TextWatcher() {
                       
        			@Override
                    public void afterTextChanged(Editable s) {

                        if (s.length() == xChars) {
                        	
                            EMMasterUtil.hideKeyboard(activity, et);
                        }
        			}

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
        					int count, int after) {

        			}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
        					int count) {

        			}
        	});
	}	
}
