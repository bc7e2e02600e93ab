/*
 * Shows a popup for a survey reward described by intent extras and renders its message as HTML. It
 * closes after ten minutes or through its dismiss or OK handlers, but never on Back. onCreate
 * fills the shared popupSurvey and flags. The OK handler uses the reward id to open the next
 * screen, and onStop reuses the same survey to post a notification whenever the popup leaves the
 * screen. Without a reward id only the bare layout is shown, with no text, timer or notification.
 */
package com.miraria.cx.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvatec.core.model.EMTPopupSurvey;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.R;
import com.miraria.cx.data_util.EMComScoreMasterUtils;
import com.miraria.cx.globals.EMComScoreConstants;

@SuppressWarnings("deprecation")
public class EMPopup extends Activity implements EMResultReceiver.Receiver, EMRestResultHandler{

	static final String TAG = "EMPopup";	
	EMTPopupSurvey popupSurvey = null;
	/**
	 * Read from the intent only when a reward id is present, where it defaults to true; otherwise
	 * it stays false and onStop posts nothing.
	 */
	private boolean showNotification = false;
	/** Closes the popup after its timeout; its callback goes when the popup is destroyed. */
	private Handler h;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        popupSurvey = new EMTPopupSurvey();
      
        setContentView(R.layout.popup);
        
        Intent intent = getIntent();
        popupSurvey.rewardId = intent.getStringExtra("popup_reward_id");
        
        // An empty or missing reward id skips all setup below, which leaves h null; onDestroy
        // checks for that.
        if(!TextUtils.isEmpty(popupSurvey.rewardId)){
        
	        popupSurvey.messageHtml = intent.getStringExtra("popup_message_html");
	        popupSurvey.messageKey = intent.getStringExtra("popup_message_key");
	        popupSurvey.bonusScore = intent.getStringExtra("EXTRA_POINTBOOSTER_STATUS");
	        showNotification = intent.getBooleanExtra("EXTRA_SHOW_NOTIFICATIONS", true);
	        
	        if(!TextUtils.isEmpty(popupSurvey.messageHtml)){
	            
	            final TextView tv_title = (TextView) findViewById(R.id.popup_title);
	            
	            String display_text = EMMasterUtil.getGermanString(EMPopup.this, popupSurvey.messageKey);	            
	            // A null lookup means there is no template for the key, so the raw HTML message is
	            // shown instead.
	            if(display_text != null)
	            {
		            if(popupSurvey.messageKey.equals("Network Satisfaction Survey popup message"))
		            {
		            	// Falls back to "App" when no name can be taken from the message, so the
		            	// {app} placeholder is always replaced.
		            	String app_name = EMMasterUtil.getAppNameFromNetworkSurvey(popupSurvey.messageHtml);
		            	if(TextUtils.isEmpty(app_name))
		            		app_name = "App";
		            	
		            	display_text = display_text.replace("{app}", app_name);	            	
		            }
		            
	            	// The template's format slot gets the bonus score when it is set and not "0".
	            	// Otherwise it gets the digits left after every non-digit run is stripped from
	            	// the HTML, e.g. "Earn <b>25</b> points" gives "25".
	            	if(popupSurvey.bonusScore != null && !popupSurvey.bonusScore.equals("0"))
	            		display_text = String.format(display_text, popupSurvey.bonusScore);
	            	else
	            		display_text = String.format(display_text, popupSurvey.messageHtml.replaceAll("[^0-9]+", ""));	            		            	
	            }
	            else
	            	display_text = popupSurvey.messageHtml;
	            
	            tv_title.setText(Html.fromHtml(display_text));
	        }         	
	        
			Window window = getWindow();
			// Lets touches outside the popup window reach the windows behind it.
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

			// Terminate Popup automatically after a timeout
			h = new Handler();
			// The delay is 10 * 60 * 1000 = 600000 ms; the isFinishing check avoids a second
			// finish if the popup was already closed.
			h.postDelayed(new Runnable()
			{
				public void run()
				{
					if (!isFinishing())
						finish();
				}
			}, 10 * 60 * 1000); // 10 minutes
        }
	}	
	
	public void handle_popup_ok(View v){
		// Opens the screen for this reward before the popup closes itself.
		EMComScoreMasterUtils.goToActivityWithRewardId(getApplicationContext(), popupSurvey.rewardId);
		
		// close Popup
		if (!isFinishing())
			finish();
	}
	
	@Override
	public void onBackPressed(){		
		// Prevent Popup from being closed
	}
	
	@Override
	public void onStop(){
		if (EMComScoreConstants.DEBUG)
			Log.d(TAG, "onStop " + TAG);
		// Runs on every stop, not only on finish, so sending the popup to the background also
		// posts the survey notification.
		if(showNotification)
			EMComScoreMasterUtils.startSurveyNotification(getApplicationContext(), popupSurvey);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (h != null)
			h.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
			
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {									
	}
		
	public void handle_dismiss(View v){
		// close Popup
		if (!isFinishing())
			finish();
	}

	@Override
	public EMResultReceiver getResultReceiver(){
		return null;
	}
}
