/*
 * Shows a blocking screen for the device's user state, with a message and one action button. Its
 * content comes from the device's user-state params, which are either pipe-separated
 * "action|label|message|url" text, a plain message, or empty, in which case a default message for
 * the state is used. The button opens a web page, calls the intent hook, opens the Play Store,
 * runs reCAPTCHA, or otherwise removes the app. The web and intent actions set a flag so that the
 * next doShow reports completion to the server instead of redrawing. An activity result with code
 * 41111 reports completion too.
 */
package com.garvatec.core.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMLog;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.form.EMWebView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

public class EMUserStateView extends EMView {
    /**
     * Kept as a field because the click handler reads the url from index 3.
     */
    String[] params;
    /**
     * Set after the web or intent action, and cleared by handleCompletedUserState.
     */
    boolean mHandleUserStateCompletedOnBack = false;
    String mActionToPerform; 
 

    public EMUserStateView(EMCoreActivity activity, Bundle args) {
        super(activity, args);

    }

    @Override
    public void doShow() {

        // With the flag set, doShow draws nothing here; it shows the processing view and reports
        // completion.
        if (mHandleUserStateCompletedOnBack) { //if user came back, probably they visited some other view and came back
           handleCompletedUserState("user came back to view");

        } else {

            EMCoreUserDevice userDevice = activity.getUserDevice();
            String msg = userDevice.getUserStateParams();
            String actionToPerform = getDefaultAction(userDevice);

            String ctaLabel = activity.getString(R.string.lets_start);

            // "web_url|Open|Read this|u" gives action web_url, label Open, message "Read this" and
            // url u. Java's split drops trailing empty parts, so "a|" gives one part: the default
            // action and label stay and the message becomes empty.
            if (msg.contains("|")) { //handle custom action and path for complex user-state views

                params = msg.split("\\|");

                if (params.length >= 2) {
                    actionToPerform = params[0];
                    ctaLabel = params[1];
                }

                msg = params.length > 2 ? params[2] : "";

            } else if (TextUtils.isEmpty(msg)) {
                msg = getDefaultMsg(userDevice);
            }

            activity.setContentView(R.layout.garvatec_error_view);
            TextView textView = (TextView) activity.findViewById(R.id.errorMsg);

            // An empty message leaves the layout's own text.
            if (!TextUtils.isEmpty(msg)){
                textView.setText(msg);
            }

            Button button = (Button) activity.findViewById(R.id.tryAgainButton);
            button.setText(ctaLabel);

            mActionToPerform = actionToPerform;

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mActionToPerform.equals("web_url")) {

                        String url;

                        // The page opens only when a fourth part exists, but the flag is set in
                        // either case.
                        if (params.length > 3) {
                            url = params[3];

                            EMWebView web = new EMWebView(activity, url);
                            web.show();
                        }

                        mHandleUserStateCompletedOnBack = true;

                    } else if (mActionToPerform.equals("send_intent")) {

                        onClickGoIntent();
                        mHandleUserStateCompletedOnBack = true;

                    } else if (mActionToPerform.equals("go_to_play_store")) {

                       // Unlike the web and intent actions, this one does not set the completion
                       // flag.
                       EMMasterUtil.showAppInGooglePlayByActivity(activity, activity.getPackageName());

                    } else if (mActionToPerform.equals("captcha")) {

	                    onClickCaptcha();

                    } else {
                        // Covers "delete_app", the default from getDefaultAction, and any unknown
                        // action.
                        if (activity != null)
                            EMMasterUtil.removeThisApp(activity, activity.getPackageName());
                    }
                }
            });
        }
    }

    /**
     * Does nothing in this class; being public and not final, a subclass can override it.
     */
    public void onClickGoIntent() {
        return;
    }

	public void onClickCaptcha(){
		
	    	// Runs reCAPTCHA with the key from the user device. A non-empty token is sent to the
	    	// server behind the processing view. An empty token or a failure is only logged or
	    	// ignored, leaving this screen in place.
	    	SafetyNet.getClient(activity).verifyWithRecaptcha(activity.getUserDevice().getRecaptcha())
		         .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
			      @Override
			      public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
			        // Indicates communication with reCAPTCHA service was 
			        // successful.
			        String userResponseToken = response.getTokenResult();
			      
			        if (!userResponseToken.isEmpty()) {
				      EMLog.d("EM-"+"reCAPTCHA PASS");
				      activity.showProcessingView(activity.getString(R.string.were_currently_syncing));
				      EMRestMethods.checkCaptcha(activity, userResponseToken);
			        }
			      }
		         })
			 .addOnFailureListener(new OnFailureListener() {
			      @Override
			      public void onFailure(Exception e) {
				if (e instanceof ApiException) {
				  // An error occurred when communicating with the
				  // reCAPTCHA service. Refer to the status code to 
				  // handle the error appropriately.
				  ApiException ae = (ApiException) e;
				  int statusCode = ae.getStatusCode();
				  EMLog.d("EM-"+"reCAPTCHA Error: "+
				    CommonStatusCodes.getStatusCodeString(statusCode));
				} else {
				  // A different, unknown type of error occurred.
				  EMLog.d("EM-"+"reCAPTCHA Error: "+e.getMessage());
				}
			     }
		});
				
	}


    /**
     * Unmatched states get the generic default message.
     */
    public String getDefaultMsg(EMCoreUserDevice userDevice) {

        String msg = activity.getString(R.string.default_user_action_banned_state);

        if (userDevice.getUserState().equals("banned_user")) {
            msg = activity.getString(R.string.user_banned);
        } else if (userDevice.getUserState().equals("panel_over")) {
            msg = activity.getString(R.string.panel_over);
        } else if (userDevice.getUserState().equals("state_verify_captcha")) {
        	msg = activity.getString(R.string.user_state_verify);
        }

        return msg;
    }


    /**
     * Only the captcha-verification state maps to "captcha"; every other state maps to
     * "delete_app".
     */
    public String getDefaultAction(EMCoreUserDevice userDevice) {
		String action = "delete_app";
		
		if(userDevice.getUserState().equals("state_verify_captcha")){
			action = "captcha";
		}

        return action;
    }

    @Override
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 41111) { //just return activity after request
            // The result intent is serialized to JSON with Gson as the report text, or a fixed
            // text when there is no intent.
            String str = data != null ? new Gson().toJson(data) : "user handleOnActivityResult";
            handleCompletedUserState(str);
        }

    }

    public void handleCompletedUserState(String info) {
        // The flag is cleared first so that the next doShow redraws the screen instead of
        // reporting again.
        mHandleUserStateCompletedOnBack = false;
        activity.showProcessingView(activity.getString(R.string.were_currently_syncing));
        EMRestMethods.completedUserState(activity, info);
    }

    @Override
    protected String getMenuAction() {
        // Returns no menu action, unlike the other views here, which return a back action.
        return "MENU_ACTION_NONE";
    }

    @Override
    public boolean skipOnBackButton() {
        return false;
    }
}
