/*
 * Turns raw REST responses into parsed results or user-facing feedback on an EMCoreActivity.
 * getResultDataObject parses JSON with Gson into an EMResultData; a parse failure or a result of 0
 * is reported to the user and then thrown, so callers only continue with a successful object. On
 * result 0, handleResultError picks a view or message first by the action name and then by the
 * server's message code. The status helpers show a processing view while a call runs and an error
 * view when it fails, staying silent for background actions or an invalid activity.
 */
package com.garvatec.core.rest;

import android.text.TextUtils;
import android.util.Log;

import com.garvatec.constants.EMConstantMethods;
import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.activity.EMCoreFbActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.exception.EMHandledException;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTSyncData;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMRewardDescView;
import com.garvatec.core.view.EMView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class EMRestResultHelper {

    private static final String TAG = "EMRestResultHelper";

    /**
     * Maps a call status to whether the response can be processed: 1 shows the running message and
     * 3 the failure message, both returning false; any other code, for example 2, returns true.
     */
    public static boolean isRestResultSuccess(EMCoreActivity activity, int statusCode, String action){
        if(statusCode == 1){
            showRunningMessage(activity,action);
            return false;
        }else if (statusCode == 3) {
            showFailMessage(activity,action);
            return false;
        }else{
            return true;
        }
    }

    /**
     * Parses the response as EMResultData<EMTSyncData> and hands its data to the user device;
     * errors from getResultDataObject propagate unchanged.
     */
    public static void processSyncData(EMCoreActivity activity,String action, String responseData) throws EMException {
        java.lang.reflect.Type resultSyncDataType = new TypeToken<EMResultData<EMTSyncData>>(){}.getType();

        EMResultData<EMTSyncData> resultSyncData = getResultDataObject(activity, resultSyncDataType,action, responseData);

        try {
            if (EMCoreConstant.DEBUG) {
                Log.v(action, "resultSyncData: "+ resultSyncData.data.toString());
            }
            activity.getUserDevice().processSyncData(resultSyncData.data);
        }catch (NullPointerException e){
            throw new EMException("Null in processSyncData");
        }

    }

    /**
     * Throws on every failure path, so a returned object is non-null with a result other than 0.
     * Gson errors show a generic message first; a null parse result throws without any UI.
     */
    public static <T> EMResultData<T> getResultDataObject(EMCoreActivity coreActivity, Type resultdataType,
                                                          String action,String jsonString) throws EMException{
        EMResultData<T> resultData;

        Gson gson = new Gson();
        try {
            resultData = gson.fromJson(jsonString, resultdataType);
        } catch (JsonSyntaxException je) {
            handleGsonError(coreActivity, action);
            throw new EMException("Result JsonSyntax Gson Failed");
        } catch (JsonParseException je1){
            handleGsonError(coreActivity, action);
            throw new EMException("Result JsonParse Gson Failed");
        }

        if (resultData == null) {
            throw new EMException("Result Failed resultData = null");
        } else if (resultData.result == 0) {
            // When customMessage is "true" in any letter case or "1" and a message is present, the
            // server's own text is shown as is; for example customMessage "TRUE" with message "Try
            // later" shows "Try later" over the root view.
            if((!TextUtils.isEmpty(resultData.customMessage) &&
                    (resultData.customMessage.toLowerCase().equals("true") || resultData.customMessage.equals("1")))&&
                    !(TextUtils.isEmpty(resultData.message))){
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, resultData.message);
                throw new EMHandledException("resultData.customMessage");
            }else {
                // The activity's custom hook runs first, then the shared mapping of action and
                // message code to UI.
                coreActivity.processRestResultErrorsCustom(action, resultData.message);
                handleResultError(coreActivity, action, resultData.message, jsonString);
                throw new EMHandledException("resultData.result == 0");
            }
        }

        return resultData;
    }

    /**
     * Quiet variant with no UI: a syntax error or a result of 0 yields null. Only
     * JsonSyntaxException is caught here, so other Gson parse exceptions reach the caller.
     */
    public static <T> EMResultData<T> getResultDataObject(Type resultdataType,String jsonString){
        EMResultData<T> resultData = null;

        Gson gson = new Gson();
        try {
            resultData = gson.fromJson(jsonString, resultdataType);
        } catch (JsonSyntaxException je) {
            //do nothing
        }

        if (resultData != null && resultData.result == 0) {
            resultData = null;
        }
        return resultData;
    }

    /**
     * Nothing is shown once the activity is no longer valid. Actions "get_form", "submit",
     * "redeem", "register" and "sync" each map known codes to a string resource or view and
     * otherwise fall back to the generic error; any other action shows an error view only when it
     * is not a background method.
     */
    private static void handleResultError(EMCoreActivity coreActivity,String action,
            String resultMessage, String jsonString) throws EMException {
        if (EMCoreConstant.DEBUG) {
            Log.v(action, "handleResultError");
        }

        if (!EMMasterUtil.isValidActivity(coreActivity)) {
            return;
        }

        String errtext = coreActivity.getResources().getString(R.string.we_have_encountered_an_error);
        if (action.equals("get_form")) {
            // Clears the stored Facebook user id and reopens the login view, passing the reward id
            // when the current view is a reward description; activities that are not
            // EMCoreFbActivity show nothing for this code.
            if (resultMessage.equals("FORM_FACEBOOK_REQUIRED")) {
                if (coreActivity instanceof EMCoreFbActivity) {
                    coreActivity.getUserDevice().setFacebookUserId(null);

                    String rewardId = null;
                    EMView currentView = coreActivity.getViewStack().getCurrentView();
                    if (currentView instanceof EMRewardDescView) {
                        rewardId = ((EMRewardDescView) currentView).getRewardId();
                    }

                    ((EMCoreFbActivity) coreActivity).showFacebookLoginView(rewardId);
                }
            } else if (resultMessage.equals("FORM_REQUIRES_18_AND_OVER")) {
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, coreActivity.getResources().getString(R.string.age_requirement_not_met));
            } else if (resultMessage.equals("INELIGIBLE_FOR_REWARD")) {
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, coreActivity.getResources().getString(R.string.did_you_already_complete_reward));
            } else {
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, errtext);
            }
        } else if (action.equals("submit")) {

            if (resultMessage.equals("FORM_SUBMIT_ERROR")) {
                // The error response carries the form, so the same JSON is parsed again with
                // EMTForm as the data type and the form is shown again.
                Type resultDataType = new TypeToken<EMResultData<EMTForm>>() {
                }.getType();
                EMResultData<EMTForm> resultData = new Gson().fromJson(jsonString, resultDataType);
                EMTForm form = resultData.data;
                coreActivity.showFormView(form);
            } else if (resultMessage.equals("FORM_AGE_MISMATCH")) {
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, coreActivity.getResources().getString(R.string.form_age_mismatch));
            } else if (resultMessage.equals("FORM_INVALID_DATE")) {
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, coreActivity.getResources().getString(R.string.form_invalid_date));
            } else if (resultMessage.equals("FORM_INVALID_AGE")) {
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, coreActivity.getResources().getString(R.string.form_invalid_date));
            } else if (resultMessage.equals("FORM_INVALID_FORMAT")) {
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, coreActivity.getResources().getString(R.string.form_invalid_format));
            } else if (resultMessage.equals("FORM_INVALID_VALUE")) {
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, coreActivity.getResources().getString(R.string.form_invalid_value));
            } else if (resultMessage.equals("INELIGIBLE_FOR_REWARD")) {
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, coreActivity.getResources().getString(R.string.did_you_already_complete_reward));
            } else if (resultMessage.equals("FORM_SUBMIT_ZIPCODE_ERROR")) {
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, coreActivity.getResources().getString(R.string.zipcode_invalid));
            } else {
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, errtext);
            }

        } else if (action.equals("redeem")) {

            if (resultMessage.equals("INVALID_PHONE_NUMBER")) {
                // Unlike the other redeem codes, the code string is passed on so the status view
                // can tell this case apart.
                coreActivity.showRedeemStatusView(false, "INVALID_PHONE_NUMBER");
            } else if (resultMessage.equals("UPGRADE_REQUIRED")) {
                coreActivity.showRootView();
                EMMasterUtil.showUpgradeOption(coreActivity,coreActivity.getResources().getString(R.string.upgrade_required)
                        ,coreActivity.getResources().getString(R.string.upgrade));
            }  else if (resultMessage.equals("INSUFFICIENT_BALANCE") || resultMessage.equals("METER_REDEEM_FAILED")) {
                coreActivity.showRedeemStatusView(false);
            } else {
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, errtext);
            }
        } else if(action.equals("register")){
            if (resultMessage.equals("INELIGIBLE_CITY") || resultMessage.equals("METER_EXCEEDED_QUOTA")) {
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, coreActivity.getResources().getString(R.string.not_eligible_text));
            } else if (resultMessage.equals("INELIGIBLE_DEVICE")) {
                coreActivity.showRootView();
                String appName = coreActivity.getString(R.string.app_name);
                EMMasterUtil.showMessage(coreActivity,coreActivity.getString(R.string.not_eligible_device_text,appName));
            } else if(resultMessage.equals("UPGRADE_REQUIRED")){
                coreActivity.showRootView();
                EMMasterUtil.showUpgradeOption(coreActivity,coreActivity.getResources().getString(R.string.upgrade_required)
                        ,coreActivity.getResources().getString(R.string.upgrade));
            } else if(resultMessage.equals("DUPLICATE_EMAIL")){
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, coreActivity.getResources().getString(R.string.register_error_duplicate_email));
            } else if(resultMessage.equals("TRY_AGAIN")){
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, coreActivity.getResources().getString(R.string.register_error_try_again));
            }else if(resultMessage.equals("SERVER_ERROR_USER_REGISTERED_TO_ANOTHER_GROUP")){
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, coreActivity.getResources().getString(R.string.user_registered_to_another_group));
            } else {
                coreActivity.showRootView();
                EMMasterUtil.showMessage(coreActivity, errtext);
            }
        }else if(action.equals("sync")){
            if (resultMessage.equals("UPGRADE_REQUIRED")){
                coreActivity.showRootView();
                EMMasterUtil.showUpgradeOption(coreActivity,coreActivity.getResources().getString(R.string.upgrade_required)
                        ,coreActivity.getResources().getString(R.string.upgrade));
            } else {
                // Sync failures other than an upgrade use the error view instead of a message over
                // the root view.
                coreActivity.showErrorView(errtext);
            }
        }else if (action.equals("other_app_eligibility")) {
            coreActivity.showRootView();
            EMMasterUtil.showMessage(coreActivity,coreActivity.getString(R.string.no_apps_for_u));
        }else{
            // Background actions never show UI here; foreground ones tell no connectivity apart
            // from a server error.
            if (!EMConstantMethods.isBackgroundMethod(action)) {
                if (!EMMasterUtil.isInternetConnected(coreActivity)) {
                    coreActivity.showErrorView(coreActivity.getResources().getString(R.string.check_internet_connection));
                } else {
                    coreActivity.showErrorView(errtext);
                }
            }
        }
    }

    /**
     * Shows the generic error message and returns to the root view; does nothing for an invalid
     * activity.
     */
    static public void handleGsonError(EMCoreActivity coreActivity,String action ) {
        if (EMCoreConstant.DEBUG) {
            Log.v(action, "handleGsonError");
        }

        if (!EMMasterUtil.isValidActivity(coreActivity)) {
            return;
        }
        String errtext = coreActivity.getResources().getString(R.string.we_have_encountered_an_error);
        EMMasterUtil.showMessage(coreActivity, errtext);
        coreActivity.showRootView();
    }

    /**
     * Background actions are skipped before the activity check; otherwise the error view says
     * either to check the connection or that connecting is failing, based on current connectivity.
     */
    static public void showFailMessage(EMCoreActivity coreActivity,String action) {
        if (EMCoreConstant.DEBUG) {
            Log.v(action, "showFailMessage");
        }

        if(EMConstantMethods.isBackgroundMethod(action)){
            return;
        }

        if (!EMMasterUtil.isValidActivity(coreActivity)) {
            return;
        }

        if (!EMMasterUtil.isInternetConnected(coreActivity)) {
            coreActivity.showErrorView(coreActivity.getResources().getString(R.string.check_internet_connection));
        } else {
            coreActivity.showErrorView(coreActivity.getResources().getString(R.string.we_are_having_trouble_connecting));
        }
    }

    /**
     * Shows the processing view only when the action has a running message; for "sync" the text is
     * the syncing string, two newlines, then the hold-on string.
     */
    static public void showRunningMessage(EMCoreActivity coreActivity,String action) {
        if (EMCoreConstant.DEBUG) {
            Log.v(action, "showRunningMessage");
        }

        if (!EMMasterUtil.isValidActivity(coreActivity)) {
            return;
        }

        String runningMsg = getRunningMessage(coreActivity, action);
        if(!TextUtils.isEmpty(runningMsg)){
            coreActivity.showProcessingView(runningMsg + "\n\n" + coreActivity.getResources().getString(R.string.hold_on_just_a_moment));
        }
    }

    /**
     * Returns an empty string for an invalid activity or any action not listed, which tells
     * showRunningMessage to show nothing. Register and redeem texts come from
     * getRewardTypeByCountry with a key, the rest from string resources.
     */
    static public String getRunningMessage(EMCoreActivity coreActivity, String action) {
        coreActivity.getUserDevice().isAirtimeMode();
        String runningMsg = "";
        if (!EMMasterUtil.isValidActivity(coreActivity)) {
            return runningMsg;
        }

        if (action.equals("register")) {
            runningMsg = coreActivity.getRewardTypeByCountry("REGISTER_RUNNING_MSG");
        } else if (action.equals("sync")) {
            runningMsg = coreActivity.getResources().getString(R.string.were_currently_syncing);
        } else if (action.equals("redeem")) {
            runningMsg = coreActivity.getRewardTypeByCountry("REDEEM_RUNNING_MSG");
        } else if (action.equals("request_customer_support")) {
            runningMsg = coreActivity.getResources().getString(R.string.were_sending_your_support_request);
        } else if(action.equals("get_form") || action.equals("submit")) {
            runningMsg = coreActivity.getResources().getString(R.string.were_processing_your_request);
        }
        return runningMsg;
    }
}
