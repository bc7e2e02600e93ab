/*
 * Acts as the base screen controller of the app. At creation it picks one of three paths: the
 * debug config screen, the welcome flow for a device with no user id, or a sync for a registered
 * device. After that it routes REST results, back presses, menu events and user actions to views
 * held on an EMViewStack. Views are shown by building one and calling show(), and stack pops
 * decide what becomes visible next. The retailer and product the user picks are kept here and read
 * by the redeem flow. A Play Install Referrer connection is retried until a referrer string has
 * been saved.
 */
package com.garvatec.core.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Type;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.garvatec.config.EMDebugConfigView;
import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.exception.EMHandledException;
import com.garvatec.core.google_apis.EMLocationHandler;
import com.garvatec.core.google_apis.EMLocationHolder;
import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTPluginConfig;
import com.garvatec.core.model.EMTRetailer;
import com.garvatec.core.model.EMTRetailerProduct;
import com.garvatec.core.os_specific.EMCoreStandardOS;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHelper;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.service.EMCoreService;
import com.garvatec.core.util.EMAnalyticsUtil;
import com.garvatec.core.util.EMLog;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMCoreRootView;
import com.garvatec.core.view.EMErrorView;
import com.garvatec.core.view.EMFormStatusView;
import com.garvatec.core.view.EMGetQuickHelpStatusView;
import com.garvatec.core.view.EMNoThanksView;
import com.garvatec.core.view.EMRedeemStatusView;
import com.garvatec.core.view.EMRedeemView;
import com.garvatec.core.view.EMRewardDescView;
import com.garvatec.core.view.EMTOSView;
import com.garvatec.core.view.EMTVPluginStatusView;
import com.garvatec.core.view.EMUserStateView;
import com.garvatec.core.view.EMView;
import com.garvatec.core.view.EMViewStack;
import com.garvatec.core.view.EMWelcomeView;
import com.garvatec.core.view.form.EMFormViewController;
import com.garvatec.core.view.form.EMWebView;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.gson.reflect.TypeToken;

/**
 * Abstract base: subclasses must supply getOS and httpRegisterMethod. Most other hooks have empty
 * or fixed defaults here.
 */
public abstract class EMCoreActivity extends EMCoreActivityAbstract implements EMLocationHolder, EMCoreControllerInterface {

	/**
	 * Created lazily by getResultReceiver. REST results delivered through it come back to
	 * onReceiveResult.
	 */
	protected EMResultReceiver receiver = null;
	/**
	 * Set in onCreate only when runtime permissions are enabled. Of the methods here, only
	 * onCreateOptionsMenu and clearStackView check it for null.
	 */
	protected EMViewStack viewStack = null;

	/**
	 * Filled through the setters by the retailer selection UI. onHandleRedeem and onRedeemFinish
	 * check these for null before any redeem call is made.
	 */
	protected EMTRetailer			currentRetailer 		= null;
	protected EMTRetailerProduct	currentRetailerProduct  = null;

	/**
	 * Replaced by every showFormView call. Nothing here sets it back to null, so onBackPressed
	 * keeps asking the last controller about back presses.
	 */
	protected EMFormViewController formViewController = null;

	/**
	 * Created only on the first-run path, for a device with no user id. It is stopped and released
	 * in onDestroy.
	 */
	private EMLocationHandler 			mLocationHandler 			= null;

