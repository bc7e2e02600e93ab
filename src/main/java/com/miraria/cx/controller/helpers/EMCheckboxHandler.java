/*
 * Sets up the two step checkboxes in an overview dialog view and styles each one as finished,
 * current or future. The constructor takes the overview controller from the activity, finds and
 * wires the checkboxes, sets their labels and disables them all. setCurrStep then enables only the
 * current step. Clicking an enabled box calls the activity's showNextInputOverview.
 */
package com.miraria.cx.controller.helpers;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;

import com.garvatec.core.activity.EMCoreActivity;
import com.miraria.cx.R;
import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.controller.EMOverviewController;
import com.miraria.cx.data_util.EMComScoreMasterUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMCheckboxHandler {

    EMCoreActivity mAct;
    EMOverviewController mOverviewHandler;
    /**
     * Keyed by step order 1 and 2, which must match the step values in the controller's mSteps
     * because setCurrStep looks boxes up by step.
     */
    Map<Integer,CheckBox> checkboxes = new LinkedHashMap<>();

    public EMCheckboxHandler(View view, EMCoreActivity act){
        mAct = act;
        // The cast throws ClassCastException unless the activity is an EMComScoreActivity.
        mOverviewHandler = ((EMComScoreActivity)mAct).getOverviewController();
        setupCheckBoxHandler(view, act);
    }

    private void setupCheckBoxHandler(View view, EMCoreActivity act){
        createCheckboxes(view);
        setDefaultValues(act);
    }

    private void createCheckboxes(View view){
        setupCheckBox(view, R.id.step1, 1);
        setupCheckBox(view, R.id.step2, 2);
    }

    /**
     * order becomes the map key, so it must equal the controller's step constant for that box.
     */
    private void setupCheckBox(View view, int id, final int order){
        CheckBox checkBox = (CheckBox)view.findViewById(id);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.showNextInputOverview();
            }
        });
        checkboxes.put(order, checkBox);
    }

    private void setDefaultValues(EMCoreActivity act){

        // Below API 21 the second box is hidden but stays in the map, so setCurrStep still styles
        // it while it is gone.
        if( EMComScoreMasterUtils.isEqualOrGreaterThanApi(21)){
            checkboxes.get(1).setText(act.getResources().
                    getString(R.string.step1, "1"));

            checkboxes.get(2).setText(act.getResources().
                    getString(R.string.step2, "2"));
        }
        else {
            checkboxes.get(1).setText(act.getResources().
                    getString(R.string.step1, "1"));

            checkboxes.get(2).setVisibility(View.GONE);
        }

        // Every box starts disabled; only setCurrStep enables one again.
        for ( Map.Entry<Integer, CheckBox> entry :  checkboxes.entrySet()){
            entry.getValue().setEnabled(false);
        }
    }

    /**
     * Decides whether the user has finished the step, is on the step or future step based on the order and curr order
     *
     * @param mSteps
     */
    public void setCurrStep(int currentStep, List<Integer> mSteps){
        // The current-step check wins over the finished check. Example: with currentStep 2 and
        // step 1 finished, box 1 is checked and struck through while box 2 is enabled in green. A
        // step missing from the map gives null and throws in the setter.
        for(int step : mSteps) {
            if (step == currentStep) {
                setCheckBoxToCurrStep(checkboxes.get(step));
            } else if (mOverviewHandler.isStepFinished(step)) {
                setCheckBoxToFinish(checkboxes.get(step));
            } else {
                setCheckBoxToFutureStep(checkboxes.get(step));
            }
        }
    }

    private void setCheckBoxToFinish(CheckBox checkBox){
        checkBox.setChecked(true);
        checkBox.setEnabled(false);
        // OR keeps the existing paint flags and adds strike-through.
        checkBox.setPaintFlags(checkBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Sets up the checkbox for the user to click
     */
    private void setCheckBoxToCurrStep(CheckBox checkBox){
        checkBox.setEnabled(true);
        // Nothing resets the colour, but setupCheckBoxes builds a fresh handler for each dialog.
        checkBox.setTextColor(Color.GREEN);
    }

    private void setCheckBoxToFutureStep(CheckBox checkBox){
        checkBox.setEnabled(false);
    }
}
