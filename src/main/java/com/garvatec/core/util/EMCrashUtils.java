/*
 * Device and message helpers: whether a key was stored under the app id, the app named in a survey
 * message, and heuristics for rooted devices and emulators. The root and emulator checks read only
 * build properties, fixed file paths and the secure android id.
 */
package com.garvatec.core.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device checks reported with registration and crash data, and the remaining shared helpers.
 */
public class EMCrashUtils extends EMFormatUtil {

    /**
     * True once the key has been stored in the app-id preferences.
     */
    public static boolean isMessageSentByAppId(Context context, String key) {
        // A stored empty string counts as not sent, the same as no value.
        return !TextUtils.isEmpty(getStringValueByAppId(context, key));
    }

    /**
     * The app named in a network survey message: its first bold text. Never null.
     */
    public static String getAppNameFromNetworkSurvey(String messageHtml) {
        if (messageHtml == null) {
            return "";
        }
        // The match is non-greedy and case-insensitive, so "<B>" also matches and only the first
        // bold run is taken.
        Matcher m = Pattern.compile("<b>(.*?)</b>", Pattern.CASE_INSENSITIVE).matcher(messageHtml);
        if (m.find()) {
            // fromHtml strips nested tags and decodes entities: "Try <b>Maps &amp; More</b>" gives
            // "Maps & More".
            return Html.fromHtml(m.group(1)).toString().trim();
        }
        return "";
    }

    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        // A build signed with test keys counts as rooted without checking any files.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        // Returns true on the first su binary or Superuser package found.
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends each reason found to aReason.
     */
    public static boolean isEmulator(Context context, StringBuilder aReason) {
        // Every check runs even after one has matched, so all reasons are collected. For example,
        // a generic fingerprint on goldfish hardware appends "fingerprint;hardware;". aReason must
        // not be null.
        boolean emulator = false;
        if (Build.FINGERPRINT != null && (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator"))) {
            aReason.append("fingerprint;");
            emulator = true;
        }
        if (Build.MODEL != null && (Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for"))) {
            aReason.append("model;");
            emulator = true;
        }
        if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
            aReason.append("hardware;");
            emulator = true;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing or empty ANDROID_ID also counts as a sign of an emulator.
        if (TextUtils.isEmpty(androidId)) {
            aReason.append("android_id;");
            emulator = true;
        }
        return emulator;
    }
}
