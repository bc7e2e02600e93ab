/*
 * Keeps the locale and user name preferences across a preference reset. The expected order is to
 * construct an instance before the preferences are cleared, then pass it to saveConfig afterwards.
 * saveConfig reads the values from the instance passed in, not from this. setProfileConfig stores
 * the current profile, and setLanguage switches the app's language while it runs.
 */
package com.garvatec.config;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.garvatec.core.util.EMMasterUtil;

import java.util.Locale;

/**
 * The config preferences that survive a preference reset: captured when constructed, written
 * back by saveConfig.
 */
public class EMConfigSettings {

	/**
	 * Either field is null when its preference was never set, and saveConfig then skips that
	 * field.
	 */
	private final String mLocale;
	private final String mUserName;

	public EMConfigSettings(Context context) {
		mLocale = EMMasterUtil.getStringValue(context, "KEY_CONFIG_LOCALE");
		mUserName = EMMasterUtil.getKeyValue(context, "CONFIG_USERNAME");
	}

	public void setProfileConfig(Context context, String profile) {
		EMMasterUtil.setKeyValue(context, "KEY_CONFIG_CURRENT_PROFILE", profile);
	}

	/**
	 * A null value leaves the stored preference as it is; it is not cleared.
	 */
	public void saveConfig(Context context, EMConfigSettings settings) {
		if (settings.mLocale != null) {
			EMMasterUtil.setStringValue(context, "KEY_CONFIG_LOCALE", settings.mLocale);
		}
		if (settings.mUserName != null) {
			EMMasterUtil.setKeyValue(context, "CONFIG_USERNAME", settings.mUserName);
		}
	}

	/**
	 * Applies the language to the app's resources at once.
	 */
	@SuppressWarnings("deprecation")
	public static void setLanguage(Activity activity, String locale) {
		Locale l = new Locale(locale);
		// Also sets the JVM default, so locale-dependent formatting picks up the language.
		Locale.setDefault(l);
		Resources res = activity.getApplicationContext().getResources();
		// This is a copy, so the live configuration object does not change until
		// updateConfiguration applies it.
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(l);
		res.updateConfiguration(config, res.getDisplayMetrics());
		// The activity's resources are updated as well as the application's, so strings loaded
		// through either context use the new language.
		activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
	}
}
