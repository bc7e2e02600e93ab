/*
 * Acts as the app's main activity on top of EMCoreFbActivity. It feeds the core the flavor's
 * profile and debug flag, plus a user name and base URL picked by the device's country code. It
 * also supplies the app's views and the OS-specific capture object. REST results come back through
 * processRestResultMethods, which chooses the next view and sends work to the service handler. The
 * user device, service handler, overview controller and OS object are all built lazily on first
 * use. onStop drops the handler and onDestroy drops the controller, so each is rebuilt when next
 * needed. On Android M and later, missing runtime permissions end this task and open
 * EMPermissionActivity.
 */
package com.miraria.cx.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.activity.EMCoreFbActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.exception.EMHandledException;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHelper;
import com.garvatec.core.util.EMActivityUtil;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMRewardDescView;
import com.garvatec.core.view.EMView;
import com.miraria.cx.EMConstantFlavor;
import com.miraria.cx.R;
import com.miraria.cx.app_specific.EMAppConfig;
import com.miraria.cx.app_specific.EMComScoreConstantFlavor;
import com.miraria.cx.app_specific.EMComScoreUserDevice;
import com.miraria.cx.controller.EMOverviewController;
import com.miraria.cx.data_util.EMComScoreMasterUtils;
import com.miraria.cx.database.EMAndroidDatabase;
import com.miraria.cx.model.EMTCustomResult;
import com.miraria.cx.os_specific.EMCaptureNougatApi7;
import com.miraria.cx.os_specific.EMCaptureOreoApi8;
import com.miraria.cx.os_specific.EMCaptureStandardOS;
import com.miraria.cx.os_specific.EMCaptureStandardOSApi4;
import com.miraria.cx.receiver.EMClearSharedPreferences;
import com.miraria.cx.receiver.EMStartAlarmTimer;
import com.miraria.cx.service.EMCaptureJobService;
import com.miraria.cx.service.EMSurveyReminder;
import com.miraria.cx.service.handler.EMClientHandler;
import com.miraria.cx.views.EMComScorePreRegisterView;
import com.miraria.cx.views.EMComScoreRootView;
import com.miraria.cx.views.EMComScoreWelcomeView;
import com.miraria.cx.views.EMEmulatorWelcomeView;
import com.google.gson.reflect.TypeToken;

public class EMComScoreActivity extends EMCoreFbActivity {

