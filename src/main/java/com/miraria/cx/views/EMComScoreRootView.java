/*
 * Home screen built on EMCoreRootView that sets the agent status text, leaves the agent button
 * alone and routes menu actions. setAgentStatusText also starts the meter automatically once the
 * overview controller reports completion, so each call can have that side effect as well as
 * updating the display.
 */
package com.miraria.cx.views;

import android.os.Bundle;
import android.widget.TextView;

import com.garvatec.core.view.EMCoreRootView;
import com.garvatec.core.view.EMView;
import com.miraria.cx.EMConstantFlavor;
import com.miraria.cx.R;
import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.data_util.EMComScoreMasterUtils;

public class EMComScoreRootView extends EMCoreRootView {

	EMComScoreActivity mComScoreActivity;
	
	public EMComScoreRootView(EMComScoreActivity act, Bundle arg1) {
		super(act, arg1);
		mComScoreActivity = act;
	}
	
	@Override
	public void doShow() {
		super.doShow();
	}
	
	@Override
	public void showHomeView() {
		super.showHomeView();
	}
	
	@Override
	protected void setAgentStatusText() {		
		TextView status = (TextView) activity.findViewById(R.id.active_status);
		// Runs before the null check on status, so the meter starts even when the layout has no
		// active_status view.
		if(mComScoreActivity.getOverviewController().isOverviewCompleted()) {
			//start the meter automatically once the overview is done
			mComScoreActivity.getServiceHandler().startMeterAuto();
		}
		if (status != null) {
			// The text depends only on areMeterStepsCompleted: RUNNING when the steps are
			// complete, DISABLED otherwise, whether isMeterRunning is true or false.
			if (activity.getUserDevice().isMeterRunning()){
				if (mComScoreActivity.getServiceHandler().areMeterStepsCompleted()){
					status.setText("RUNNING");
				} else
					status.setText("DISABLED");				
			} else {
				if (mComScoreActivity.getServiceHandler().areMeterStepsCompleted()){
					status.setText("RUNNING");
				} else{
					status.setText("DISABLED");	
				}
			}
		}		
		
	}
	
	/**
	 * Empty override, so this class does nothing to set up an agent button.
	 */
	@Override
	protected void setAgentButton() throws NoSuchFieldError
	{
		
	}
	
	@Override
	public boolean handleMenuSelect() {
		if (getMenuAction().equals("MENU_ACTION_BACK")) {
			activity.onBackPressed();
		}
		
		if (getMenuAction().equals("MENU_ACTION_HELP")) {
			EMConstantFlavor constantFlavor = new EMConstantFlavor();
			// The emulator help list opens only when the flavor allows test engine commands and
			// the stored profile is PROFILE_EMULATOR; otherwise the regular help topics open.
			if (constantFlavor.allowTestEngineCommands() && 
					EMComScoreMasterUtils.getKeyValue(mComScoreActivity, "KEY_CONFIG_CURRENT_PROFILE").equals("PROFILE_EMULATOR")){
				EMView view = new EMEmulatorHelpTopicsView(activity, null);
				view.show();
			}
			else {
				EMView view = new EMComScoreHelpTopicsView(mComScoreActivity, null);
				view.show();
			}
		}
		return true;
	}
	
	
}
