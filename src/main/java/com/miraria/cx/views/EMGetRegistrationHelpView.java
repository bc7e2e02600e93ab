/*
 * Shows a registration help screen and, on request, opens an email chooser pre-filled with the
 * user's email, advertising ID, Android ID and unique ID. doShow fills the layout's text views and
 * wires the send button to handleButtonClick. handleButtonClick validates the email field and a
 * security code before sendEmail builds the intent. Each validation failure throws inside one try
 * block, and the catch reports it through a single message.
 */
package com.miraria.cx.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMSecurityCodeView;
import com.miraria.cx.R;
import com.miraria.cx.activities.EMComScoreActivity;

public class EMGetRegistrationHelpView extends EMComScoreEmailSupportView 
{
	/**
	 * Typed reference to the constructor's activity, used here for the unique ID lookups.
	 */
	EMComScoreActivity mAct;

	public EMGetRegistrationHelpView(EMComScoreActivity act, Bundle b) 
	{
		super(act, b);
		mAct = act;
	}

	@Override
	public void doShow()
	{
		// The layout has to be set first, because every findViewById call below searches the views
		// it creates.
		activity.setContentView(R.layout.registration_help_layout);

		TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		
		// The Android ID row is filled only when the telephony service is available, although the
		// ID itself is read from Settings.Secure; sendEmail applies the same condition.
		if (telephonyManager != null)
		{
			String deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			
			TextView androidIdTextView = (TextView) activity.findViewById(R.id.android_id);
			String androidIdText = activity.getResources().getString(R.string.device_android_id) + deviceId;
			androidIdTextView.setText(androidIdText);
		}
		
		// When the stored advertising ID is empty or missing, the advertising ID view keeps
		// whatever text the layout gives it.
		String advertisingId = EMMasterUtil.getStringValue(activity, "ADVERTISING_ID");
		
		if (!TextUtils.isEmpty(advertisingId))
		{
			TextView advertisingIdTextView = (TextView) activity.findViewById(R.id.advertising_id);
			String advertisingIdText = activity.getResources().getString(R.string.device_advertising_id) + advertisingId;
			advertisingIdTextView.setText(advertisingIdText);
		}
		
		TextView unqueIdTextView = ((TextView) activity.findViewById(R.id.unique_id));
		String uniqueIdText = activity.getResources().getString(R.string.user_unique_id) + mAct.getUserDevice().getUniqueId();
		unqueIdTextView.setText(uniqueIdText);
		
		// The email field is pre-filled from the user device, and handleButtonClick later reads
		// and validates whatever it holds.
		TextView emailView = (TextView) activity.findViewById(R.id.email);
		emailView.setText(activity.getUserDevice().getEmail());
		
		Button button = ((Button) activity.findViewById(R.id.send_support_request_button));
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleButtonClick();
			}
		});
	}
	
	/**
	 * Checks run in order: email format, a non-empty security code, then a match against the
	 * on-screen security code view. The first failure sets errorMessage and throws, which skips
	 * the remaining checks and the send.
	 */
	public void handleButtonClick()
	{
		if (!EMMasterUtil.isValidActivity(activity))
		{
			return;
		}
		
		activity.getResources().getString(R.string.email_not_valid);
		String errorMessage = "";
		
		try
		{
			String email = ((TextView) activity.findViewById(R.id.email)).getText()
					.toString();
			if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
			{
				errorMessage = activity.getResources().getString(R.string.email_not_valid);
				throw new Exception("invalid email");
			}

			// check the security code
			String securityCode = ((TextView) activity.findViewById(R.id.security_code_text)).getText().toString();

			if (TextUtils.isEmpty(securityCode))
			{
				errorMessage = activity.getResources().getString(R.string.security_code_is_required);
				throw new Exception("security code missing");
			}

			if (!((EMSecurityCodeView) activity.findViewById(R.id.security_code_view)).match(securityCode))
			{
				errorMessage = activity.getResources().getString(R.string.security_code_did_not_match);
				throw new Exception("security code invalid");
			}
			
			sendEmail(email);
		}
		catch (Exception e)
		{
			// An exception thrown without errorMessage being set, such as a failure inside
			// sendEmail or a missing view, falls back to the generic support-not-working message.
			if (TextUtils.isEmpty(errorMessage))
			{
				errorMessage = activity.getResources().getString(R.string.customer_support_not_working);
			}
			EMMasterUtil.showMessage(activity, errorMessage);
		}
	}
	
	private void sendEmail(final String email)
	{
		String toId = activity.getResources().getString(R.string.garvatec_email_id);
		
		// EXTRA_EMAIL takes a string array of recipients; here it holds the single address from
		// resources.
		String recipient[] = { toId };

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");

		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getSubjectInfo());

		String emailText = "";

		TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));

		emailText += activity.getResources().getString(R.string.user_email_id) + email;
		// Body sections are separated by blank lines. The advertising ID block is left out when it
		// is empty, and the Android ID block is added only when the telephony service exists. With
		// every part present, the order is the email line, the advertising ID, the Android ID and
		// then the unique ID.
		emailText += "\n\n";
		
		String advertisingId = EMMasterUtil.getStringValue(activity, "ADVERTISING_ID");
		
		if (!TextUtils.isEmpty(advertisingId))
		{
			emailText += activity.getResources().getString(R.string.device_advertising_id) + advertisingId;
		}

		if (telephonyManager != null)
		{
			emailText += "\n\n";
			String deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			emailText += activity.getResources().getString(R.string.device_android_id) + deviceId;
		}

		emailText += "\n\n";
		
		emailText += activity.getResources().getString(R.string.user_unique_id) + mAct.getUserDevice().getUniqueId();
		
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);

		try
		{
			String title = activity.getResources().getString(R.string.register_help_email_title);
			// finish runs only after the chooser starts. When no app handles the intent, the toast
			// is shown and the screen stays open.
			activity.startActivity(Intent.createChooser(emailIntent, title));
			activity.finish();
		}
		catch (ActivityNotFoundException ex)
		{
			Toast.makeText(activity, activity.getResources().getString(R.string.register_help_email_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String getSubjectInfo()
	{
		// The subject is the resource prefix, the app name and the device country code joined by
		// single spaces, giving for example the prefix followed by " AppName US".
		String appName = activity.getResources().getString(R.string.app_name);
		String country = activity.getUserDevice().getCountryCode();
		
		String subject = activity.getResources().getString(R.string.register_help_email_subject)
				+ " " + appName
				+ " " + country;
		
		return subject;
	}

	@Override
	protected String getMenuAction()
	{
		// Reports the back action as this view's menu action to the inherited view logic.
		return "MENU_ACTION_BACK";
	}
}
