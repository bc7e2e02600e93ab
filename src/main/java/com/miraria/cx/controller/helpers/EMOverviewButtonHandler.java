package com.miraria.cx.controller.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.R;
import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.service.EMCollectTrafficService;
import com.miraria.cx.service.EMNotificationService;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub classes will handle all buttons and activites on the overview layout. Each sub class will
 * manage the variables that are used for the steps of the overview.
 */
public abstract class EMOverviewButtonHandler {
    //The activity this class is associated with
    protected EMComScoreActivity mAct;
    /**
     * Reassigned by showOverview and cleared by setVariablesToNull.
     */
    protected AlertDialog mAlertDialog = null;
    /**
     * Valid only after determineStep() has run.
     */
    protected int mCurrStep;
    /**
     * Stops a second permission dialog from stacking while one is open. Either button clears it.
     */
    boolean mCurrentlyInSettings = false;

    // Step reached once every overview step is finished
    public int FINAL_STEP = 0;
    List<Integer> mSteps = new ArrayList<>();

    /**
     * setSteps() runs inside this constructor, before the subclass's own fields are assigned.
     */
    public EMOverviewButtonHandler(EMComScoreActivity act, int final_step){
        mAct = act;
        FINAL_STEP = final_step;
        setSteps();
    }

    /**
     * Sub Class needs to set the overview steps
     */
    public abstract void setSteps();

    public void addStep(int step){
        mSteps.add(step);
    }

    /**
     * Once the overview dialog is 'next' the sub class is expected to set the current set of variables up for the specified step
     * This must be done to ensure that the sub classes can manage/track which step of overview they are on
     */
    public abstract void showNextInput();

    /**
     * Determines the current step based on variables of the object
     */
    public abstract int determineStep();

    /**
     * This method is to be implemented by the sub classes.
     *
     * It is expected that each Sub class will determine if the said step is finished in some sort of way.
     *
     * @param step_number - The current step needed to be finished
     */
    public abstract boolean isStepFinished(int step_number);

    protected abstract EMTutorialAPI getTutorial();

    protected abstract void onActivityResultDefault(int requestCode, int resultCode, Intent data);

    /**
     * Launch the overview screen popup
     *
     */
    public void showOverview(){
        // Returns silently when the activity is not valid.
        if (!EMMasterUtil.isValidActivity(mAct)) return;

        // The reminder notification is stopped because the user is now in the overview. The
        // traffic service gets the device details on every call.
        EMMasterUtil.closeAlertDialog(mAct, mAlertDialog); //close existing overview popup
        EMNotificationService.stopNotificationService(mAct);
        sendUserDeviceIdToCollectTrafficService();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mAct);
        // Must run before the FINAL_STEP check and before setupCheckBoxes, which both read
        // mCurrStep.
        this.determineStep();

        if (mCurrStep == FINAL_STEP){
            showWhenEnabled();
        }
        else {

            LayoutInflater inflater = LayoutInflater.from(mAct);
            View view = inflater.inflate(com.miraria.cx.R.layout.overview_layout, null);

            showOverviewStep(dialogBuilder,view);
            mAlertDialog = dialogBuilder.create();
            mAlertDialog.show();
        }
    }

    /**
     * The overview HAS been completed, show the user a message to confirm this. When the system
     * is working properly, this should only ever be shown once
     */
    protected void showWhenEnabled(){
        // The stored flag limits the message, log and first booster update to the first call.
        // Later calls reach only the update below.
        boolean hasBeenShown = EMMasterUtil.getBoolValue(mAct,"OVERVIEW_SHOW_ONCE",false);
        if (!hasBeenShown) {
            String pointsSpentPerWeek = mAct.getUserDevice().getNewUserRewardAmount();
            String weeklyGoal = mAct.getUserDevice().getCurrencyPerDay();
            EMMasterUtil.showMessage(mAct, mAct.getString(R.string.enabled_overview_msg,pointsSpentPerWeek, weeklyGoal));
            EMMasterUtil.setBoolValue(mAct,"OVERVIEW_SHOW_ONCE",true);
            EMRestMethods.logClientMessage(mAct, "Step_Garvatec_Meter_Enabled");
            mAct.getUserDevice().updateSurveyBoosterNotification(true, false);
        }
        //need to enable the survey booster at the end
        mAct.getUserDevice().updateSurveyBoosterNotification(true, false);
    }

    public void showTutorial(){
        EMMasterUtil.closeAlertDialog(mAct, mAlertDialog); // Close existing overview popup
        this.getTutorial().setupView();
    }

    /**
     * The popup of the steps. Activity overview
     * The code/view for the particular steps are sub class specific
     */
    protected void showOverviewStep(AlertDialog.Builder dialogBuilder,View view){

        AlertDialog.Builder alertDialog = dialogBuilder.setView(view);
        // Not cancelable: only the two buttons close the dialog.
        alertDialog.setCancelable(false);

        dialogBuilder.setIcon(R.mipmap.ic_launcher);
        dialogBuilder.setTitle(mAct.getResources().
                getString(R.string.enable_pointbooster_title));

        dialogBuilder.setNegativeButton(mAct.getResources().getString(R.string.complete_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                EMMasterUtil.closeAlertDialog(mAct, mAlertDialog);
            }
        });

        dialogBuilder.setPositiveButton(mAct.getResources().getString(R.string.next), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                showTutorial();
            }
        });

        // Checkbox state reflects the mCurrStep that showOverview has just refreshed.
        setupCheckBoxes(view);
    }

    //Activity's on activity result routed here
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        onActivityResultDefault(requestCode, resultCode, data);
    }

    /**
     * Sets up the checkbox values
     */
    protected void setupCheckBoxes(View view){
        EMCheckboxHandler handler = new EMCheckboxHandler(view, mAct);
        handler.setCurrStep(mCurrStep,mSteps);
    }

    /**
     * Checks to see if the overview has been completed, i.e. whether every step added by the
     * extending class is finished.
     */
    public boolean isOverviewCompleted(){
        // Every step is re-queried. An empty mSteps counts as completed.
        for ( int step : mSteps ) {
            if(isStepFinished( step ) !=  true) {
                return false;
            }
        }
        return true;
    }
    public void appShowUsageStatsPermission(final String message, String no) {
        // While a permission dialog is already open, the call does nothing.
        if(mCurrentlyInSettings)
        {

        }
        else
        {
            mCurrentlyInSettings = true;
            new AlertDialog.Builder(mAct)
                    .setTitle(mAct.getString(R.string.meter_message))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(mAct.getResources().getString(R.string.lets_start), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            EMMasterUtil.goToUsageStatsPermission(mAct);
                            mCurrentlyInSettings = false;
                        }
                    })
                    .setNegativeButton(no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            mCurrentlyInSettings = false;
                        }
                    })
                    .show();
        }
    }
    /*
    Send the userDeviceId for the user into service so the service can use it later on
     */
    public void sendUserDeviceIdToCollectTrafficService(){
        // Starts the service again on every call with the current device id, token and config
        // values from the stored preferences.
        Intent intent = new Intent(mAct, EMCollectTrafficService.class);
        intent.putExtra("USER_DEVICE_ID",mAct.getUserDevice().getUserDeviceId());
        intent.putExtra("TOKEN",mAct.getUserDevice().getToken());

        intent.putExtra("CONFIG_BASE_URL",EMMasterUtil.getStringValue(mAct,"CONFIG_BASE_URL"));
        intent.putExtra("CONFIG_USERNAME",EMMasterUtil.getStringValue(mAct,"CONFIG_USERNAME"));

        mAct.startService(intent);

    }
}
