/*
 * Holds one action item as string fields and derives boolean flags from them. Type checks compare
 * type to fixed codes. The hidden and survey booster flags accept "true" in any letter case or
 * "1". The upgrade and daily-limit checks ask EMMasterUtil.isValidInteger whether the string is
 * accepted. Equality and hashing use the same eight fields, so page, creative, the plugin names
 * and the remaining fields play no part in matching items.
 */
package com.garvatec.core.model;

import android.text.TextUtils;

import com.garvatec.core.util.EMMasterUtil;

public class EMTActionItem {

    public String amountInCurrency;
    public String id;
    public String type;
    public String shortText;
    public String longText;
    public String page;
    public String currencyName;
    public String creative;
    public String creativeWidth;
    public String creativeHeight;
    public String isHidden; // flag to see if this action item is currently hidden
    public String isRequired; // flag to see if this action item is currently required
    public String pluginPackageName;
    public String pluginTitleName;
    public String isSurveyBooster;
    public String upgradeToVersionCode;
    public String inviteLimitedTimeOnly;
    public String maxPerDay;

    /**
     * A blank or null isHidden means visible. Otherwise only "true" in any letter case or "1"
     * counts, so "yes" or " true" reads as not hidden.
     */
    public boolean isHidden() {
        return !TextUtils.isEmpty(isHidden) && (
                isHidden.toLowerCase().toLowerCase().equals("true") || isHidden.toLowerCase().toLowerCase().equals("1"));
    }

    /**
     * shortText must be non-null. type is read only when shortText lacks the case-sensitive
     * "Invite Reward" prefix, and then it must be non-null too.
     */
    public boolean isInvite() {
        return shortText.startsWith("Invite Reward") || type.equals("INVITE");
    }

    /**
     * True when upgradeToVersionCode is non-empty and isValidInteger does not return -1 for it.
     * The version number itself is not compared with anything here.
     */
    public boolean isUpgradeReward() {
        if(TextUtils.isEmpty(upgradeToVersionCode)) return false;
        if(EMMasterUtil.isValidInteger(upgradeToVersionCode) == -1) return false;
        return true;
    }

    /**
     * Only checks that maxPerDay is set and accepted by isValidInteger. No per-day count is read,
     * so any accepted limit gives true.
     */
    public boolean isMaxedPerDayReached() {
        if(TextUtils.isEmpty(maxPerDay)) return false;
        if(EMMasterUtil.isValidInteger(maxPerDay) == -1) return false;
        return true;
    }

    /**
     * type must be non-null for this and the other type checks below.
     */
    public boolean isAcrReward() {
        return type.equals("ACR");
    }

    public boolean isAcrCustomReward() {
        return !TextUtils.isEmpty(pluginPackageName) || !TextUtils.isEmpty(pluginTitleName);
    }

    /**
     * type must be non-null, and a SURVEY_BOOSTER type wins before isSurveyBooster is read. The
     * "1" test is exact, while "true" ignores letter case.
     */
    public boolean isSurveyBoosterRewardOrAnnouncement() {
        return type.equals("SURVEY_BOOSTER") || (!TextUtils.isEmpty(isSurveyBooster) && (isSurveyBooster.toLowerCase().equals("true") || isSurveyBooster.equals("1")));
    }

    /**
     * Any non-empty value counts as limited time, including "false" or "0".
     */
    public boolean isInviteLimitedTimeOnly() {
        return !TextUtils.isEmpty(inviteLimitedTimeOnly);
    }

    public boolean isCaptureReward() {
        return type.equals("CAPTURE");
    }

    public boolean isCrowdSource() {
        return type.equals("CROWD_SOURCE");
    }

    public boolean isExtraDevice() {
        // Exact, case-sensitive match on the whole shortText, which must be non-null.
        return shortText.equals("Extra Device Reward");
    }

    @Override
    public String toString() {
        // Leaves out longText, isRequired and the survey, upgrade, invite and limit fields.
        return "EMTActionItem{" +
                "amountInCurrency='" + amountInCurrency + '\'' +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", shortText='" + shortText + '\'' +
                ", currencyName='" + currencyName + '\'' +
                ", page='" + page + '\'' +
                ", creative='" + creative + '\'' +
                ", creativeWidth='" + creativeWidth + '\'' +
                ", creativeHeight='" + creativeHeight + '\'' +
                ", isHidden='" + isHidden + '\'' +
                ", pluginPackageName='" + pluginPackageName + '\'' +
                ", pluginTitleName='" + pluginTitleName + '\'' +
                '}';
    }

    /**
     * Two nulls in the same field count as equal. isHidden is compared as the raw string, so
     * "TRUE" and "true" differ even though isHidden() is true for both.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // EMTActionItem.
        if (o == null || getClass() != o.getClass()) return false;

        EMTActionItem that = (EMTActionItem) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (shortText != null ? !shortText.equals(that.shortText) : that.shortText != null)
            return false;
        if (longText != null ? !longText.equals(that.longText) : that.longText != null)
            return false;
        if (amountInCurrency != null
                ? !amountInCurrency.equals(that.amountInCurrency)
                : that.amountInCurrency != null) {
            return false;
        }
        if (currencyName != null
                ? !currencyName.equals(that.currencyName)
                : that.currencyName != null) {
            return false;
        }
        if (isHidden != null ? !isHidden.equals(that.isHidden) : that.isHidden != null) return false;
        return isRequired != null ? isRequired.equals(that.isRequired) : that.isRequired == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields as equals, in the same order, so equal items hash alike; a
        // field added to equals must be added here too. Null fields add 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (shortText != null ? shortText.hashCode() : 0);
        result = 31 * result + (longText != null ? longText.hashCode() : 0);
        result = 31 * result + (amountInCurrency != null ? amountInCurrency.hashCode() : 0);
        result = 31 * result + (currencyName != null ? currencyName.hashCode() : 0);
        result = 31 * result + (isHidden != null ? isHidden.hashCode() : 0);
        result = 31 * result + (isRequired != null ? isRequired.hashCode() : 0);
        return result;
    }
}
