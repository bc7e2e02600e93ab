/*
 * Collects a customer support request. The topic spinner is filled from one string array, and the
 * chosen position later indexes a parallel array of topic codes. On submit, handleButtonClick
 * checks topic, email and security code in that order and stops at the first failure, showing its
 * message. Only when every check passes are the topic code and email handed to the activity.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.util.EMMasterUtil;

public class EMGetQuickHelpView extends EMView
{
	/**
	 * Spinner position of the chosen topic, 0 until the user picks one. The topic and topic-code
	 * arrays must keep the same order and length for this index to mean the same entry in both.
	 */
	private int customerSupportTopicIdx = 0;
	
	public EMGetQuickHelpView(EMCoreActivity activity, Bundle args) {
		
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}
	
	@Override
	public void doShow() {
		
		activity.setContentView(R.layout.contact_support_layout);
		
		Spinner spSupportTopics = (Spinner)activity.findViewById(R.id.customer_support_topics);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item);
        
		adapter.setDropDownViewResource(R.layout.spinner_item);
        
		adapter.addAll(activity.getResources().getStringArray(R.array.customer_support_topics));
		
        spSupportTopics.setAdapter(adapter);
        
        spSupportTopics.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
			@Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            
				customerSupportTopicIdx = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
        TextView tvEmail = (TextView)activity.findViewById(R.id.email);
        
        // Prefills the email from the stored device email; the user may edit it before submitting.
        tvEmail.setText(activity.getUserDevice().getEmail());
        
        Button btnSubmit=(Button) activity.findViewById(R.id.send_support_request_button);
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				handleButtonClick();
			}
		});
	}
	
	public void handleButtonClick() {
		
		// Nothing is read or sent unless EMMasterUtil.isValidActivity accepts the activity.
		if (!EMMasterUtil.isValidActivity(activity)) {
			
			return;
		}
		
		// Position 2 picks the third code, for example. This lookup sits outside the try, so an
		// index past the end of the code array is not turned into a shown message.
		String topicCode = (activity.getResources().getStringArray(R.array.customer_support_topic_codes))[customerSupportTopicIdx];

		// Each check sets message before it throws, so the catch can show the specific reason; an
		// empty message means an unexpected failure.
		String message = "";
		
		try {

			// NOTHING_SELECTED is the code for the placeholder topic, so leaving the spinner on it
			// is rejected.
			if (topicCode.equals("NOTHING_SELECTED")) {
			
				message = activity.getResources().getString(R.string.please_choose_topic);
				
				throw new EMException("topic required");
			}
			
			TextView tvEmail = (TextView)activity.findViewById(R.id.email);
			String email = tvEmail.getText().toString();
			
			if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				
				message = activity.getResources().getString(R.string.email_not_valid);
				
				throw new Exception("invalid email");
			}
			
			TextView tvCode = (TextView)activity.findViewById(R.id.security_code_text);
			
			String securityCode = tvCode.getText().toString();
			
			if (TextUtils.isEmpty(securityCode)) {

				message = activity.getResources().getString(R.string.security_code_is_required);
				
				throw new Exception("security code missing");
			}
			
			// The typed code must match the one held by the security code view, or the request
			// stops here.
			EMSecurityCodeView mSecurityCodeView = (EMSecurityCodeView)activity.findViewById(R.id.security_code_view);
			
            if (!mSecurityCodeView.match(securityCode)) {
            	
            	message = activity.getResources().getString(R.string.security_code_did_not_match);
            	
            	throw new Exception("security code invalid");
            }
            
			// Reached only after all four checks pass.
			activity.onHandleSupportRequest(topicCode, email);
			
		} catch (Exception e) {
			
			// Any exception thrown without a message set, such as one from onHandleSupportRequest,
			// falls back to the general "support not working" text.
			if (TextUtils.isEmpty(message)){
				message = activity.getResources().getString(R.string.customer_support_not_working);
			}

			EMMasterUtil.showMessage(activity,message);	
		}
	}
}
