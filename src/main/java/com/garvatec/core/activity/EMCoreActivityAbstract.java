/*
 * Abstract base activity that joins the result receiver, REST result handler and button callbacks
 * into one type. Its two concrete methods seed stored settings only when no value is stored yet,
 * so values saved by an earlier run are never overwritten. Everything else is left abstract, so
 * subclasses supply views, the current retailer, the user device, reward lookups and the handling
 * of REST method results and errors.
 */
package com.garvatec.core.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.garvatec.config.EMConfigSettings;
import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.model.EMTRetailer;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;
import com.garvatec.core.view.EMViewStack;
import com.garvatec.core.view.form.EMFormViewController;

public abstract class EMCoreActivityAbstract extends Activity implements EMResultReceiver.Receiver, EMRestResultHandler, EMButtonInterface {

	/**
	 * Log tag shared by subclasses.
	 */
	protected static final String TAG = "EMActivity";
	

	/**
	 * The global DEBUG flag is set before anything else, so configDebug runs only when debug is
	 * requested. The profile is applied only when no current profile is stored, so later calls
	 * keep the first stored profile.
	 */
	public void configCoreProfile(String profile, boolean debug) {	
		EMCoreConstant.DEBUG = debug; 
		if (EMCoreConstant.DEBUG) {
			configDebug();
		}
		
		String s = EMMasterUtil.getKeyValue(this, "KEY_CONFIG_CURRENT_PROFILE");
		if (TextUtils.isEmpty(s)) {
			EMConfigSettings cs = new EMConfigSettings(this);
			cs.setProfileConfig(this, profile);
		}		
	}	

	/**
	 * Each key is checked and written on its own. For example, with a stored base URL and an empty
	 * username, only the username is written.
	 */
	public void configCoreDefault(String username, String base_url) {
		String s = EMMasterUtil.getKeyValue(this, "CONFIG_BASE_URL");
		if (TextUtils.isEmpty(s)) {
			EMMasterUtil.setKeyValue(this, "CONFIG_BASE_URL", base_url);
		}	

		s = EMMasterUtil.getKeyValue(this, "CONFIG_USERNAME");
		if (TextUtils.isEmpty(s)) {
			EMMasterUtil.setKeyValue(this, "CONFIG_USERNAME", username);
		}	
	}	

	// Abstract Functions
	public abstract EMView 			getMainView();	
	public abstract EMViewStack 	getViewStack();	
	public abstract EMTRetailer 	getCurrentRetailer(); 
	public abstract EMCoreUserDevice 	getUserDevice();		
	public abstract EMFormViewController getFormViewController();
	public abstract EMView getWelcomeView();
	public abstract boolean hasPreRegisterView();
	public abstract String 	getTosUrl();
	public abstract void 	configCore();
	public abstract void 	configDebug();
	public abstract void onCreateSyncLogic();
	public abstract void onCreateDefaultLogic();
	public abstract void resetUserDevice();	
	public abstract boolean areRuntimePermissionsEnabled();
	
	public abstract void showNextInputOverview();
	public abstract void showFormCompletion();
	public abstract String getTitleForReward();
	public abstract String getRewardTypeByCountry(String locale);
	public abstract void   setRewardTypeByCountry(int id);
	/**
	 * Subclass hook that may reject a result by throwing EMException; the caller decides how the
	 * failure is handled.
	 */
	public abstract void processRestResultErrorsCustom(String method, String device) throws EMException;
	protected abstract void processRestResultMethods(String method, String device) throws EMException;

	public abstract void handleSurveyBoosterNotification();
	public abstract void showRootView();
	public abstract void removeSurveyNotification(); 
	public abstract void showUpgradeReward(EMTActionItem actionItem);
	@Override
	public abstract EMResultReceiver getResultReceiver();

	@Override
	public abstract void onHandleAgent();

	public abstract void showInviteFeature();	
	public abstract void showInviteFeature(boolean useTargetedAction); 
	public abstract void stopAgent();	


}