	/**
	 * Holds the open referrer connection. It is nulled after a successful fetch and in onDestroy.
	 */
	private InstallReferrerClient mReferrerClient = null;
	/**
	 * Raised when the activity is started with the INTENT_DEBUG_CONFIG action. It is consumed
	 * once, in debug builds only, by showRootViewDebugDefault.
	 */
	private boolean showConfigView = false;
	/**
	 * Set to true by onHandleMobileInfo before registration starts. Nothing in this class reads
	 * it.
	 */
	public boolean mMsgShowing = false;
	/**
	 * True from the sync started in onCreate until any REST result reaches onReceiveResultDefault,
	 * which clears it whatever the method.
	 */
	protected boolean mSyncInProgress = false;
	/**
	 * Put back to true in onPostResume, so clearing it only affects the current resume cycle.
	 */
	private boolean mShowDialogsOnResume = true; // normally, dialogs should be showed on onResume()

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup depends on this superclass check. When it is false, viewStack and the rest
		// stay unset.
		if (areRuntimePermissionsEnabled()) {
			onCreateDefaultLogic();
			configCore();
			viewStack = new EMViewStack(this);
			// Launch paths: the debug action shows the config screen, no device id means first
			// run, and anything else means a registered user who needs a sync.
			String action = getIntent().getAction();
			if (action != null && action.equals("INTENT_DEBUG_CONFIG")) {
				showConfigView = true;
				showRootView();
			} else if (TextUtils.isEmpty(getUserDevice().getUserDeviceId())) {
				// First run: report the install, start location via Google APIs, then show the
				// root view. For an unregistered device that resolves to the welcome view.
				EMAnalyticsUtil.reportInstallTapjoy(this);
				mLocationHandler = new EMLocationHandler();
				mLocationHandler.createGoogleApi(this);
				showRootView();
			}
			else {
				// Registered device: nothing is shown yet. The sync result arrives later through
				// onReceiveResult, which drives the next view.
				onCreateSyncLogic();
				EMRestMethods.sync(this);
				mSyncInProgress =  true;
			}
			// Install Referrer Api
			if (TextUtils.isEmpty(EMMasterUtil.getReferrerGooglePlayApi(this))) {
				// Call Google Play Install Referrer 	
				setupInstallReferrer();
			}
		}

	}

	@Override
	public void configDebug() {
		EMCoreStandardOS os = getOS();
		os.setupDebugNotification();
	}

	@Override 
	protected void onResume() {
		super.onResume();
	}

	@Override 
	protected void onPostResume() {
		super.onPostResume();
		// Runs after onResume, so dialogs shown during onResume still see any value a caller set
		// before the resume.
		resetShowDialogsOnResumeFlag();
	}

	@Override 
	protected void onPause() {
		// Persists device state each time the activity leaves the foreground, so edits such as the
		// email or phone number survive process death.
		if(getUserDevice() != null){
			getUserDevice().store();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Releases the location and referrer clients so no callbacks reach a destroyed activity.
		if (mLocationHandler != null) {
			mLocationHandler.stopLocationUpdates();
			mLocationHandler = null;
		}

		if (mReferrerClient != null) {
			mReferrerClient.endConnection();
			mReferrerClient = null;
		}

		super.onDestroy();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public final void onBackPressed() {
		// Check if we have exit panel
		boolean isPanelExit = false;
		if (formViewController != null) {
			// True when the form's web survey consumed the back press itself. In that case the
			// stack is left untouched.
			isPanelExit = formViewController.handleWebSurveyExit();
		}

		// if we did not processed
		if (viewStack.getCurrentView() == null || !viewStack.getCurrentView().skipOnBackButton()) {
			if (!isPanelExit) {
				// pop the current view out to get previous one...
				EMView currentView = viewStack.popToBack();

				if (currentView == null) {
					// no more views in the stack to we finish 
					finish();
				} else {

					// if this is form
					if (formViewController != null) {
						// While a form controller exists, it gets first say. The previous view is
						// only re-shown if the controller did not handle the press.
						if (!formViewController.handledBackButton()) {

							if (currentView == null) {
								currentView = viewStack.popToRoot();
							}
							if (currentView != null) {
								currentView.show();
							}

						}
					} else {
						if (currentView == null) {
							currentView = viewStack.getCurrentView();
						}
						if (currentView != null) {
							currentView.show();
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Before the stack exists, or with no current view, no menu is shown. Otherwise the
		// visible view builds its own menu.
		if (viewStack == null) {
			return false;
		}

		EMView currentView = viewStack.getCurrentView();

		if (currentView != null) {
			return currentView.setMenu(menu, getMenuInflater());
		} else {
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// With no current view the root view is shown, but the local stays null. The call then
		// only returns true.
		EMView currentView = viewStack.getCurrentView();
		if (currentView == null) {
			showRootView();
		}
		if (currentView != null) {
			// When the view does not handle the selection itself, it is shown again so it redraws.
			if (currentView.handleMenuSelect()) {

			} else {
				currentView.show();	
			}
		}
		return true;
	}

	@Override
	public EMResultReceiver getResultReceiver() {
		// The Handler binds to the looper of the first caller's thread, normally the main thread,
		// which is where results are then delivered.
		if (receiver == null) {
			receiver = new EMResultReceiver(new Handler(), this);
		}
		return receiver;
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		onReceiveResultDefault(resultCode, resultData);
	}

	/**
	 * Expects the RESULT payload and the METHOD name under fixed keys. Failed results, as judged
	 * by EMRestResultHelper, get no further handling here.
	 */
	protected void onReceiveResultDefault(int resultCode, Bundle resultData) {
		String method = resultData.getString("METHOD");
		String response = resultData.getString("RESULT");

		mSyncInProgress = false;

		if (EMRestResultHelper.isRestResultSuccess(this, resultCode, method)) {

			try {

				// Order matters: error parsing may throw before the per-method handlers run, and
				// the user-state check runs last so it can replace whatever view a handler showed.
				processRestResultErrors(method, response);
				processRestResultMethods(method, response);
				processUserStateDefault();

			} catch (EMException e) {

				// A handled exception means the error was already dealt with, so no error view is
				// shown.
				if (e instanceof EMHandledException) {
					return;
				}
				// Failures of background methods stay silent. Only foreground calls replace the
				// screen with the generic error view.
				if (!EMCoreConstant.isBackgroundMethod(method)) {
					showErrorView(getResources().getString(R.string.we_have_encountered_an_error));
				}
			}
		}

	}

	private void processRestResultErrors(String method, String response) throws EMException {
		// The payload is parsed with an Object body only so getResultDataObject can detect an
		// error result and throw. The parsed value itself is dropped.
		Type returnType = new TypeToken<EMResultData<Object>>(){}.getType();
		EMRestResultHelper.getResultDataObject(this, returnType, method, response);
	}

	@Override
	public void processRestResultErrorsCustom(String method, String response) throws EMException {
		// A null response throws a handled exception, so onReceiveResultDefault returns quietly
		// without an error view.
		if (response == null) {
			throw new EMHandledException("message = null");
		}
	}

	//-------------------------------------------------------
	// Namespace: Views
	//-------------------------------------------------------
	@Override
	public void showRootView() {
		// The normal root view is shown first, then the debug notification and the one-shot debug
		// config run on top of it.
		showRootViewDefault();
		showRootViewDebugDefault();
	}

	public void showRewardTab() {
		// The cast requires that the stack root, and any getMainView override, is an
		// EMCoreRootView.
		EMCoreRootView rootView = viewStack.popToRoot();
		if (rootView == null) {
			rootView = (EMCoreRootView) getMainView();
		}
		rootView.show();
		rootView.showRewardsView();
	}

	protected final void showRootViewDefault() {
		if (EMCoreConstant.DEBUG) Log.v("EMActivity", "showRootViewDefault");
		EMView view = viewStack.popToRoot();
		// A device without a user id always gets the welcome view, even if the stack still holds a
		// root view.
		if (TextUtils.isEmpty(getUserDevice().getUserDeviceId())) {
			view = getWelcomeView();
		} else {
			if (view == null) {
				view = getMainView();
			}
		}
		view.show();
	}

	/**
	 * In debug builds the debug notification is set up on every root view display. The config
	 * screen appears once, after which showConfigView is cleared.
	 */
	public final void showRootViewDebugDefault() {
		if (EMCoreConstant.DEBUG) {
			EMCoreStandardOS os = getOS();
			os.setupDebugNotification();
		}

		if (showConfigView) {
			if (EMCoreConstant.DEBUG) {
				EMDebugConfigView.setupDebugMode(this);
				showConfigView = false;
			}
		}
	}


	@Override
	public EMView getMainView() {
		return new EMCoreRootView(this, null);
	}

	@Override
	public EMView getWelcomeView() {
		return new EMWelcomeView(this, null);
	}

	public void showProcessingView(String message) {
		// Action bar problems, such as there being none, are only logged, so the processing screen
		// still appears.
		try {			
			ActionBar actionBar = getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} catch (Exception e) {
			EMLog.e(e);
		}
		invalidateOptionsMenu();
		
		// Replaces the whole content view, not a stack view. Finding the message view therefore
		// relies on the layout just set.
		setContentView(R.layout.processing_layout);

		TextView tv = (TextView) findViewById(R.id.please_wait_msg);
		if (tv != null) {
			tv.setText(message);
		}
	}

	public void showRedeemStatusView(boolean success) {
		showRedeemStatusView(success, null);
	}

	public void showRedeemStatusView(boolean success, String statusTypeName) {
		// Clears the stack down to its root before the status view is pushed on top. The SUCCESS
		// and optional STATUS_TYPE_NAME arguments tell that view what to display.
		EMView view = viewStack.popToRoot();
		if (view == null) {
			view = getMainView();
		}
		Bundle args = new Bundle();
		args.putBoolean("SUCCESS", success);
		if (statusTypeName != null) {
			args.putString("STATUS_TYPE_NAME", statusTypeName);
		}
		new EMRedeemStatusView(this, args).show();
	}

	protected void showGetQuickHelpStatusView() {

		// Returns the stack to its root so the help status view sits directly above it.
		EMView view = viewStack.popToRoot();
		if (view == null) {
			view = getMainView();
		}
		new EMGetQuickHelpStatusView(this, null).show();
	}

	protected void showFormStatusView() {
		// Returns the stack to its root before the form status view is shown.
		viewStack.popToRoot();
		new EMFormStatusView(this, null).show();
	}

	//-------------------------------------------------------
	// Namespace: Forms
	//-------------------------------------------------------
	public void showFormView(EMTForm form) {
		showFormView(form, false, false);
	}

	public void showFormView(EMTForm form, boolean isPopupSurvey) {
		showFormView(form, isPopupSurvey, false);
	}

	public void showFormView(EMTForm form, boolean isPopupSurvey, boolean isPreRegisterSurvey) {
		// Any failure while building or showing the form falls back to the root view with an
		// "unable to show form" message.
		try {
			formViewController = new EMFormViewController(this, form);
			formViewController.setIsPopupSurvey(isPopupSurvey);
			formViewController.setIsPreRegisterSurvey(isPreRegisterSurvey);
			formViewController.showView();
		} catch (Exception e) {
			showRootViewDefault();
			EMMasterUtil.showMessage(EMCoreActivity.this, EMCoreActivity.this.getResources().getString(R.string.unable_to_show_form));
		}
	}

	@Override
	public EMFormViewController getFormViewController() {
		return formViewController;
	}

	public void showErrorView(String error) {
		// Before registration there is no error screen: the root view, which is the welcome view
		// then, is shown with a toast.
		if (TextUtils.isEmpty(getUserDevice().getUserDeviceId())) {
			showRootView();
			EMMasterUtil.showMessage(this, error);
		} else {
			// Clearing first makes the error view the only entry on the stack.
			viewStack.clearStack();
			new EMErrorView(this, null, error).show();
		}
	}

	public void showUserStateView() {
		// The user-state view replaces the whole stack.
		viewStack.clearStack();
		new EMUserStateView(this, null).show();
	}

	public void submitForm(EMTForm inForm) {
		// Returns the stack to its root before submitting, so the submit result is handled with
		// the root beneath.
		viewStack.popToRoot();
		EMRestMethods.submit(this, inForm);
	}

	public void showPlugin(String action, String packagename, String invitePluginName, String upgradeMsg, String rewardName, String rewardValue) {
		// Plugin config state decides the flow. INVITE_STATE_UPGRADE adds the minimum version and
		// message extras, INVITE_STATE_DISABLE shows its message and stops, and any other state
		// launches normally.
		EMTPluginConfig pluginConfig = getUserDevice().getPluginConfig();

		Intent intent = new Intent();
		if (pluginConfig != null && !TextUtils.isEmpty(pluginConfig.state)) {
			if (pluginConfig.state.equals("INVITE_STATE_UPGRADE")) {
				if (!TextUtils.isEmpty(pluginConfig.minVersionCode)) {
					intent.putExtra("KEY_INVITE_MIN_VERSIONCODE", pluginConfig.minVersionCode);
				}
				if (!TextUtils.isEmpty(pluginConfig.messageHtml)) {
					intent.putExtra("KEY_INVITE_MSG", pluginConfig.messageHtml);
				}
			} else if (pluginConfig.state.equals("INVITE_STATE_DISABLE")) {
				EMMasterUtil.showMessage(this, pluginConfig.messageHtml);
				return;
			}
		}
		intent.putExtra("CONFIG_USERNAME", EMMasterUtil.getKeyValue(this,"CONFIG_USERNAME"));		
		intent.putExtra("CONFIG_BASE_URL", EMMasterUtil.getKeyValue(this,"CONFIG_BASE_URL"));		
		intent.putExtra("KEY_PACKAGE_NAME", getPackageName());
		intent.putExtra("KEY_TOKEN", getUserDevice().getToken());
		intent.putExtra("KEY_USERID", getUserDevice().getUserDeviceId());
		intent.putExtra("KEY_INVITE_REWARD_AMOUNT", getUserDevice().getInviteRewardAmount());
		intent.putExtra("KEY_INVITE_REWARD_AVAILABLE", getUserDevice().isInviteAvailable());
		intent.putExtra("KEY_REWARD_NAME", rewardName);
		intent.putExtra("KEY_REWARD_VALUE", rewardValue);
		intent.putExtra("KEY_ACR_CUSTOM_USER_IS_ELIGIBLE", true);
		intent.setAction(action);
		// The launch is pinned to a package only when one is given. An empty packagename leaves
		// the action open to any matching activity.
		if (!TextUtils.isEmpty(packagename)) {
			intent.setPackage(packagename);
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			// No activity for the action means the plugin is missing, so an install prompt is
			// shown in its place.
			showPluginInstall(packagename,
					getResources().getString(R.string.install_plugin_google_play, invitePluginName, upgradeMsg),
					getResources().getString(R.string.install_plugin));
		}		
	}

	public boolean showRewardPage(String action, String rewardName, String rewardValue) {
		// Mirrors showPlugin but reports the outcome. It returns false when the plugin is disabled
		// or no activity matches, and KEY_SHOW_REWARD_DESC asks the plugin to open its reward
		// description.
		EMTPluginConfig pluginConfig = getUserDevice().getPluginConfig();

		Intent intent = new Intent();
		if (pluginConfig != null && !TextUtils.isEmpty(pluginConfig.state)) {
			if (pluginConfig.state.equals("INVITE_STATE_UPGRADE")) {
				if (!TextUtils.isEmpty(pluginConfig.minVersionCode)) {
					intent.putExtra("KEY_INVITE_MIN_VERSIONCODE", pluginConfig.minVersionCode);
				}
				if (!TextUtils.isEmpty(pluginConfig.messageHtml)) {
					intent.putExtra("KEY_INVITE_MSG", pluginConfig.messageHtml);
				}
			} else if (pluginConfig.state.equals("INVITE_STATE_DISABLE")) {
				EMMasterUtil.showMessage(this, pluginConfig.messageHtml);
				return false;
			}
		}
		intent.putExtra("CONFIG_USERNAME", EMMasterUtil.getKeyValue(this,"CONFIG_USERNAME"));		
		intent.putExtra("CONFIG_BASE_URL", EMMasterUtil.getKeyValue(this,"CONFIG_BASE_URL"));		

		intent.putExtra("KEY_PACKAGE_NAME", getPackageName());
		intent.putExtra("KEY_TOKEN", getUserDevice().getToken());
		intent.putExtra("KEY_USERID", getUserDevice().getUserDeviceId());
		intent.putExtra("KEY_INVITE_REWARD_AMOUNT", getUserDevice().getInviteRewardAmount());
		intent.putExtra("KEY_INVITE_REWARD_AVAILABLE", getUserDevice().isInviteAvailable());
		intent.putExtra("KEY_SHOW_REWARD_DESC", true);

		intent.putExtra("KEY_REWARD_NAME", rewardName);
		intent.putExtra("KEY_REWARD_VALUE", rewardValue);
		intent.putExtra("KEY_ACR_CUSTOM_USER_IS_ELIGIBLE", true);
		intent.setAction(action);		
		// the token goes only to the plugin whose package is the action, as showPlugin is called
		intent.setPackage(action);
		try {
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException anfe) {
			return false;
		}		

	}

	protected void showPluginInstall(String pkgname, String pluginMessage, String invitePluginName) {
		// Skipped while finishing, because building a dialog on a finishing activity can fail to
		// attach a window.
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(EMCoreActivity.this)
		.setTitle(getResources().getString(R.string.meter_message))
		.setMessage(pluginMessage)
		.setNegativeButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		})
		.setPositiveButton(invitePluginName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				// The positive button opens the store listing for the package the caller passed
				// in.
				EMMasterUtil.showAppInGooglePlay(EMCoreActivity.this, pkgname);

			}
		})
		.show();

	}

	protected void showInstallInviteFeature(String pluginMessage, String invitePluginName) {
		// Same dialog as showPluginInstall, but the positive button always opens one fixed
		// package.
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(EMCoreActivity.this)
		.setTitle(getResources().getString(R.string.meter_message))
		.setMessage(pluginMessage)
		.setNegativeButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		})
		.setPositiveButton(invitePluginName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				EMMasterUtil.showAppInGooglePlay(EMCoreActivity.this, "com.lannelix.invites");

			}
		})
		.show();

	}


	@Override
	public abstract EMCoreStandardOS getOS();

	public void showReward(String rewardItemId) {
		// Does nothing while finishing or when no reward item id is given.
		if (!isFinishing() && !TextUtils.isEmpty(rewardItemId)) {
			Bundle args = new Bundle();
			args.putString("REWARD_ITEM_ID", rewardItemId);
			new EMRewardDescView(this, args).show();
		}
	}

	@Override
	public void onHandleRegister() {		
		// Reads the TOS checkbox from the layout that is currently set. Registration starts only
		// when it is ticked, after the processing screen is put up.
		if (((CheckBox) findViewById(R.id.tos)).isChecked()) {
			EMCoreActivity.this.showProcessingView(getString(R.string.checking_if_qualifies));
			httpRegisterMethod();
		} else {
			EMMasterUtil.showMessage(EMCoreActivity.this, getResources().getString(R.string.please_accept_tos));
		}
	}


	public abstract void httpRegisterMethod();


	@Override
	public void onHandlePreRegister() {


	}

	@Override
	public void onHandleDecline() {
		new EMNoThanksView(this, null, this).show();
	}

	@Override
	public void onHandleExit() {
		if (!isFinishing()) {
			EMCoreActivity.this.finish();
		}
	}

	@Override
	public void onHandleEnterEmail(String email, String phoneNumber) {
		// Always redeems the first product of the current retailer, not currentRetailerProduct. In
		// airtime mode the phone number is sent as well.
		getUserDevice().setEmail(email);
		if (getUserDevice().isAirtimeMode()){
			EMRestMethods.redeem(this, getCurrentRetailer().retailerProducts.get(0).retailerProductId, email, phoneNumber);
		} else {
			EMRestMethods.redeem(this, getCurrentRetailer().retailerProducts.get(0).retailerProductId, email);
		}
	}

	@Override
	public void onHandleTos() {
		// Opens the TOS page in an in-app web view. Subclasses can change the page through
		// getTosUrl.
		new EMWebView(this, getTosUrl()).show();
	}

	@Override
	public String getTosUrl() {
		return "https://www.company.example/tos-privacy-policy.html";
	}

	@Override
	public void onHandleTosXml() {
		// The stack is cleared and the root view shown before the TOS view, so back from it lands
		// on the root.
		clearStackView(true);
		new EMTOSView(this, null).show();
	}

	@Override
	public void onHandleRefresh() {
		EMRestMethods.sync(this);
	}

	@Override
	public void onHandleRedeem() {
		// Check if retailer selected
		if (currentRetailer == null) {
			// This condition should never happen but adding here just in case of code breaks
			if (getUserDevice().isAirtimeMode()) {
				EMMasterUtil.showMessage(this, getResources().getString(R.string.please_choose_before_continuing_at));				
			} else {
				EMMasterUtil.showMessage(this, getResources().getString(R.string.please_choose_before_continuing));
			}
		} else if (currentRetailerProduct == null) {
			if (getUserDevice().isAirtimeMode()) {
				EMMasterUtil.showMessage(this, getResources().getString(R.string.please_choose_the_amount_before_continuing_at));
			} else {
				EMMasterUtil.showMessage(this, getResources().getString(R.string.please_choose_the_amount_before_continuing));
			}
		} else {
			EMRedeemView redeemView = new EMRedeemView(this, this, null);
			redeemView.show();			
		}

	}

	@Override
	public void onRedeemFinish() {
		boolean isPln = false;
		// PLN is detected by an exact match on the retailer name string.
		isPln =(getCurrentRetailer().retailerName.equals("PLN Prepaid Electricity Voucher") ? true : false);

		TextView emailView = (TextView) findViewById(R.id.email);
		if (emailView == null) {
			EMMasterUtil.showMessage(this, getResources().getString(R.string.we_have_encountered_an_error));
			return;
		}
		String email = emailView.getText().toString();
		// The email is stored on the device before it is validated, so even a rejected address is
		// kept.
		getUserDevice().setEmail(email);

		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			EMMasterUtil.showMessage(EMCoreActivity.this, getResources().getString(R.string.invalid_email));
			return;
		}

		if (currentRetailerProduct == null || currentRetailer == null) {
			// This condition should never happen but adding here just in case of code breaks
			if (getUserDevice().isAirtimeMode()) {
				EMMasterUtil.showMessage(this, getResources().getString(R.string.please_go_back_and_choose_at));				
			} else {
				EMMasterUtil.showMessage(this, getResources().getString(R.string.please_go_back_and_choose));
			}
			return;
		}

		// PLN path: redeemPln is called only when the meter number, the mobile number and
		// areRedeemChecksDone all pass. This branch always returns.
		if (isPln) {
			String plnNumber = ((EditText) findViewById(R.id.pln)).getText().toString();
			String mobileNumber = ((EditText)findViewById(R.id.phone_number)).getText().toString();

			if (EMMasterUtil.isValidPlnNumber(this, plnNumber)) {
				if (EMMasterUtil.isValidPhoneNumber(this, mobileNumber, null, null) && areRedeemChecksDone()) {
					EMRestMethods.redeemPln(this, currentRetailerProduct.retailerProductId, email, plnNumber, mobileNumber);
					return;
				}
			}
			return;
		}

		//has number
		if (getUserDevice().getRewardModeInt()  == 2) {
			TextView phoneView = (TextView) findViewById(R.id.phone_number);
			String number = phoneView.getText().toString();

			if (EMMasterUtil.isValidPhoneNumber(this, number, getCurrentRetailer().callingCode, getUserDevice().getCountryCode()) && areRedeemChecksDone()) {
				EMRestMethods.redeem(this, currentRetailerProduct.retailerProductId, email, number);
			}
		}else{
			if (areRedeemChecksDone()) {
				EMRestMethods.redeem(this, currentRetailerProduct.retailerProductId, email);
			}
		}
	}

	@Override
	public void onHandleSupportRequest(String subject, String message) {
		EMRestMethods.requestCustomerSupport(this, subject, message);
	}

	@Override
	public void onHandleMobileInfo(String number) {
		// Saves the number, then registers again with it.
		getUserDevice().setPhoneNumber(number);
		mMsgShowing=true;
		httpRegisterMethod();

	}

	//-------------------------------------------------------
	// Namespace: Getters
	//-------------------------------------------------------
	@Override
	public EMTRetailer getCurrentRetailer() {
		return currentRetailer;
	}

	public EMTRetailerProduct getCurrentRetailerProduct() {
		return currentRetailerProduct;
	}

	@Override
	public EMViewStack getViewStack() {
		return viewStack;
	}

	//-------------------------------------------------------
	// Namespace: EMLocationHolder
	//-------------------------------------------------------
	@Override
	public EMLocationHandler getLocationHandler() {
		return mLocationHandler;
	}

	public void setCurrentRetailer(EMTRetailer retailer) {
		currentRetailer = retailer;
	}

	public void setCurrentRetailerProduct(EMTRetailerProduct prod) {
		currentRetailerProduct = prod;
	}

	public void processUserStateDefault() {
		// A user state that needs its own view wins over any view shown by the result handlers
		// that ran before.
		if (getUserDevice().isUserStateUniqueView()) {
			showUserStateView();
			return;
		}
	};

	public void showTVPluginRewardDesc(String rewardDescription, String amountInCurrency, Bundle data) {
		// Drops the previous screen so back from the status view skips it.
		getViewStack().popToBack(); // throw previous screen out of stack
		new EMTVPluginStatusView(this, rewardDescription, amountInCurrency, data).show();
	}

	public void cleanUpWebView() {
		// Only acts once a form has been shown.
		if (formViewController != null) {
			formViewController.clearWebview();
		}
	}

	public boolean hasDisclosures() {		
		return true;
	}


	/**
	 * Defaults for controller hooks: these do nothing or return fixed values, so every feature
	 * they gate is off unless a subclass changes it.
	 */
	@Override
	public void removeSurveyNotification() {		
	}


	@Override
	public void handleSurveyBoosterNotification() {
	}

	@Override
	public boolean hasPreRegisterView() {
		return false;
	}

	public boolean performCustomNotificationAction() {
		return false;
	}

	@Override
	public void setRewardTypeByCountry(int country) {		
	}

	@Override
	public void showFormCompletion() {
	}

	@Override
	public EMCoreService getService() {
		return null;
	}

	@Override
	public String getTitleForReward() {
		return "";
	}

	@Override
	public void onCreateDefaultLogic() {

	}

	@Override
	public void onCreateSyncLogic() {

	}


	@Override
	public void showUpgradeReward(EMTActionItem item) {
		String message = getResources().getString(R.string.upgrade_required_for_reward, item.amountInCurrency);
		// The item's long text is preferred, and the formatted amount message is used only when it
		// is empty.
		EMMasterUtil.showUpgradeOption(this, 
				(!TextUtils.isEmpty(item.longText))  ?  item.longText : 
					message, getResources().getString(R.string.upgrade));
	}

	public void clearStackView(boolean showRootView) {
		// Safe before onCreate set up the stack. Passing showRootView as true redraws the root
		// view after clearing.
		if (viewStack == null) {
			return;
		}
		viewStack.clearStack();
		if (showRootView) {
			showRootView();
		}
	}

	private void setupInstallReferrer() {
		EMLog.d("EMInstallReferrer: start");
		// A new call drops any open connection first, so only one client is ever held.
		if (mReferrerClient != null) {
			mReferrerClient.endConnection();
		}
		mReferrerClient = InstallReferrerClient.newBuilder(this).build();
		mReferrerClient.startConnection(new InstallReferrerStateListener() {

			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				EMLog.d("EMInstallReferrer: onInstallReferrerSetupFinished responseCode - " + responseCode);
				// Only OK is handled. Other response codes leave the client connected, and nothing
				// is saved.
				switch (responseCode) {
				case InstallReferrerClient.InstallReferrerResponse.OK:

					ReferrerDetails response = null;
					try {
						response = mReferrerClient.getInstallReferrer();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// The referrer is tracked and saved before the connection ends. Saving it
					// stops onCreate and the disconnect retry from starting again.
					if (response != null) {
						final String referrerUrl = response.getInstallReferrer();
						trackInstallReferrer(referrerUrl);
						EMMasterUtil.saveReferrerGooglePlayApi(EMCoreActivity.this, referrerUrl);
						// end the connection after successful referrerUrl fetch
						if (mReferrerClient != null) {
							mReferrerClient.endConnection();
							mReferrerClient = null;
						}
					}
					break;
				}
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {
				EMLog.d("EMInstallReferrer: onInstallReferrerServiceDisconnected responseCode ");
				// Retries only while the activity is valid and no referrer has been saved yet.
				if (!EMMasterUtil.isValidActivity(EMCoreActivity.this)) {
					return;
				}
				if (TextUtils.isEmpty(EMMasterUtil.getReferrerGooglePlayApi(EMCoreActivity.this))) {
					setupInstallReferrer();
				}
			}
		});
	}

	private void trackInstallReferrer(final String referrerUrl) {
		// Create a fake install receiver
		Handler h = new Handler(getMainLooper());
		// Runs on the main looper and feeds the referrer to the analytics receiver as if the
		// install broadcast had arrived.
		h.post(new Runnable() {
			@Override
			public void run() {
				CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
				Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
				intent.putExtra("referrer", referrerUrl);
				receiver.onReceive(getApplicationContext(), intent);
			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		// Forwards the result to the visible view, if there is one.
		if (getViewStack() != null &&  getViewStack().getCurrentView() != null) {
			getViewStack().getCurrentView().handleOnActivityResult(requestCode, resultCode, intent);
		}
	}

	public boolean getShowDialogsOnResume() {
		return mShowDialogsOnResume;
	}

	public void setShowDialogsOnResume(boolean isNotShowingDlogs) {
		// The argument is stored as given; true allows dialogs on resume.
		mShowDialogsOnResume = isNotShowingDlogs;
	}

	public void resetShowDialogsOnResumeFlag(){   
		mShowDialogsOnResume = true;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the permission result to the visible view, if there is one.
		if (getViewStack() != null && getViewStack().getCurrentView() != null) {
			getViewStack().getCurrentView().onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public boolean areRedeemChecksDone() {
		// Hook that gates every redeem call in onRedeemFinish; returning false blocks the redeem.
		// It always passes here.
		return true;
	}
}
