/*
 * Shows a debug dialog with two actions and sends the chosen one through a new EMCoreController
 * made for the activity.
 */
package com.garvatec.config;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.controllers.EMCoreController;

/**
 * Debug builds only: a list of the EMCoreController debug actions for the current device.
 */
public class EMDebugConfigView {

	public static void setupDebugMode(final EMCoreActivity activity) {
		final EMCoreController controller = new EMCoreController(activity);
		String[] actions = {"Deactivate", "Add 100 points"};
		new AlertDialog.Builder(activity).setTitle("Debug").setItems(actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 deactivates; any other index adds 100 points, which are passed to the
				// controller as a string.
				if (which == 0) {
					controller.sendDebugDeactivate();
				} else {
					controller.sendDebugAddPoints("100");
				}
			}
		}).show();
	}
}
