/*
 * Holds one popup survey reward as five strings. Both the copy constructor and copy assign all
 * five fields from another instance, which must be non-null.
 */
package com.garvatec.core.model;

/**
 * Item class to contain server's PopupSurvey response
 */
public class EMTPopupSurvey {
	public String rewardType;
	public String rewardId; // unique id
	public String messageKey;
	public String messageHtml; // Html message
	public String bonusScore; // bonus score

	public EMTPopupSurvey() {
	}

	public EMTPopupSurvey(EMTPopupSurvey other) {
		this.rewardType = other.rewardType;
		this.rewardId = other.rewardId;
		this.messageKey = other.messageKey;
		this.messageHtml = other.messageHtml;
		this.bonusScore = other.bonusScore;
	}

	/**
	 * Overwrites this instance in place rather than creating a new one, so every holder of this
	 * reference sees the new values.
	 */
	public void copy(EMTPopupSurvey other) {
		this.rewardType = other.rewardType;
		this.rewardId = other.rewardId;
		this.messageKey = other.messageKey;
		this.messageHtml = other.messageHtml;
		this.bonusScore = other.bonusScore;
	}

	@Override
	public String toString() {
		return "EMTPopupSurvey{" +
				"bonusScore='" + bonusScore + '\'' +
				", rewardType='" + rewardType + '\'' +
				", rewardId='" + rewardId + '\'' +
				", messageKey='" + messageKey + '\'' +
				", messageHtml='" + messageHtml + '\'' +
				'}';
	}
}
