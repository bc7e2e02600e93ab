/*
 * Holds the state a sync response carries, mostly as raw strings and lists, and turns those
 * strings into typed settings when they are read. Flag strings go through isFlagTrue, which
 * accepts "1" or "true" in any case. Numeric strings go through EMMasterUtil parsing, with
 * defaults or clamping added here. List and config getters return a fresh empty object when the
 * field is null. The copy constructor shares list references with the older object but rebuilds
 * the invite, reward popup and plugin configs through their copy methods. setAcrCustomFlag and
 * setUserSentry take a Context and write derived values into local storage through EMMasterUtil.
 */
package com.garvatec.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.garvatec.core.R;
import com.garvatec.core.util.EMMasterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used as a wrapper for sync data.
 */
@SuppressWarnings("unused")
public class EMTSyncData {

    /**
     * The public string fields are written and read directly by other code; none of them is parsed
     * or checked until a getter below interprets it.
     */
    public String userDeviceId;
    public String token;
    public String email;
    public String activeStatus;
    public String balanceInCurrency;
    public String currencyPerDay;
    public String currencyPerSurvey;
    /**
     * May be null. getHistory then returns a new empty list that is not stored, so anything added
     * to that list is lost.
     */
    private List<EMTTransaction> history;
    private List<EMTRetailer> catalog;
    /**
     * Shared by the index and id lookups below. If it stays null, addActionItem drops new items
     * and every lookup sees an empty list.
     */
    private List<EMTActionItem> actionItems;
    public String facebookUserId;
    public String triggerUpload;
    public String triggerReset;
    public String eraseNmpConfig;
    public String regCount;
    public String thirdPartyXrefId;
    private EMTInviteConfig inviteConfig;
    /**
     * The copy constructor keeps this popup only when its rewardId names an item in the copied
     * actionItems.
     */
    private EMTPopupSurvey showRewardData;
    public String bonusScore;
    private String requiredSurveyId;
    private String password;
    private String meterToRun;
    private String peopleInvited;
    private EMTPluginConfig pluginConfig;
    private List<EMTActionItem> userAnnouncements;
    private String userState;
    private String userStateAction;
    private String userFirstVersionCode;
    /**
     * The delay and code strings below are parsed only when their getters are called, so a
     * malformed value is stored without complaint and surfaces later as whatever the parser
     * returns.
     */
    private String uploadDelayInMins;
    private String meterActionCode;
    private String sendAllApps;
    private String enableMediaCapture;
    private String syncDelayInMins;
    /**
     * An unset value means Sentry is on; see useSentry().
     */
    private String useSentry;
    private String enableSense360;
    private String disableNmpMeter;
    private String enableMediaCaptureApps;
    /**
     * Read through isEnableNetworkSlices, which clamps it to 0..30.
     */
    private String enableNetworkSlices;
    /**
     * Any non-empty value makes setAcrCustomFlag clear the stored custom-reward flag before it
     * checks the action items.
     */
    private String shouldRemoveCustomReward;
    public String recaptcha;

    public EMTSyncData() {

    }

