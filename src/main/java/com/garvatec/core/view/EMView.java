/*
 * Base class for screens shown inside an activity. The constructor takes the activity from the
 * controller, keeps the bundle and pushes the view onto the activity's view stack, so creating a
 * view is enough to make it the current one. show() lets the subclass build its content in
 * doShow(), may switch the action bar to standard navigation, then invalidates the options menu.
 * setMenu() and handleMenuSelect() both choose their behaviour by comparing the string from
 * getMenuAction().
 */
package com.garvatec.core.view;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.util.EMLog;

// base view that registers itself on the activity's view stack
public abstract class EMView {
	protected EMCoreControllerInterface mInterface = null;
	protected EMCoreActivity activity = null;
	protected Bundle args = null;

	/**
	 * Constructor
	 * 
	 * @param controller
	 * @param bundle
	 */
	public EMView(EMCoreControllerInterface controller, Bundle bundle) {
		mInterface = controller;
		activity = controller.getActivity();
		args = bundle;
		// The push happens at construction, so a view becomes the top of the stack even if show()
		// is never called on it.
		activity.getViewStack().push(this);
	}

	public abstract void doShow();

	/**
	 * Shows current view
	 */
	public final void show() {
		// Content is built first, so the action bar change and the menu rebuild apply to the new
		// screen.
		doShow();
		if (hideActionBarTabs()) {
			// getActionBar() can return null, for example when the activity has no action bar; the
			// NullPointerException is only logged and show() goes on to rebuild the menu.
			try {
				mInterface.getActivity().getActionBar()
						.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD); // hides
																				// tab
			} catch (NullPointerException e) {
				EMLog.e(e);
			}
		}

		mInterface.getActivity().invalidateOptionsMenu();
	}

	/**
	 * Sets the menu for the view
	 * 
	 * @param menu
	 * @param inflate
	 * @return
	 */
	public boolean setMenu(Menu menu, MenuInflater inflate) {
		// The menu is cleared before inflating so items from the previous view are dropped; any
		// other action string, such as "MENU_ACTION_NONE", leaves it empty and returns false.
		menu.clear(); // clear menu

		if (getMenuAction().equals("MENU_ACTION_BACK")) {
			inflate.inflate(R.menu.back_menu, menu); // adds back button

			return true;
		} else if (getMenuAction().equals("MENU_ACTION_HELP")) {
			inflate.inflate(R.menu.help_menu, menu); // adds help menu

			return true;
		} else if (getMenuAction().equals("MENU_ACTION_SURVEY_FLAG")) {
			inflate.inflate(R.menu.flag_menu, menu); // adds flag menu

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Handle Menu Select
	 * 
	 * @return
	 */
	public boolean handleMenuSelect() {
		// Two separate checks, but at most one can match a single action string; the result is
		// true even when neither matches, for example for the flag action.
		if (getMenuAction().equals("MENU_ACTION_BACK")) {
			mInterface.getActivity().onBackPressed();
		}

		if (getMenuAction().equals("MENU_ACTION_HELP")) {
			// The help view registers itself on the view stack in its own constructor before it is
			// shown.
			new EMHelpTopicsView(mInterface.getActivity(), null).show();
		}

		return true;
	}

	/**
	 * Show reward description
	 * 
	 * @param args
	 */
	public void showRewardDescView(Bundle args) {
		new EMRewardDescView(mInterface.getActivity(), args).show();
	}

	/**
	 * Get current menu action
	 * 
	 * @return
	 */
	protected abstract String getMenuAction();

	/**
	 * True if this view should skip back button handling.
	 * 
	 * @return
	 */
	public boolean skipOnBackButton() {
		return false;
	}

	/**
	 * clean up method
	 */
	public void cleanUp() {
		// Only mInterface is released, while activity and args are kept; show(),
		// handleMenuSelect() and showRewardDescView() reach the activity through mInterface.
		mInterface = null;
	}

	/**
	 * True to hide action bar tabs.
	 * 
	 * @return
	 */
	protected boolean hideActionBarTabs() {
		// Defaults to true, so every show() resets the action bar to standard navigation unless a
		// subclass overrides this.
		return true;
	}

	/**
	 * Handles the result of a permission request.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
	
	/**
	 * Handles a result delivered to the activity.
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {}

}