    /**
     * Cached user device, built by the first getUserDevice call. resetUserDevice sets it back to
     * null, so the next call creates a new one.
     */
    private EMComScoreUserDevice userDevice = null;
    /**
     * Reward id taken from the launching intent's popup_reward_id extra. While it is set, the next
     * sync result opens that reward's description instead of the root view, and then the id is
     * cleared.
     */
    private String randomRewardId = null;
    /**
     * Built by getServiceHandler and discarded in onStop, so every start works with a new handler.
     */
    private EMClientHandler mServiceHandler = null;
    /**
     * Read and written only through the synchronized accessors below. It decides which tag
     * onHandleRefresh sends with the sync.
     */
    private boolean isAccessibiliyEnabled;
    /**
     * Set once a popup reward has been handled after a sync. It is passed to showFormView for each
     * later get_form result and is not cleared in this class.
     */
    private boolean isPopupSurvey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create the local database on first start once permissions are granted
        if (areRuntimePermissionsEnabled() && !EMComScoreMasterUtils.doesFileExist(getDatabasePath("garvatec.db"))) {
            // Runs only when the database file is absent, so an existing database is never rebuilt
            // here.
            new EMAndroidDatabase(this).createDatabase();
        }
    }

    /**
     * Stores the IMEI under IMEI_DEBUG and sets it on the cached device. It uses the field
     * directly rather than getUserDevice, so the device must already exist.
     */
    public void configEmulator(String imei) {
        EMMasterUtil.setStringValue(this, "IMEI_DEBUG", imei);
        userDevice.setImei(imei);
    }

    @Override
    public void configCore() {
        // The profile is configured before the user name and base URL. Both of those come from the
        // same country code, so a device's country selects a matching pair.
        EMComScoreConstantFlavor constantFlavor = new EMConstantFlavor();

        String profileName = constantFlavor.getConfigProfile();
        boolean isDebug = constantFlavor.isDebug();

        configCoreProfile(profileName, isDebug);

        String userName = constantFlavor.getUserName(getUserDevice().getCountryCode());
        String baseUrl = constantFlavor.getBaseUrl(getUserDevice().getCountryCode());

        configCoreDefault(userName, baseUrl);
    }

    @Override
    public void onCreateDefaultLogic() {

    }

    @Override
    public void onCreateSyncLogic() {
        // Only a device that already has a user device id does this work. When launched from a
        // reward popup, the agent check is skipped; the reward opens after the next sync result
        // instead.
        if (!TextUtils.isEmpty(getUserDevice().getUserDeviceId())) {

            randomRewardId = getIntent().getStringExtra("popup_reward_id");

            if (TextUtils.isEmpty(randomRewardId)) {
                // Ask the meter handler to check the agent
                getServiceHandler().sendMsgToMeterHandler(6);
            }
        }
    }

    @Override
    public void onHandleRefresh() {
        // The tag sent with the sync reflects the current accessibility flag.
        if (isAccessibiliyEnabled()) {
            EMRestMethods.sync(this, "garvatec_meter_is_on");
        }
        else {
            EMRestMethods.sync(this, "garvatec_meter_is_off");
        }
    }

    @Override
    public void onHandleRegister() {

        // Airtime-mode users see their own waiting message before the register request is sent.
        if (getUserDevice().isAirtimeMode() == true) {
            showProcessingView(getResources().getString(R.string.checking_if_qualifies_at));
        }
        else {
            showProcessingView(getResources().getString(R.string.checking_if_qualifies));
        }

        httpRegisterMethod();

    }

    @Override
    public void onHandlePreRegister() {
        new EMComScorePreRegisterView(this, null).show();
    }


    @Override
    public void httpRegisterMethod() {
        EMRestMethods.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getServiceHandler().onResume();
        // Restart the periodic sync alarm for registered users
        if (EMActivityUtil.checkPlayServices(this) && areRuntimePermissionsEnabled()) {
            // The alarm restarts only for registered devices, and only after the Play Services and
            // permission checks pass. The permission check may itself finish this task and open
            // the permission screen.
            if (!TextUtils.isEmpty(getUserDevice().getUserDeviceId())) {
                EMStartAlarmTimer.restartSyncAlarmTimer(this);
            }
        }
    }

    @Override
    public void onPause() {
        // The handler is paused before the superclass here, and started before it in onStart.
        getServiceHandler().onPause();
        super.onPause();
    }

    @Override
    public void onStart() {
        getServiceHandler().onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        // The overview controller is only stopped and kept. The service handler is stopped and set
        // to null, so getServiceHandler builds a new one on the next start.
        getOverviewController().onStop();
        if (mServiceHandler != null) {
            getServiceHandler().onStop();
            mServiceHandler = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The null check avoids building a controller only to destroy it.
        if (mOverviewController != null) {
            getOverviewController().onDestroy();
            mOverviewController = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result goes to the overview controller first, whatever its request code.
        getOverviewController().onActivityResult(requestCode, resultCode, data);

        // 7745: accessibility settings result
        if (requestCode == 7745) {
            if ((new EMConstantFlavor()).isDebug())
                Log.d("EMActivity", "onActivityResult ACCESSIBILITY_RESULT requestCode(" + requestCode + ") resultCode(" + resultCode + ")");
            // After the handler processes it, this result still falls through to the superclass
            // call at the end.
            handleAccessibilityOnActivityResult();
        }
        // 3412: Google Play Services resolution result
        else if (requestCode == 3412) {
            // Cancelling the Play Services dialog shows a short toast and closes the activity. Any
            // other result simply returns without reaching super.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
                finish();
            }
            return;
        }
        // 8765: invites result
        else if (requestCode == 8765) {
            // Invite results are handled here alone and are not passed to super.
            handleInvitesResult(requestCode, resultCode, data);
            return;
        }
        // Otherwise also pass to super
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void processRestResultMethods(String restMethod, String jsonResultData) {
        try {
            // These four methods share one path. The sync data is processed first, then message 5
            // may go to the meter handler, and only after that is the view chosen for the specific
            // method.
            if (restMethod.equals("sync") || restMethod.equals("register") ||
                    restMethod.equals("redeem") || restMethod.equals("submit")) {

                EMRestResultHelper.processSyncData(this, restMethod, jsonResultData);
                if (getUserDevice().isTriggerUploadStatusTrue()) {
                    getServiceHandler().sendMsgToMeterHandler(5);
                }

                if (restMethod.equals("redeem")) {
                    showRedeemStatusView(true);
                }
                else if (restMethod.equals("submit")) {
                    showFormStatusView();
                }
                else if (restMethod.equals("register")) {
                    // A user under audit gets no registration dialog and no view change.
                    if (!getUserDevice().isUserStateUnderAudit()) {

                        // The dialog's button enables the meter and the survey booster
                        // notification. The root view is shown right away rather than after the
                        // click.
                        EMMasterUtil.reportRegistrationMeter(this, this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getServiceHandler().stepsToEnableMeterRegister();

                                /** Display enabled surveyBooster notification when registered successfully. */
                                getUserDevice().updateSurveyBoosterNotification(true, false);
                            }
                        });

                        showRootView();
                    }
                }
                else if (restMethod.equals("sync") && randomRewardId != null && !randomRewardId.isEmpty()) {
                    Bundle bundleRwdInfo = new Bundle();
                    bundleRwdInfo.putString("REWARD_ITEM_ID", randomRewardId);
                    if (userDevice.getActionItems() != null) {
                        new EMRewardDescView(this, bundleRwdInfo).show();
                    }
                    randomRewardId = null;
                    isPopupSurvey = true;
                }
                else {
                    // For other results, such as a sync without a popup reward, nothing happens
                    // while the user is under audit. Otherwise meter setup steps run if the
                    // overview is unfinished, then any available reward is offered and the root
                    // view shown.
                    if (!getUserDevice().isUserStateUnderAudit()){
                        if (!getOverviewController().isOverviewCompleted()){
                            getServiceHandler().stepsToEnableMeterRegister();
                        }

                        EMMasterUtil.showAvailableReward(this);
                        showRootView();
                    }

                }

            }
            else if (restMethod.equals("get_form")) {
                // Must show the form view after the get_form_method
                EMResultData resultData = EMRestResultHelper.getResultDataObject(this,
                        new TypeToken<EMResultData<EMTForm>>() {}.getType(), restMethod, jsonResultData);

                // resultData.data is cast to EMTForm, the type the TypeToken above asked the
                // parser to build.
                showFormView((EMTForm) resultData.data, isPopupSurvey);
            }
            else if (restMethod.equals("captcha_check")) {
                // A passed captcha check starts a fresh sync.
                EMRestMethods.sync(getActivity());
            }
            else if (restMethod.equals("completed_user_state")) {
                EMResultData resultData = EMRestResultHelper.getResultDataObject(this,
                        new TypeToken<EMResultData<EMTCustomResult>>() {}.getType(), restMethod, jsonResultData);

                // Only the exact result text "user-state: completed" clears the view stack and
                // syncs again; any other result shows the server's message. If the activity is no
                // longer valid, the result is dropped.
                String result = ((EMTCustomResult) resultData.data).result;
                String resultDetails = ((EMTCustomResult) resultData.data).message;
                if (result.equals("user-state: completed")) {
                    if (!EMMasterUtil.isValidActivity(this))
                        return;
                    // clear stack and sync again
                    viewStack.clearStack();

                    EMRestMethods.sync(getActivity());
                }
                else {
                    EMMasterUtil.showMessage(this, resultDetails);
                }
            }
            else if (restMethod.equals("request_customer_support")) {
                showGetQuickHelpStatusView();
            }
            else if (restMethod.equals("read_invites")) {
                processInvitesRestResult(jsonResultData);
            }
            else if (!EMCoreConstant.isBackgroundMethod(restMethod)) {
                showRootView();
            }
        }
        catch (EMException e) {
            String errorMsg = getString(R.string.we_have_encountered_an_error);

            // Show the exception's message in debug builds, else the prepared message, as the core
            // does, unless the user was already told or does not wait on the method
            if ((new EMConstantFlavor()).isDebug())
                showErrorView(e.getMessage());
            else if (!(e instanceof EMHandledException) && !EMCoreConstant.isBackgroundMethod(restMethod))
                showErrorView(errorMsg);
        }
    }

    private void handleAccessibilityOnActivityResult() {
        getServiceHandler().handleAccessibilityOnActivityResult();
    }

    @Override
    public void onHandleAgent() {
        // Once agent setup is complete, the user returns to the root view.
        getServiceHandler().completeMeterSetup();
        showRootView();
    }

    @Override
    public void stopAgent() {
        // Stop the meter and the survey reminder service
        getServiceHandler().stopMeter();
        Intent survey = new Intent(getApplicationContext(), EMSurveyReminder.class);
        getApplicationContext().stopService(survey);
    }

    @Override
    public EMView getMainView() {
        return new EMComScoreRootView(this, null);
    }

    @Override
    public EMView getWelcomeView() {
        // Builds that allow test engine commands start on the emulator welcome view; all others
        // start on the standard one.
        if ((new EMConstantFlavor()).allowTestEngineCommands()) {
            return new EMEmulatorWelcomeView(this, null);
        }
        else {
            return new EMComScoreWelcomeView(this, null);
        }
    }

    @Override
    public void removeSurveyNotification() {
        if ((new EMConstantFlavor()).isDebug())
            Log.d("EMActivity", "removeSurveyNotification");

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // A missing NotificationManager only skips the cancel; the reminder service is stopped
            // either way.
            notificationManager.cancel(171734);
        }

        Intent restartService = new Intent(getApplicationContext(), EMSurveyReminder.class);
        stopService(restartService);
    }

    /**
     * Both accessors lock on the activity, so a read always sees the latest write from any thread.
     */
    public synchronized boolean isAccessibiliyEnabled() {
        return isAccessibiliyEnabled;
    }

    public synchronized void setAccessibilityEnabled(boolean accessibilityEnabled) {
        this.isAccessibiliyEnabled = accessibilityEnabled;
    }


    @Override
    public EMComScoreUserDevice getUserDevice() {
        if (userDevice == null) {
            userDevice = EMComScoreUserDevice.create(this);
        }
        return userDevice;
    }

    @Override
    public boolean hasPreRegisterView() {
        return true;
    }

    @Override
    public void showNextInputOverview() {
        getOverviewController().showTutorial();
    }


    public EMClientHandler getServiceHandler() {
        if (mServiceHandler == null) {
            mServiceHandler = new EMClientHandler(this);
        }
        return mServiceHandler;
    }

    /**
     * Package-private. It is built lazily below and released in onDestroy.
     */
    EMOverviewController mOverviewController = null;
    public EMOverviewController getOverviewController() {
        if (mOverviewController == null) {
            mOverviewController = new EMOverviewController(this);
        }
        return mOverviewController;
    }

    /**
     * Reset the user data
     */
    @Override
    public void resetUserDevice() {
        // The preferences are cleared by a broadcast to EMClearSharedPreferences. The cached
        // device is then dropped, so the next getUserDevice call creates a new one.
        Intent clearPreferences = new Intent(getApplicationContext(),
                EMClearSharedPreferences.class);
        (getApplicationContext()).sendBroadcast(clearPreferences);
        userDevice = null;
    }

    @Override
    public String getRewardTypeByCountry(String name) {
        // Maps a key to a message from EMAppConfig; for example, "REDEEM_FAILED_MSG" returns
        // getRedeemStatusFailedMsg's text. REDEEM_VIEW only configures the redeem view, so it and
        // any unknown key return the empty string. A null name throws NullPointerException.
        String rewardString = "";

        if (name.equals("REDEEM_VIEW")) {
            EMAppConfig.setRedeemView(this);
        }
        else if (name.equals("REGISTER_RUNNING_MSG")) {
            rewardString = EMAppConfig.getRegisterRunningMsg(this);
        }
        else if (name.equals("REDEEM_RUNNING_MSG")) {
            rewardString = EMAppConfig.getRedeemRunningMsg(this);
        }
        else if (name.equals("REDEEM_FAILED_MSG")) {
            rewardString = EMAppConfig.getRedeemStatusFailedMsg(this);
        }
        else if (name.equals("REDEEM_NO_DETAILS_MSG")) {
            rewardString = EMAppConfig.getRedeemStatusNoDetailsMsg(this);
        }
        else if (name.equals("REDEEM_CANCELED_MSG")) {
            rewardString = EMAppConfig.getRedeemStatusCanceledMsg(this);
        }
        else if (name.equals("REDEEM_SUCCESS_MSG")) {
            rewardString = EMAppConfig.getRedeemStatusSuccessMsg(this);
        }
        else if (name.equals("REDEEM_DEFAULT_DETAILS_MSG")) {
            rewardString = EMAppConfig.getRedeemDefaultDetailsMsg(this);
        }
        else if (name.equals("CHOOSE_REDEEM_TYPE")) {
            rewardString = EMAppConfig.getRedeemType(this);
        }
        return rewardString;
    }

    @Override
    public void setRewardTypeByCountry(int i) {

    }

    @Override
    public boolean areRuntimePermissionsEnabled() {
        // On Android M and later, missing permissions end this task, open EMPermissionActivity and
        // return false. Older versions, and granted permissions, return true.
        if (EMMasterUtil.isEqualOrGreaterThanApi(Build.VERSION_CODES.M)) {
            if (!EMComScoreMasterUtils.arePermissionsGranted(this)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                }

                startActivity(new Intent(EMComScoreActivity.this, EMPermissionActivity.class));
                return false;

           }
            return true;
        }
        return true;
    }

    protected EMCaptureStandardOS mOS = null;
    @Override
    public EMCaptureStandardOS getOS() {
        // Picks the capture class once by OS version: API 26 and up gets the Oreo class, 24 and 25
        // the Nougat class, and anything older the standard one. Later calls reuse the same
        // object.
        if (mOS == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mOS = new EMCaptureOreoApi8(this);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mOS = new EMCaptureNougatApi7(this);
            }
            else {
                mOS = new EMCaptureStandardOSApi4(this);
            }
        }

        return mOS;
    }

    @Override
    public Class<?> getJobSyncClass() {
        return EMCaptureJobService.class;
    }

    @Override
    public void updateSurveyBoosterNotification(boolean shouldCreate, boolean shouldUpdate) {
        getOS().updateSurveyBoosterNotification(shouldCreate, shouldUpdate);
    }

    /**
     * Tries three sources in order and returns the first non-empty id. If all three are empty, the
     * last lookup's value is returned as it is, whether null or empty.
     */
    @Override
    public String getUserDeviceId() {
        // shared preferences
        String userId = this.getUserDevice().getUserDeviceId();
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }

        // internal storage
        userId = EMMasterUtil.getStringValue(this, "USER_DEVICE_ID");
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }

        // external storage v2
        userId = EMMasterUtil.getStringValueByAppId(this, "USER_DEVICE_ID");

        return userId;
    }

    @Override
    public String getTosUrl() {
        return "https://www.metervendor.example/meter-privacy-policy.html";
    }


    /**
     * Does the same check as areRuntimePermissionsEnabled. On M and later without permissions, it
     * finishes the task, opens the permission screen and returns false.
     */
    public boolean arePermissionsGood() {
        if (EMMasterUtil.isEqualOrGreaterThanApi(Build.VERSION_CODES.M)) {
            if (!EMComScoreMasterUtils.arePermissionsGranted(this)) {
                finishAndRemoveTask();
                startActivity(new Intent(EMComScoreActivity.this, EMPermissionActivity.class));
                return false;

            }
            return true;
        }
        return true;
    }


    /**
     * Opens the permission screen when any required runtime permission is missing.
     */
    void checkPermissions() {
        // Unlike arePermissionsGood, this reports no result back to the caller.
        if (EMMasterUtil.isEqualOrGreaterThanApi(Build.VERSION_CODES.M)) {
                if (!EMComScoreMasterUtils.arePermissionsGranted(this)) {
                finishAndRemoveTask();
                startActivity(new Intent(EMComScoreActivity.this, EMPermissionActivity.class));
            }
        }
    }

    @Override
    public EMCoreActivity getActivity() {
        // Both methods return this activity, for core code that needs it as a core activity or as
        // a plain context.
        return this;
    }

    @Override
    public Context getAndroidContext() {
            return this;
    }
}