    /**
     * oldObject must be non-null. history, actionItems and userAnnouncements are assigned by
     * reference, so the two objects share those lists and an item hidden or added through one is
     * seen through the other.
     */
    public EMTSyncData(EMTSyncData oldObject) {

        userDeviceId = oldObject.userDeviceId;
        token = oldObject.token;

        if (oldObject.email != null) {
            email = oldObject.email;
        }

        activeStatus = oldObject.activeStatus;
        balanceInCurrency = oldObject.balanceInCurrency;
        currencyPerDay = oldObject.currencyPerDay;
        currencyPerSurvey = oldObject.currencyPerSurvey;
        history = oldObject.history;
        // A null or empty old catalog leaves catalog null, which getCatalog answers with a new
        // empty list.
        if (oldObject.catalog != null && oldObject.catalog.size() != 0) {
            catalog = oldObject.catalog;
        }
        actionItems = oldObject.actionItems;
        facebookUserId = oldObject.facebookUserId;
        triggerUpload = oldObject.triggerUpload;
        triggerReset = oldObject.triggerReset;
        eraseNmpConfig = oldObject.eraseNmpConfig;
        regCount = oldObject.regCount;
        thirdPartyXrefId = oldObject.thirdPartyXrefId;

        // Set to null first so that a missing old config stays null, and getInviteConfig then
        // hands out a default instance.
        inviteConfig = null;
        if (oldObject.inviteConfig != null) {
            inviteConfig = new EMTInviteConfig();
            inviteConfig.copy(oldObject.inviteConfig);
        }

        showRewardData = null;

        // This check depends on actionItems having already been copied above, because
        // getRewardIndex and getActionItem read this new object's list. For example, rewardId "r7"
        // with no item whose id is "r7" gives index -1, getActionItem(-1) returns null, and the
        // popup is not carried over.
        if (oldObject.showRewardData != null && !TextUtils.isEmpty(oldObject.showRewardData.rewardId)
                && getActionItem(getRewardIndex(oldObject.showRewardData.rewardId)) != null) {
            showRewardData = new EMTPopupSurvey();
            showRewardData.copy(oldObject.showRewardData);
        }

        bonusScore = oldObject.bonusScore;
        requiredSurveyId = oldObject.requiredSurveyId;

        // A newly built object still has a null password here, so the old value is taken.
        if (password == null) {
            password = oldObject.password;
        }
        meterToRun = oldObject.meterToRun;
        peopleInvited = oldObject.peopleInvited;

        // Handled the same way as inviteConfig: null unless the old object had one, which is then
        // filled in through copy.
        pluginConfig = null;

        if (oldObject.pluginConfig != null) {
            pluginConfig = new EMTPluginConfig();
            pluginConfig.copy(oldObject.pluginConfig);
        }

        userAnnouncements = oldObject.userAnnouncements;

        userState = oldObject.userState;
        userStateAction = oldObject.userStateAction;
        userFirstVersionCode = oldObject.userFirstVersionCode;
        uploadDelayInMins = oldObject.uploadDelayInMins;
        meterActionCode = oldObject.meterActionCode;
        sendAllApps = oldObject.sendAllApps;
        enableMediaCapture = oldObject.enableMediaCapture;
        syncDelayInMins = oldObject.syncDelayInMins;
        useSentry = oldObject.useSentry;

        enableSense360 = oldObject.enableSense360;
        disableNmpMeter = oldObject.disableNmpMeter;
        enableMediaCaptureApps = oldObject.enableMediaCaptureApps;
        enableNetworkSlices = oldObject.enableNetworkSlices;
        shouldRemoveCustomReward = oldObject.shouldRemoveCustomReward;
        recaptcha = oldObject.recaptcha;
    }


    @Override
    public String toString() {

        // token and password print as *** when set and as null when not, so their values never
        // appear in the string. catalog, inviteConfig, pluginConfig and shouldRemoveCustomReward
        // are not printed, and userStateAction is labelled userAction.
        String dups = "userAnnouncements=\'" + userAnnouncements + "\', actionItems=\'" + actionItems
                + "\', userDeviceId=\'" + userDeviceId + "\', token=\'" + (token != null ? "***" : null) + "\',"
                + " email=\'" + email + "\', activeStatus=\'" + activeStatus + "\',"
                + " balanceInCurrency=\'" + balanceInCurrency + "\',"
                + " currencyPerDay=\'" + currencyPerDay + "\', currencyPerSurvey=\'" + currencyPerSurvey + "\',"
                + " history=" + history + ", facebookUserId=\'" + facebookUserId + "\', triggerUpload=\'"
                + triggerUpload + "\', triggerReset=\'" + triggerReset + "\', eraseNmpConfig=\'" + eraseNmpConfig
                + "\', regCount=\'" + regCount + "\', thirdPartyXrefId=\'"
                + thirdPartyXrefId + "\', showRewardData=" + showRewardData + ", bonusScore="
                + bonusScore + ", requiredSurveyId=" + requiredSurveyId
                + ", password=" + (password != null ? "***" : null) + ", meterToRun=" + meterToRun
                + ", userState=" + userState + ", userAction=" + userStateAction
                + ", userFirstVersionCode=" + userFirstVersionCode
                + ", peopleInvited=" + peopleInvited
                + ", meterActionCode=" + meterActionCode
                + ", sendAllApps=" + sendAllApps + ", enableMediaCapture="
                + enableMediaCapture + ", uploadDelayInMins="
                + uploadDelayInMins + ", syncDelayInMins=" + syncDelayInMins
                + ", disableNmpMeter=" + disableNmpMeter + ", useSentry="
                + useSentry + ", enableSense360=" + enableSense360
                + ", enableMediaCaptureApps=" + enableMediaCaptureApps
                + ", recaptcha=" + recaptcha
                + "}";

        return "EMTSyncData{"
                + dups;

    }

