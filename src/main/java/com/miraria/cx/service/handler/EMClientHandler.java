/*
 * Lives in the activity and talks to EMCollectTrafficService only through start intents that carry
 * a meter code and a reply Messenger. Replies 7 and 8 arrive on the main thread, where they update
 * the activity's accessibility state and, if a return from settings asked for it, show the
 * overview once. The activity must forward onStart and onStop, so meter status is refreshed only
 * while it is started. It must also forward onResume, so accessibility is checked again each time
 * it comes back.
 */
package com.miraria.cx.service.handler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.R;
import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.data_util.EMComScoreMasterUtils;
import com.miraria.cx.service.EMCollectTrafficService;

/**
 * The activity's side of the meter: sends it the meter messages and takes its replies
 * (7: accessibility on, 8: off).
 */
public class EMClientHandler {

	private final EMComScoreActivity mAct;
	private boolean mActive = false;
	/** Back from the accessibility settings: the steps are drawn once the meter has answered. */
	private boolean mOverviewOnReply = false;

	/**
	 * Bound to the main looper, so replies run on the UI thread and can touch the activity.
	 */
	private final Messenger mReplyTo = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 7 || msg.what == 8) {
				mAct.setAccessibilityEnabled(msg.what == 7);
				if (mOverviewOnReply) {
					mOverviewOnReply = false;
					mAct.getOverviewController().showOverview();
				}
				if (mActive) {
					EMComScoreMasterUtils.updateMeterStatus(mAct);
				}
			}
		}
	});

	public EMClientHandler(EMComScoreActivity activity) {
		mAct = activity;
	}

	public void sendMsgToMeterHandler(int what) {
		Intent intent = new Intent(mAct, EMCollectTrafficService.class);
		intent.putExtra("EXTRA_METER_MSG", what);
		intent.putExtra("EXTRA_REPLY_TO", mReplyTo);
		mAct.startService(intent);
	}

	public void onStart() {
		mActive = true;
	}

	public void onResume() {
		sendMsgToMeterHandler(6);
	}

	public void onPause() {
	}

	public void onStop() {
		mActive = false;
	}

	/** After registering, or while steps are missing: the overview of the meter steps. */
	public void stepsToEnableMeterRegister() {
		mAct.getOverviewController().showOverview();
	}

	/** Back from the accessibility settings: check again, then show the steps left. */
	public void handleAccessibilityOnActivityResult() {
		// The flag is set before sending, so the reply to this check is the one that shows the
		// overview.
		mOverviewOnReply = true;
		sendMsgToMeterHandler(6);
	}

	public void completeMeterSetup() {
		// When steps are unfinished, nothing is sent to the meter.
		if (areMeterStepsCompleted()) {
			sendMsgToMeterHandler(1);
			mAct.updateSurveyBoosterNotification(true, false);
		} else {
			stepsToEnableMeterRegister();
		}
	}

	public void stopMeter() {
		sendMsgToMeterHandler(3);
		mAct.updateSurveyBoosterNotification(false, false);
	}

	public void startMeterAuto() {
		// If the agent is already enabled, neither a second start message nor a notification
		// update is sent.
		if (!EMMasterUtil.getAgentEnabled(mAct)) {
			sendMsgToMeterHandler(2);
			mAct.updateSurveyBoosterNotification(true, false);
		}
	}

	public boolean areMeterStepsCompleted() {
		return mAct.getOverviewController().isOverviewCompleted();
	}

	public void showAccessibilityMessage() {
		// Nothing is built when isValidActivity rejects the activity.
		if (!EMMasterUtil.isValidActivity(mAct)) {
			return;
		}
		new AlertDialog.Builder(mAct)
				.setTitle(mAct.getString(R.string.meter_message))
				.setMessage(mAct.getString(R.string.enabled_overview_msg_accessibility))
				.setNegativeButton(mAct.getString(R.string.not_now), null)
				.setPositiveButton(mAct.getString(R.string.lets_start), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The settings screen's result comes back to the activity under request
						// code 7745.
						mAct.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 7745);
					}
				}).show();
	}
}
