/*
 * Loads a sequence of tutorial images into the inherited mTutorial, choosing the sequence from the
 * controller's current step. setupTutorial asks the controller for its step: step 1 gets the
 * accessibility images, and step 2 gets one of two usage-stats sequences chosen by the
 * controller's mMissingUsageStatsPermission flag. The inherited positive button is routed to the
 * controller's showNextInput, which opens the settings prompt for that same step. This class and
 * the controller hold references to each other, and the controller's cleanup calls
 * setVariablesToNull here.
 */
package com.miraria.cx.controller;

import com.garvatec.core.activity.EMCoreActivity;
import com.miraria.cx.R;
import com.miraria.cx.controller.helpers.EMTutorialAPI;

public class EMTutorials extends EMTutorialAPI {
    EMOverviewController mOverviewControllerRef;

    public EMTutorials(EMOverviewController controller, EMCoreActivity act){
        super(act);
        mOverviewControllerRef = controller;
    }

    public void setupTutorial(){
        // determineStep may run twice here, and each call rewrites the controller's mCurrStep. A
        // result of 3 matches neither branch and falls back to the accessibility images.
        if (mOverviewControllerRef.determineStep() == EMOverviewController.Step_Accept_Accessibility){
            setupTutorial1();
        }
        else if (mOverviewControllerRef.determineStep() == EMOverviewController.Step_Accept_Usage_Stats) {
            setupTutorial2();
        }
        else {
            setupTutorial1();
        }
    }


    @Override
    protected void reactToPositiveButton(){
        // Advances the flow by opening the prompt for the controller's current step.
        mOverviewControllerRef.showNextInput();
    }

    /**
     * Adds 17 images: groups 1, 2 and 3 with five, six and six images. The order of the calls is
     * the order they are passed to mTutorial.
     */
    void setupTutorial1(){
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_1a);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_1b);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_1c);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_1d);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_1e);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_2a);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_2b);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_2c);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_2d);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_2e);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_2f);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_3a);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_3b);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_3c);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_3d);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_3e);
        mTutorial.addTutorial(R.drawable.accessibility_tutorial_3f);
    }

    void setupTutorial2(){
            // The flag is false until showNextInput has run for step 2, so a first visit to step 2
            // gets the shorter sequence.
            if(mOverviewControllerRef.mMissingUsageStatsPermission)
                cycleBackgroundUsageStatsFromSecurity();
            else
                cycleBackgroundUsageStats();
    }

    /**
     * Adds 33 images across seven groups: 3, 3, 5, 6, 12, 2 and 2.
     */
    private void cycleBackgroundUsageStatsFromSecurity(){

        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_1a);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_1b);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_1c);

        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_2a);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_2b);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_2c);

        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_3a);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_3b);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_3c);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_3d);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_3e);

        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_4a);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_4b);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_4c);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_4d);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_4e);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_4f);

        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5a);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5b);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5c);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5d);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5dd);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5f);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5ff);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5g);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5h);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5i);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5j);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5k);

        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_6a);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_6b);

        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_7a);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_7b);

    }

    /**
     * Adds 20 images, made up of groups 4, 5 and 6 of the longer sequence in the same order.
     * Groups 1 to 3 and group 7 are left out.
     */
    private void cycleBackgroundUsageStats(){

        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_4a);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_4b);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_4c);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_4d);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_4e);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_4f);

        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5a);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5b);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5c);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5d);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5dd);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5f);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5ff);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5g);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5h);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5i);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5j);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_5k);

        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_6a);
        mTutorial.addTutorial(R.drawable.api_23_usage_stats_tutorial_6b);

    }


    /**
     * Only closes the inherited overview popup.
     */
    public void setVariablesToNull(){
        closeOverviewPopup();
    }

}