    /**
     * The empty list returned for a null catalog is not stored, so adding to it does not change
     * this object.
     */
    public List<EMTRetailer> getCatalog() {
        if (catalog == null) {
            return new ArrayList<>();
        }
        return catalog;
    }

    public List<EMTTransaction> getHistory() {
        if (history == null) {
            return new ArrayList<>();
        }
        return history;
    }

    public EMTPopupSurvey getShowRewardData() {
        return showRewardData;
    }

    public void setShowRewardData(EMTPopupSurvey showRewardData) {
        this.showRewardData = showRewardData;
    }

    /**
     * The default instance is created on each call and not kept, so changes made to it are lost.
     */
    public EMTInviteConfig getInviteConfig() {
        return (inviteConfig == null) ? new EMTInviteConfig() : inviteConfig;
    }

    public EMTPluginConfig getPluginConfig() {
        return (pluginConfig == null) ? new EMTPluginConfig() : pluginConfig;
    }

    public List<EMTActionItem> getActionItems() {
        if (actionItems == null) {
            return new ArrayList<>();
        }
        return actionItems;
    }

    /**
     * Accepts only 0 to size-1. Any other value, including the -1 that getRewardIndex returns for
     * no match, gives null instead of an exception.
     */
    public EMTActionItem getActionItem(int index) {
        if (index >= getActionItems().size() || index < 0) {
            return null;
        }
        return getActionItems().get(index);
    }

    /**
     * Returns the first item whose id equals id. A null or empty id returns null without scanning
     * the list.
     */
    public EMTActionItem getActionItemBasedOnId(String id) {

        List<EMTActionItem> actionItems = getActionItems();

        if (TextUtils.isEmpty(id)) {
            return null;
        }

        for (int index = 0; index < actionItems.size(); index++) {
            if (id.equals(actionItems.get(index).id)) {
                return actionItems.get(index);
            }
        }

        return null;
    }

    /**
     * Items are marked hidden rather than removed, and every item with a matching id is marked.
     * The list keeps its size, so indexes from getRewardIndex stay valid. A null or empty id does
     * nothing.
     */
    public void removeItemFromActionList(String id) {
        List<EMTActionItem> actionItems = getActionItems();

        if (TextUtils.isEmpty(id)) {
            return;
        }

        for (int index = 0; index < actionItems.size(); index++) {
            if (id.equals(actionItems.get(index).id)) {
                actionItems.get(index).isHidden = "true";
            }
        }
    }

    public String getRequiredSurveyId() {
        return requiredSurveyId;
    }

    public void setRequiredSurveyId(String requiredSurveyId) {
        this.requiredSurveyId = requiredSurveyId;
    }

    public String getPassword() {
        return password;
    }

    public String getPeopleInvited() {
        return peopleInvited;
    }

    /**
     * Gives 0 when the string is empty, or when isValidInteger returns -1. A literal "-1"
     * therefore also reads as 0, and callers never get -1.
     */
    public int getPeopleInvitedInt() {

        if (TextUtils.isEmpty(peopleInvited)) {
            return 0;
        }
        int peopleInvitedInt = EMMasterUtil.isValidInteger(peopleInvited);
        if (peopleInvitedInt != -1) {
            return peopleInvitedInt;
        } else {
            return 0;
        }
    }

