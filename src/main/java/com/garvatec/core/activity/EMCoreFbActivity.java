/*
 * activateFb reports the app activation to the Facebook SDK, and showFacebookLoginView opens the
 * login view carrying the reward being claimed.
 */
package com.garvatec.core.activity;

import android.app.Application;
import android.os.Bundle;

import com.garvatec.core.view.EMFacebookLoginView;
import com.facebook.appevents.AppEventsLogger;

/**
 * Adds the Facebook parts to the invites activity: SDK activation and the login view that a
 * Facebook-only reward asks for.
 */
public abstract class EMCoreFbActivity extends EMCoreInvitesActivity {

	public static void activateFb(Application application) {
		AppEventsLogger.activateApp(application);
	}

	public void showFacebookLoginView(String rewardId) {
		Bundle args = new Bundle();
		// The view reads the reward from its arguments under this key.
		args.putString("REWARD_ID", rewardId);
		new EMFacebookLoginView(this, args).show();
	}
}
