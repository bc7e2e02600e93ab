package com.garvatec.core.activity;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.model.EMTPopupSurvey;
import com.garvatec.core.util.EMMasterUtil;

/**
 * Started service that shows a countdown notification for a popup survey. onStartCommand reads the
 * survey extras, shows the notification with the full time and asks the subclass to stop the
 * service after that time. It then runs a timer that refreshes the notification every second. When
 * the timer finishes, or the service is unbound or destroyed, the notification is removed and the
 * timer cancelled. Subclasses build, show and remove the notification and schedule the stop.
 */
public abstract class EMSurveyReminderAbstract extends Service {

	protected static final String TAG = "EMSurveyReminder";
	protected static final int SURVEY_REMINDER = 532;

	CountDownTimer timerUpdateNotification;
	EMTPopupSurvey mPopupSurvey;
	/**
	 * Countdown length in minutes. timeToRun is computed once when the field is set, 10 * 60 *
	 * 1000 = 600000 ms, so changing countDown afterwards does not change it.
	 */
	int countDown = 10;
	long timeToRun = countDown * 60 * 1000;
	/**
	 * Timer tick period in milliseconds.
	 */
	long interval = 1000;

	@Override
	public void onCreate() {
		super.onCreate();
		mPopupSurvey = new EMTPopupSurvey();
		

		if (EMCoreConstant.DEBUG)
			Log.d(TAG, "startSurveyNotification onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (EMCoreConstant.DEBUG)
			Log.d(TAG, "startSurveyNotification onStartCommand intent" + intent);

		// A null intent starts nothing, and START_NOT_STICKY keeps the system from restarting the
		// service.
		if (intent == null) {
			return START_NOT_STICKY;
		}

		mPopupSurvey.rewardId = intent.getStringExtra("popup_reward_id");
		// Without a reward id no notification is shown.
		if (TextUtils.isEmpty(mPopupSurvey.rewardId)) {
			return START_NOT_STICKY; 
		}

		mPopupSurvey.messageKey = intent.getStringExtra("popup_message_key");
		mPopupSurvey.messageHtml = intent.getStringExtra("popup_message_html");
		mPopupSurvey.bonusScore  = intent.getStringExtra("EXTRA_POINTBOOSTER_STATUS");		

		if (EMCoreConstant.DEBUG)
			Log.d(TAG, "startSurveyNotification startNotification " + mPopupSurvey.toString());		
		// The first notification shows the full run time, for example 600000 ms formatted as
		// minutes and seconds.
		String time = EMMasterUtil.convertMiliToMinsAndSecs(timeToRun);
		startNotification(mPopupSurvey, time);

		// Cancels a timer left by an earlier start command, so repeated starts do not run two
		// timers that update the same notification.
		if (timerUpdateNotification != null){
			timerUpdateNotification.cancel(); 
		}

		// The subclass schedules the stop separately from the timer, using the same run time.
		stopServiceIn(timeToRun); 
		
		timerUpdateNotification = new CountDownTimer(timeToRun, interval) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (timerUpdateNotification != null){
					// Ticks at or below one second are not redrawn, so the last update before
					// onFinish removes the notification is skipped.
					if (millisUntilFinished > 1000) {
						String time = EMMasterUtil.convertMiliToMinsAndSecs(millisUntilFinished);
						startNotification(mPopupSurvey, time);
					if (EMCoreConstant.DEBUG)
						Log.d("timer", " " + millisUntilFinished);
					}
				}
			}
			@Override
			public void onFinish() {
				if (timerUpdateNotification != null) {
					removeNotification(); 
					stopSelf();
				}
			}
		}.start();
		
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported: onBind returns null.
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		if (EMCoreConstant.DEBUG)
			Log.d("onUnbind", " ");
		cleanUpService();
		// Returning false means onRebind is not called on a later bind.
		return false;
	}
	
	/**
	 * Shared by onUnbind and onDestroy. It removes the notification first, then cancels any
	 * running timer.
	 */
	private void cleanUpService() {
		removeNotification();
		if (timerUpdateNotification != null){
			if (EMCoreConstant.DEBUG)
				Log.d("timerUpdateNotification", "timerUpdateNotification canceled ");
			timerUpdateNotification.cancel();
		}
	}	
	
	@Override
	public void onDestroy() {
		if (EMCoreConstant.DEBUG)
			Log.d("onDestroy", " ");
		cleanUpService();
		super.onDestroy();
	}

	abstract public void startNotification(EMTPopupSurvey popupSurvey, String time); 
	
	protected abstract Notification buildForegroundNotification(EMTPopupSurvey popupSurvey, String time);
	
	public abstract void removeNotification(); 
	
	protected abstract void stopServiceIn(long runInMillis); 	
}
