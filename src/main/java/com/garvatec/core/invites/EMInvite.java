/*
 * The data of one invite, filled from the server answer, plus phone number normalization.
 */
package com.garvatec.core.invites;

/**
 * One invite as the server's read_invites answer lists it.
 */
public class EMInvite {

	public String phoneNumber;
	public String status;
	public String createdDate;

	/**
	 * Keeps the digits only, so the same number always gives the same invite link and hash.
	 */
	public static String formatPhoneNumber(String phoneNumber) {
		// Example: "(12) 345-67" becomes "1234567"; a string with no digits becomes empty.
		return phoneNumber.replaceAll("[^0-9]", "");
	}
}
