/*
 * Drives a two-step setup flow in which the user must enable the accessibility service and then
 * usage-stats access. determineStep checks the two permissions in that order and stores the first
 * unmet one, or the completed value 3, in mCurrStep. showNextInput then reads mCurrStep to open
 * the matching prompt or the enabled message. The paired tutorial calls back into this controller,
 * and onStop and onDestroy tie the flow to the activity lifecycle.
 */
package com.miraria.cx.controller;

import android.content.Intent;

import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.R;
import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.controller.helpers.EMOverviewButtonHandler;
import com.miraria.cx.controller.helpers.EMTutorialAPI;
import com.miraria.cx.data_util.EMComScoreMasterUtils;
import com.miraria.cx.service.EMNotificationService;

public class EMOverviewController extends EMOverviewButtonHandler {

    /**
     * Passed to the base as its final step, so showOverview treats 3 as done; it must stay
     * distinct from steps 1 and 2.
     */
    public static final int STEP_OVERVIEW_COMPLETED = 3;

    // Explain what we need the users to enable. Goes over the accessibility screen
    public static final int Step_Accept_Accessibility = 1;
    public static final int Step_Accept_Usage_Stats = 2;

    /**
     * Holds the return value of goToUsageStatsPermission from showNextInput; EMTutorials reads it
     * to pick which usage-stats slide set to load.
     */
    public boolean mMissingUsageStatsPermission;
    EMTutorials mTutorial;
    EMComScoreActivity mComscoreActivity;
    /**
     * When true, onStop does not start the notification service.
     */
    private boolean mSentToSetting = false;

    public EMOverviewController(EMComScoreActivity activity) {
        super(activity, STEP_OVERVIEW_COMPLETED);
        mComscoreActivity = activity;
        // Passing this lets the tutorial's positive button call back into showNextInput.
        mTutorial = new EMTutorials(this, activity);
    }

    @Override
    public void setSteps() {
        addStep(Step_Accept_Accessibility);
        addStep(Step_Accept_Usage_Stats);
    }

    /**
     * Each check also writes mCurrStep, and the order decides ties: with both permissions off the
     * result is 1, with only usage stats off it is 2, and with both on it is 3.
     */
    public int determineStep() {
        this.mCurrStep = Step_Accept_Accessibility;
        if (!mComscoreActivity.isAccessibiliyEnabled()) return this.mCurrStep;
        this.mCurrStep = Step_Accept_Usage_Stats;
        if (!EMComScoreMasterUtils.isUsageStatsPermissionEnable(mComscoreActivity)) return this.mCurrStep;
        this.mCurrStep = STEP_OVERVIEW_COMPLETED;
        return this.mCurrStep;
    }

    @Override
    public boolean isStepFinished(int step_number) {
        if (step_number == Step_Accept_Accessibility) {
            if(mComscoreActivity.isAccessibiliyEnabled()){
                return true;
            }
        }
        else if(step_number == Step_Accept_Usage_Stats) {
            if(EMComScoreMasterUtils.isUsageStatsPermissionEnable(mComscoreActivity)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void showNextInput(){
        // Uses mCurrStep as last set by determineStep without recomputing it, so determineStep
        // must have run first.
        if (mCurrStep == Step_Accept_Accessibility) {
            mComscoreActivity.getServiceHandler().showAccessibilityMessage();
            EMRestMethods.logClientMessage(mAct, "Step_Ask_User_To_Enable_Accessibility_Service");
        }else if(mCurrStep == Step_Accept_Usage_Stats){
            mMissingUsageStatsPermission = EMMasterUtil.goToUsageStatsPermission(mComscoreActivity);
            EMRestMethods.logClientMessage(mAct, "Step_Ask_User_To_Enable_Usage_Stats");
        }
        else {
            this.showWhenEnabled();
        }
    }

    @Override
    protected void onActivityResultDefault(int requestCode, int resultCode, Intent data) {
        // Result of the usage stats permission settings screen
        if (requestCode == 2433) {
            if(!EMComScoreMasterUtils.isUsageStatsPermissionEnable(mAct)){
                String name = mAct.getResources().getString(R.string.usage_stats);
                appShowUsageStatsPermission(mAct.getResources().getString(R.string.are_you_sure_permission_settings,name), mAct.getResources().getString(R.string.not_now));
            }else{
                this.showOverview();
            }
        }

    }

    @Override
    protected EMTutorialAPI getTutorial(){
        return mTutorial;
    }


    public void setVariablesToNull(){
        // Dismisses the dialog only while it is showing, then drops the reference.
        if (null != mAlertDialog && mAlertDialog.isShowing()){ mAlertDialog.dismiss(); }
        mAlertDialog = null;

        if(null != mTutorial){ mTutorial.setVariablesToNull(); }
    }

    public void setShowMessage(boolean bol){
        this.mSentToSetting = bol;
    }

    public boolean isUserSentToSettings(){
        return this.mSentToSetting;
    }

    /**
     * User decided to skip any of the activites that need attention just shows them message
     */
    public void onStop(){
        // The notification starts only when the user was not sent to settings and at least one
        // step is unfinished.
        if(!mSentToSetting && !isOverviewCompleted()) EMNotificationService.startNotificationService(mComscoreActivity);
    }

    public void onDestroy(){
        setVariablesToNull();
    }
}
