/*
 * Holds one transaction entry from the sync data as server-supplied strings, and classifies it by
 * its type name through a substring match or an exact match that ignores case.
 */
package com.garvatec.core.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * This class is used in the wrapper for sync data
 */
public class EMTTransaction implements Serializable {

    /**
     * A fixed id lets serialized instances be read back as long as the class stays compatible.
     */
    private static final long serialVersionUID = 1L;

    public String amountInCurrency;
    public String transId;
    public String transDate;
    public String transTypeName;
    public String transStatusTypeName;
    public String xrefId;
    public String detailsDisplay;

    /**
     * This is a case-sensitive substring test. "Weekly Survey Booster Bonus" matches, but "survey
     * booster" does not.
     */
    public boolean isSurveyBooster() {
        if (TextUtils.isEmpty(transTypeName)) {
            return false;
        }
        return transTypeName.contains("Survey Booster");
    }

    /**
     * The whole type name must match, ignoring case. "daily tv plugin reward" matches, but "Daily
     * TV Plugin Reward Bonus" does not.
     */
    public boolean isTVPluginReward() {
        if (TextUtils.isEmpty(transTypeName)) {
            return false;
        }
        return transTypeName.equalsIgnoreCase("Daily TV Plugin Reward");
    }

    @Override
    public String toString() {
        return "EMTTransaction{" +
                "amountInCurrency='" + amountInCurrency + '\'' +
                ", transId='" + transId + '\'' +
                ", transDate='" + transDate + '\'' +
                ", transTypeName='" + transTypeName + '\'' +
                ", transStatusTypeName='" + transStatusTypeName + '\'' +
                ", xrefId='" + xrefId + '\'' +
                ", detailsDisplay='" + detailsDisplay + '\'' +
                '}';
    }
}