    @SuppressWarnings("unused")
    public int getRewardIndex(String id) {

        List<EMTActionItem> actionItems = getActionItems();

        if (TextUtils.isEmpty(id)) {
            return -1;
        }

        for (int index = 0; index < actionItems.size(); index++) {
            if (id.equals(actionItems.get(index).id)) {
                return index;
            }
        }

        return -1;
    }

    public String getMeterToRun() {
        return meterToRun;
    }

    public List<EMTActionItem> getUserAnnouncements() {
        if (userAnnouncements == null) {
            return new ArrayList<>();
        }
        return userAnnouncements;
    }

    public void setUserAnnouncements(List<EMTActionItem> userAnnouncements) {
        this.userAnnouncements = userAnnouncements;
    }

    public String getUserState() {
        return userState;
    }

    public String getUserFirstVersionCode() {
        return userFirstVersionCode;
    }

    public String getUserStateParams() {
        return userStateAction;
    }

    /**
     * Passes on whatever isValidLong returns. No default is applied here for an empty or bad
     * value.
     */
    public long getUploadDelayInMins() {
        return EMMasterUtil.isValidLong(uploadDelayInMins);
    }

    public int getMeterActionCode() {
        return EMMasterUtil.isValidInteger(meterActionCode);
    }

    /***
     * @return -1, if not set. else the parsed sync delay.
     */
    @SuppressWarnings("unused")
    public int getSyncDelayInMins() {
        // An empty string gives -1 without being parsed. Anything else returns isValidInteger's
        // result unchanged.
        return (TextUtils.isEmpty(syncDelayInMins)) ? -1
                : EMMasterUtil.isValidInteger(syncDelayInMins);
    }

    /***
     * Should the SDK send all the apps to the server ?
     * @return True if true
     */
    @SuppressWarnings("unused")
    public boolean getSendAllApps() {
        return isFlagTrue(sendAllApps);
    }

    /***
     * @return the raw media capture apps value.
     */
    @SuppressWarnings("unused")
    public String getEnableMediaCaptureByApps() {
        return enableMediaCaptureApps;
    }

    /***
     * @return the raw media capture apps value.
     */
    public String getThirdPartyStringsToResetNmp() {
        // Returns the same enableMediaCaptureApps string as getEnableMediaCaptureByApps and
        // getThirdPartyCountToResetNmp.
        return enableMediaCaptureApps;
    }

    /***
     * @return the raw media capture apps value.
     */
    @SuppressWarnings("unused")
    public String getThirdPartyCountToResetNmp() {
        return enableMediaCaptureApps;
    }


    /***
     * @return the raw legacy media capture value.
     */
    @SuppressWarnings("unused")
    public String getLegacyEnableMediaCapture() {
        return enableMediaCapture;
    }

    /***
     * This checks if we should enable media capture or not.
     * @return If it's set to 1 / or string == "true"
     */
    public boolean isEnableMediaCapture() {
        // Uses the same rule as isFlagTrue, so "1" and "TRUE" enable it and "yes" does not.
        return isFlagTrue(enableMediaCapture);
    }

    @SuppressWarnings("unused")
    public boolean isEnableSense360Capture() {
        return isFlagTrue(enableSense360);
    }

    /**
     * The result always falls in 0..30. Examples: "45" gives 30, "12" gives 12, "-5" gives 0, and
     * a parse result of -1 gives 0. The string is parsed before the emptiness check, and for an
     * empty string that parsed value is ignored and 0 is returned.
     */
    public int isEnableNetworkSlices() {
        int syncDelaySet = EMMasterUtil
                .isValidInteger(enableNetworkSlices);

        if(TextUtils.isEmpty(enableNetworkSlices)) {
            return 0; // Default
        }

        if(syncDelaySet > 30) {
            return 30;
        }

        if(syncDelaySet < -1) {
            return 0; // minimum.
        }else if (syncDelaySet == -1) {
            return 0;
        }

        return syncDelaySet;
    }

