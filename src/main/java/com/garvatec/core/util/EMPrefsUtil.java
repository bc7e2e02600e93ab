/*
 * Static get/set wrappers around the app's SharedPreferences stores, plus advertising-id and
 * install-referrer lookups built on them. Getters fall back to fixed defaults when a key is
 * absent: "" for strings, -1 for ints and longs, false for booleans, unless an overload takes its
 * own default. Setters named set call commit, which writes to disk before returning, while the
 * apply variants update memory at once and write in the background. Each setter opens a fresh
 * Editor and finishes it in the same call, so writes are never batched across calls.
 */
package com.garvatec.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Three separate preference files are used: APP_DATA, PREF_AS and com.garvatec.core. Each name is the
 * file's on-disk identity, so renaming one leaves the existing values behind.
 */
public class EMPrefsUtil extends EMAppUtil {

    /*
    Get Shared Prefs
     */
    public static SharedPreferences getSharedPrefs(Context context) {
        // Default store; saveReferrer and getReferrerByKey open this same "APP_DATA" file by name,
        // so their keys are also visible through these getters.
        return context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
    }

    /*
        Get Editor
     */
    public static SharedPreferences.Editor getEditor(Context context) {

        SharedPreferences preferences = getSharedPrefs(context);
        // Each call yields a new Editor; its changes are lost unless commit or apply is called on
        // that same object.
        return preferences.edit();
    }

    /* Getters */
    public static String getStringValue(Context context, String key) {
        // A missing key reads as "".
        return getStringValue(context, key, "");
    }

    public static String getStringValue(Context context, String key, String dataValue) {
        SharedPreferences preferences = getSharedPrefs(context);
        // dataValue is returned only when the key is absent; a stored empty string comes back as
        // is.
        return preferences.getString(key, dataValue);
    }

    public static String getStringByAppIdValue(Context context, String key) {
        // Reads the "com.garvatec.core" store, with "" for a missing key.
        return getStringByAppIdValue(context, key, "");
    }

    public static String getStringByAppIdValue(Context context, String key, String dataValue) {
        SharedPreferences preferences = getSharedPrefsByAppId(context);
        return preferences.getString(key, dataValue);
    }

    /**
     * Tries the AS store first, then the app-id lookup, then the general store. An empty result
     * from one step falls through to the next; only the last step falls back to onlineMasterKey.
     */
    public static String getStringValueByAppIdAndDefault(Context context, String key, String onlineMasterKey) {

        //value by app id data
        String appData = EMPrefsUtil.getStringValueByASId(context, key);

        // TextUtils.isEmpty treats null and "" alike, so a key stored as an empty string in
        // PREF_AS still falls through to the next step.
        if (TextUtils.isEmpty(appData)) {
            appData = EMMasterUtil.getStringValueByAppId(context, key);
        }
        if (TextUtils.isEmpty(appData)) {

            appData = EMMasterUtil.getStringValue(context, key, onlineMasterKey);
        }


        return appData;
    }

    public static int getIntValue(Context context, String key) {
        SharedPreferences preferences = getSharedPrefs(context);
        // Because -1 is the default, a stored -1 can't be told apart from a missing key.
        return preferences.getInt(key, -1);
    }

    public static long getLongValue(Context context, String key) {
        SharedPreferences preferences = getSharedPrefs(context);
        return preferences.getLong(key, -1);
    }

    public static long getLongValue(Context context, String key, long value) {
        SharedPreferences preferences = getSharedPrefs(context);
        return preferences.getLong(key, value);
    }

    public static boolean getBoolValue(Context context, String key) {
        SharedPreferences preferences = getSharedPrefs(context);
        // Absent keys read as false.
        return preferences.getBoolean(key, false);
    }

    public static boolean getBoolValue(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = getSharedPrefs(context);
        return preferences.getBoolean(key, defaultValue);
    }

