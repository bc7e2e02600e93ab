package com.garvatec.core.abstracts;

import android.os.Bundle;

import com.garvatec.core.activity.EMCoreActivityAbstract;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.view.EMPluginViewStack;

/**
 * Extends the EMCoreActivityAbstract to add common functionality for plugins
 */

public abstract class EMCorePluginActivityAbstract extends EMCoreActivityAbstract {
    /**
     * Each plugin supplies its own settings dialog, view stack, name, reward text and disclosure
     * flag.
     */
    public abstract void showUserSettingsDialog();
    public abstract void updatePlugin();
    public abstract EMPluginViewStack getPluginViewStack();
    public abstract String getPluginName();
    public abstract String getPluginReward();
    public abstract boolean hasDisclosures();

    /**
     * The core setup, sync, registration, redeem and navigation hooks below are deliberate no-ops
     * for a plugin.
     */
    @Override
    public void configCore() {
        // Nothing to do
    }

    @Override
    public void onCreateDefaultLogic() {

    }

    @Override
    public void onCreateSyncLogic() {

    }

    @Override
    public void handleSurveyBoosterNotification() {

    }

    @Override
    public void onHandlePreRegister() {
        // Do nothing
    }

    @Override
    public void onHandleRegister() {
        // Do nothing
    }

    @Override
    public void onHandleMobileInfo(String aToken) {
        // Do nothing
    }

    @Override
    public void onHandleRedeem() {
        // Do nothing
    }

    @Override
    public void onHandleTos() {
        // Do nothing
    }

    @Override
    public void onHandleDecline() {
        // Do nothing
    }

    @Override
    public void onHandleRefresh() {
        // Do nothing
    }

    @Override
    public void onHandleAgent() {
        // Do nothing
    }

    @Override
    public void onHandleExit() {
        // Do nothing
    }

    @Override
    public void onHandleEnterEmail(String aEmail, String aPrid) {
        // Do nothing
    }

    @Override
    public void onHandleSupportRequest(String aSubject, String aMessage) {
        // Do nothing
    }

    @Override
    public void onRedeemFinish() {
        // Do nothing
    }

    @Override
    public void configDebug() {
        // Do nothing
    }

    /**
     * Plugins have no result receiver, so callers must cope with null here. Results that do arrive
     * are ignored in onReceiveResult.
     */
    @Override
    public EMResultReceiver getResultReceiver() {
        return null;
    }


    public void showPluginView() {
        showRootView();
    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Nothing to do if this is a plugin...
    }

    public void showReward(String aReward) {
        // Reward not shown for plugin.
    }
}
