/*
 * Runs a plugin app's activity on the core plugin base. onCreate builds its own EMPluginViewStack
 * and shows the terms page from getTosUrl. Menu creation and item selection are handed to the view
 * on top of that stack. Back pops the stack and shows the returned view, or finishes when there is
 * none. showSurvey puts a web form view on top, and the other overrides return empty strings,
 * false or null, or do nothing.
 */
package com.miraria.cx.plugin;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.garvatec.core.abstracts.EMCorePluginActivityAbstract;
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTRetailer;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.view.EMPluginViewStack;
import com.garvatec.core.view.EMView;
import com.garvatec.core.view.EMViewPlugin;
import com.garvatec.core.view.EMViewStack;
import com.garvatec.core.view.form.EMFormViewController;
import com.garvatec.core.view.form.EMPluginFormWebView;
import com.garvatec.core.view.form.EMPluginTosWebView;

/**
 * The plugin base in use: a plugin app's activity that keeps its own view stack, opens the terms
 * and a web survey, and hands Back and the menu to the view on top.
 */
public class EMExamplePluginActivity extends EMCorePluginActivityAbstract {

    private EMPluginViewStack stack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stack is created before the terms view is shown, so Back and the menu always find
        // one.
        stack = new EMPluginViewStack(this);
        new EMPluginTosWebView(this, getTosUrl()).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns false, and so no menu, while the stack has no current view.
        return stack.getCurrentView() != null && stack.getCurrentView().setMenu(menu, getMenuInflater());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Relies on a view being on top of the stack when a menu item is picked.
        return stack.getCurrentView().handleMenuSelect();
    }

    @Override
    public void onBackPressed() {
        // A null from popToBack finishes the activity; otherwise the returned view is shown again.
        EMViewPlugin previous = stack.popToBack();
        if (previous == null) {
            finish();
        } else {
            previous.show();
        }
    }

    @Override
    public EMPluginViewStack getPluginViewStack() {
        return stack;
    }

    @Override
    public String getTosUrl() {
        // about:blank gives an empty terms page.
        return "about:blank";
    }

    /** Opens a web survey on top of the current view. */
    public void showSurvey(EMTForm form) {
        new EMPluginFormWebView(this, form).show();
    }

    // What this example leaves to the host app: nothing else is shown or stored.
    @Override public String getPluginName() { return "Example"; }
    @Override public String getPluginReward() { return ""; }
    @Override public boolean hasDisclosures() { return false; }
    @Override public void showUserSettingsDialog() { }
    @Override public void updatePlugin() { }
    @Override public void onHandleTosXml() { }
    /**
     * Reports runtime permissions as enabled.
     */
    @Override public boolean areRuntimePermissionsEnabled() { return true; }
    @Override public EMTRetailer getCurrentRetailer() { return null; }
    @Override public EMFormViewController getFormViewController() { return null; }
    @Override public EMView getMainView() { return null; }
    @Override public EMView getWelcomeView() { return null; }
    /**
     * Returns null here; the plugin's stack is reached only through getPluginViewStack.
     */
    @Override public EMViewStack getViewStack() { return null; }
    @Override public EMCoreUserDevice getUserDevice() { return null; }
    @Override public String getRewardTypeByCountry(String name) { return ""; }
    @Override public void setRewardTypeByCountry(int id) { }
    @Override public String getTitleForReward() { return ""; }
    @Override public boolean hasPreRegisterView() { return false; }
    @Override public void processRestResultErrorsCustom(String method, String message) { }
    @Override protected void processRestResultMethods(String method, String result) { }
    @Override public void removeSurveyNotification() { }
    @Override public void resetUserDevice() { }
    @Override public void showFormCompletion() { }
    @Override public void showNextInputOverview() { }
    @Override public void showInviteFeature() { }
    @Override public void showInviteFeature(boolean useTargetedAction) { }
    @Override public void showRootView() { }
    @Override public void showUpgradeReward(EMTActionItem actionItem) { }
    @Override public void stopAgent() { }
}