    public static void setStringValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        // commit blocks until the value is on disk; its boolean result is ignored.
        editor.commit();
    }

    //remove Shared Pref
    public static void removeSharedPref(Context context, String key) {
        SharedPreferences.Editor editor = getEditor(context);
        // After removal, every getter for this key returns its default again.
        editor.remove(key);
        editor.commit();
    }

    public static void setStringValueApply(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        // apply updates the in-memory value at once and writes to disk later, so it doesn't block
        // the calling thread.
        editor.apply();
    }

    public static void setIntValue(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setLongValue(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.commit();
    }

    public static void applyLongValue(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.apply();
    }

    public static void setBoolValue(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getKeyValue(Context context, String key) {
        return getStringValue(context, key);
    }

    /**
     * This method is used to update the keys which are confgiurable on the fly
     *
     * @param context
     * @param key
     * @param keyValue
     */
    public static void setKeyValue(Context context, String key, String keyValue) {
        // Same as setStringValue, so the value lands in APP_DATA where getKeyValue reads it.
        setStringValue(context, key, keyValue);
    }

    public static String getKeyValue(Context context, String key, String defValue) {
        String value = getKeyValue(context, key);
        // An empty stored value counts as unset: with "" stored and defValue "x", the result is
        // "x".
        if (!TextUtils.isEmpty(value)) {
            return value;
        } else {
            return defValue;
        }
    }

    /********************************************** BY AS ID ID starts********************************************/
    public static SharedPreferences getSharedPrefsByASId(Context context) {
        // Separate "PREF_AS" file; its keys never collide with same-named keys in the other
        // stores.
        return context.getSharedPreferences("PREF_AS", Context.MODE_PRIVATE);
    }

    /*
    Get Editor
     */
    public static SharedPreferences.Editor getEditorByASId(Context context) {

        SharedPreferences preferences = getSharedPrefsByASId(context);
        return preferences.edit();
    }
    /********************************************** BY AS ID ID ends ********************************************/


    /********************************************** BY APP ID starts********************************************/
    public static SharedPreferences getSharedPrefsByAppId(Context context) {
        return context.getSharedPreferences("com.garvatec.core", Context.MODE_PRIVATE);
    }

    /*
    Get Editor
     */
    public static SharedPreferences.Editor getEditorByAppId(Context context) {

        SharedPreferences preferences = getSharedPrefsByAppId(context);
        return preferences.edit();
    }

    public static void setBoolValueByAppId(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditorByAppId(context);
        editor.putBoolean(key, value);
        // Synchronous write to the app-id store, as setBoolValue does for APP_DATA.
        editor.commit();
    }

    public static boolean getBoolValueByAppId(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = getSharedPrefsByAppId(context);
        return preferences.getBoolean(key, defaultValue);
    }

    public static void setStringValueByAppId(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditorByAppId(context);
        editor.putString(key, value);
        editor.commit();
    }


    public static void setLongValueByAppId(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditorByAppId(context);
        editor.putLong(key, value);
        editor.commit();
    }

    public static void applyLongValueByAppId(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditorByAppId(context);
        editor.putLong(key, value);
        // Asynchronous counterpart of setLongValueByAppId.
        editor.apply();
    }

    public static void setStringValueByASId(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditorByASId(context);
        editor.putString(key, value);
        // Writes to PREF_AS, the store getStringValueByAppIdAndDefault checks first.
        editor.commit();
    }

    public static void applyStringValueByAppId(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditorByAppId(context);
        editor.putString(key, value);
        editor.apply();
    }

    public static void applyStringValueByASId(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditorByASId(context);
        editor.putString(key, value);
        editor.apply();
    }
    /********************************************** BY APP ID ends********************************************/

    public static long getLongValueByAppId(Context context, String key, long value) {
        SharedPreferences preferences = getSharedPrefsByAppId(context);
        // The caller's default is returned only when the key is absent.
        return preferences.getLong(key, value);
    }

    public static String getStringValueByAppId(Context context, String key) {
        SharedPreferences preferences = getSharedPrefsByAppId(context);
        return preferences.getString(key, "");
    }

    public static String getStringValueByASId(Context context, String key, String value) {
        SharedPreferences preferences = getSharedPrefsByASId(context);
        return preferences.getString(key, value);
    }

    public static String getStringValueByASId(Context context, String key) {
        SharedPreferences preferences = getSharedPrefsByASId(context);
        return preferences.getString(key, "");
    }


    public static String getStringValueByAppId(Context context, String key, String value) {
        SharedPreferences preferences = getSharedPrefsByAppId(context);
        return preferences.getString(key, value);
    }

    /* Shared prefs helpers */
    public static boolean isSharedPrefSame(Context context, String key, String value) {
        // getStringValue maps a missing key to "", so comparing against "" is true for an absent
        // key, and a null value always gives false.
        if (getStringValue(context, key).equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSharedPrefSameByAppId(Context context, String key, String value) {
        if (getStringByAppIdValue(context, key).equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSharedPrefSame(Context context, String key, boolean value) {
        // A missing key reads as false, so comparing against false returns true for it.
        if (getBoolValue(context, key) == value) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSharedPrefSameByAppId(Context context, String key, boolean value) {
        // Same absent-as-false reading as the APP_DATA version.
        if (getBoolValueByAppId(context, key, false) == value) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSharedPrefSameByASId(Context context, String key, String value) {
        // Missing keys read as "", as in the other string comparisons.
        if (getStringValueByASId(context, key).equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    //advertising id methods
    public static String getFinalAdvertisingId(Context mContext) {
        // The device id is fetched first and blocks even when a debug override is set; a non-empty
        // override then replaces it.
        String advertisingId = getAdvertisingIdSynchronous(mContext);

        if (!TextUtils.isEmpty(EMPrefsUtil.getAdvertisingIdDebug(mContext))) {
            advertisingId = EMPrefsUtil.getAdvertisingIdDebug(mContext);
        }

        // Null when the lookup failed and no override is set.
        return advertisingId;
    }

    private static String getAdvertisingIdSynchronous(final Context aContext) {

        // A one-element array lets the Runnable hand its result back, since locals it captures
        // must be effectively final.
        final String[] advertisingId = new String[1];
        Thread t = null;

        try {
            // AdvertisingIdClient.getAdvertisingIdInfo throws when called on the main thread, so
            // the lookup runs on a worker thread.
            t = new Thread(new Runnable() {
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(aContext);
                        if (adInfo != null) {
                            advertisingId[0] = adInfo.getId();
                        } else {
                            EMLog.d("EMRestController", "Could not get advertising id, getAdvertisingIdInfo() returned null");
                        }
                    } catch (Exception e1) {
                        EMLog.d("EMRestController", "Could not get advertising id");
                    }
                }
            });
            t.start();
            // join makes the caller wait, with no timeout, until the lookup ends; it also
            // guarantees the worker's write to advertisingId[0] is visible here.
            t.join();
        } catch (Exception e) {
            EMLog.d("EMRestController", "Could not create get advertising id thread");
        }

        // Stays null if the lookup threw, returned no info, or the thread couldn't be started or
        // was interrupted.
        return advertisingId[0];
    }

    public static String getAdvertisingIdDebug(Context context) {
        String key = EMMasterUtil.getKeyValue(context, "KEY_CONFIG_ADVERTISING_ID_DEBUG");
        // Null and "" both yield "".
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        return "";
    }

    public static void saveReferrerGooglePlayApi(Context context, String referrer) {
        // Fixed key under which the Play referrer is stored; getReferrerGooglePlayApi reads the
        // same key.
        String key = "GOOGLE_PLAY_REFERRER_API";
        saveReferrer(context, key, referrer);
    }

    /**
     * This method saves the referrer string to the prefs.
     * The key allows to save the referrer against different referrer strings.
     */

    private static void saveReferrer(Context context, String key, String referrer) {
        EMLog.d("EMInstallReferrer saved (" + key + "): " + referrer);
        // Opens APP_DATA by name, the same file getSharedPrefs returns.
        SharedPreferences preferences = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, referrer);
        // Written with commit, so the referrer is on disk when this returns.
        editor.commit();
    }

    public static String getReferrerGooglePlayApi(Context context) {
        return getReferrerByKey(context, "GOOGLE_PLAY_REFERRER_API");
    }

    private static String getReferrerByKey(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
        // Returns "" when no referrer has been saved under this key.
        return preferences.getString(key, "");
    }
}