    /***
     * @return true only when the flag is "1" or "true"
     */
    @SuppressWarnings("unused")
    public boolean getDisableNmpMeter() {
        return isFlagTrue(disableNmpMeter);
    }

    /***
     * @return the raw sense360 flag value.
     */
    @SuppressWarnings("unused")
    public String getEnableSense360() {
        return enableSense360;
    }

    /***
     * Helper function to evaluate if the string flag is true.
     * @param flag Any string.
     * @return true when it's true, false otherwise.
     */
    public boolean isFlagTrue(String flag) {
        // Null and empty are false. Only an exact "1" or "true" in any letter case counts.
        // Examples: "TRUE" is true, while "yes", "0" and " true" with a leading space are false.
        if (TextUtils.isEmpty(flag)) {
            return false;
        }
        return flag.equals("1") || flag.toLowerCase().equals("true");
    }

    /***
     * This is a utility function to add an action item to the
     * local cache.
     * @param actionItem - ActionItem to add to the local
     */
    public void addActionItem(EMTActionItem actionItem) {
        // When actionItems is null the item is dropped. The list returned by getActionItems is not
        // stored, so adding through it would not help either.
        if (actionItems != null) {
            actionItems.add(actionItem);
        }
    }

    /***
     * Checks if this session should fly on Sentry or not.
     * @return  true when session should fly on Sentry.
     *          Defaults to true unless the flag is "false".
     */
    @SuppressWarnings("unused")
    public boolean useSentry() {
        // On by default. Only "false" in any case turns it off, so "0" or "no" still gives true.
        if (TextUtils.isEmpty(useSentry)) {
            return true;
        }
        return !useSentry.toLowerCase().equals("false");
    }

    /***
     * @param value Sets whether to use sense360
     *              or fall back.
     */
    @SuppressWarnings("unused")
    public void setSense360(@SuppressWarnings("SameParameterValue") boolean value) {
        // Stored as "1" or "0" so that isEnableSense360Capture reads it back through isFlagTrue.
        if (value) {
            enableSense360 = "1";
        } else {
            enableSense360 = "0";
        }
    }

    /***
     * Sets the ACR custom reward related local cache data.
     */
    public void setAcrCustomFlag(Context context) {
        // The clear runs before the loop, so an ACR custom reward in the current list still sets
        // the flag back to true. When several items match, the last one's amount and name are the
        // values left stored. With no removal flag and no match, nothing stored is touched.
        if (!TextUtils.isEmpty(shouldRemoveCustomReward)) {
            EMMasterUtil.setBoolValue(context, "KEY_ACR_CUSTOM_REWARD", false);
        }

        if (actionItems != null) {
            for (EMTActionItem actionItem : actionItems) {
                if (actionItem != null && actionItem.isAcrCustomReward()) {
                    EMMasterUtil.setBoolValue(context, "KEY_ACR_CUSTOM_REWARD", true);
                    EMMasterUtil.setStringValue(context, "KEY_REWARD_VALUE", actionItem.amountInCurrency);
                    // The name comes from the app string resource unless the item has a non-empty
                    // pluginTitleName.
                    String rewardName = context.getString(R.string.acr_app_name);
                    if (!TextUtils.isEmpty(actionItem.pluginTitleName)) {
                        rewardName = actionItem.pluginTitleName;
                    }
                    EMMasterUtil.setStringValue(context, "KEY_REWARD_NAME", rewardName);
                }
            }
        }
    }

    /***
     * Caching value of whether we are on Sentry or not.
     * @param context Application context.
     */
    public void setUserSentry(Context context) {
        // Stores the computed result, so an unset useSentry flag is cached as true.
        EMMasterUtil.setBoolValue(context, "KEY_USE_SENTRY", useSentry());
    }

    public String getRecaptcha() {
        return recaptcha;
    }

    public boolean isEraseNmpConfigTrue() {
        // Gives the same result as isFlagTrue: only "1" or "true" in any case count.
        return (eraseNmpConfig != null) && (eraseNmpConfig.equals("1") ||
                eraseNmpConfig.toLowerCase().equals("true"));
    }
}
