/*
 * Supplies the subject line for the support email screen that EMCoreEmailSupportView builds.
 */
package com.miraria.cx.views;

import android.os.Bundle;

import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.view.EMCoreEmailSupportView;
import com.miraria.cx.R;

public class EMComScoreEmailSupportView extends EMCoreEmailSupportView {
		

public EMComScoreEmailSupportView(EMCoreActivity act, Bundle arg1) {
	super(act, arg1);
}
		
@Override  
public String getSubjectInfo() {
	String subjectInfo = "", appName = "", countryCode = "";			
	appName = activity.getResources().getString(R.string.app_name);	
	countryCode = activity.getUserDevice().getCountryCode();
	// Joins the support_email_subject text, the app name and the device country code with single
	// spaces, for example "Support MyApp DE".
	subjectInfo = activity.getResources().getString(R.string.support_email_subject)  + " " 
			+ appName + " " +countryCode ;					
	return subjectInfo;
}
}
