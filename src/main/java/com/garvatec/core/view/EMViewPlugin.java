/*
 * Counterpart of EMView for plugin activities: the constructor keeps the activity and bundle and
 * pushes the view onto the activity's plugin view stack. show() may reset the action bar before
 * the subclass's doShow() and then invalidates the options menu; menu building and selection are
 * chosen by the getMenuAction() string.
 */
package com.garvatec.core.view;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.garvatec.core.R;
import com.garvatec.core.abstracts.EMCorePluginActivityAbstract;
import com.garvatec.core.util.EMLog;

/**
 * Base view for plugin activities.
 *
 */
public abstract class EMViewPlugin {
    protected EMCorePluginActivityAbstract activity = null;
    protected Bundle args = null;

    public EMViewPlugin(EMCorePluginActivityAbstract activity, Bundle args) {
        this.activity = activity;
        this.args = args;

        // push this view onto the activity's plugin view stack
        activity.getPluginViewStack().push(this);
    }

    public final void show() {
        // Unlike EMView, the navigation mode changes before doShow(), is off by default, and any
        // Exception is caught and logged.
        if (hideActionBar()) {
            try {
                activity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            } catch (Exception e) {
                EMLog.e(e);
            }
        }
        doShow();

        activity.invalidateOptionsMenu();
    }

    protected boolean hideActionBar() {
        return false;
    }

    public abstract void doShow();

    /**
     * Only the back and help actions inflate a menu; any other string leaves the cleared menu
     * empty and returns false.
     */
    public boolean setMenu(Menu menu, MenuInflater inflater) {
        // clear current menu then set the menu
        menu.clear();

        if (getMenuAction().equals("MENU_ACTION_BACK")) {
            inflater.inflate(R.menu.back_menu, menu);
            return true;
        } else if (getMenuAction().equals("MENU_ACTION_HELP")) {
            inflater.inflate(R.menu.help_menu, menu);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The help branch does nothing here, and the method returns true whatever the action.
     */
    public boolean handleMenuSelect() {
        if (getMenuAction().equals("MENU_ACTION_BACK")) {
            activity.onBackPressed();
        }
        if (getMenuAction().equals("MENU_ACTION_HELP")) {
        }

        return true;
    }

    protected abstract String getMenuAction();

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
