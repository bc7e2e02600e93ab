/*
 * Settings that vary per flavor: the profile and debug flag, plus the base URL, user name and
 * reward mode looked up by country code.
 */
package com.garvatec.config;

/**
 * Build flavor settings: the server profile, and the base URL and user name per country.
 */
public interface EMFlavorConfig {

	String getConfigProfile();

	String getBaseUrl(String countryCode);

	String getUserName(String countryCode);

	boolean isDebug();

	int getRewardModeInt(String countryCode);
}
