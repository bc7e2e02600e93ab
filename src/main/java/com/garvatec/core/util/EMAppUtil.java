/*
 * Static helpers covering API level, permissions, connectivity, screen state, process name, usage
 * access, installed packages, settings screens, currency symbols and string resources looked up by
 * name. They keep no state and take a Context or Activity on each call. The three string lookups
 * share getStringByName and differ only in the configuration and key form they pass.
 */
package com.garvatec.core.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import java.util.Locale;

/**
 * Device, package and resource helpers of the util chain.
 */
public class EMAppUtil extends EMAnalyticsUtil {

    /**
     * Example: on API 29, isEqualOrGreaterThanApi(26) is true and isEqualOrGreaterThanApi(30) is
     * false.
     */
    public static boolean isEqualOrGreaterThanApi(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    /**
     * Any exception during the check counts as not granted.
     */
    public static boolean isPermissionGranted(Context context, String permissionToCheck) {
        boolean permissionsGranted = false;
        try {
            // PermissionChecker can also report a permission denied through app ops, which counts
            // here as not granted.
            int permission = PermissionChecker.checkSelfPermission(context, permissionToCheck);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return permissionsGranted;
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network also counts as offline, and so does a network that is still
        // connecting.
        return info != null && info.isConnected();
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Interactive means the device is awake and ready for input, which is what this method
        // reports as on.
        return pm != null && pm.isInteractive();
    }

    public static String getProcessName(Context context) {
        // From API 28 this is the real process name; earlier it is the package name, which matches
        // only the main process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return context.getPackageName();
    }

    public static boolean isUsageStatsPermissionEnableMainMeter(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return true;// Before API 21 (Android 5.0), only globally enable usage stats

        if (context == null)
            return false;

        boolean result = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Throws NameNotFoundException for an unknown package, which is caught below and
            // returns false.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);

            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String PACKAGE_USAGE_STATS = "android:get_usage_stats";
            // Only MODE_ALLOWED counts. MODE_DEFAULT and every other mode return false.
            int mode = appOpsManager.checkOpNoThrow(PACKAGE_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            result = (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return result;
    }

    /**
     * Opens the usage access settings (result 2433). Returns true when the device has no such
     * screen and the general settings were opened instead.
     */
    public static boolean goToUsageStatsPermission(Activity activity) {
        try {
            // Both intents use request code 2433, so only the return value tells the caller which
            // screen opened.
            activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 2433);
            return false;
        } catch (ActivityNotFoundException e) {
            // Falls back to the general settings when no usage access screen exists.
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 2433);
            return true;
        }
    }

    public static boolean doesPackageExist(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters; the returned info is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when an app that can share the invite link is installed.
     */
    public static boolean isInviteAppInstalled(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Any activity that accepts plain-text ACTION_SEND counts, not one particular app.
        return !context.getPackageManager().queryIntentActivities(share, 0).isEmpty();
    }

    public static String getCurrencySymbolByCountry(String countryCode) {
        if (countryCode == null) {
            return "$";
        }
        // Case-insensitive: "gb" and "GB" both give "£". Locale.US keeps the upper-casing
        // independent of the device language.
        switch (countryCode.toUpperCase(Locale.US)) {
            case "GB":
                return "£";
            case "DE":
            case "FR":
            case "ES":
                return "€";
            // These symbols end with a space, so "kr " + "50" gives "kr 50".
            case "NO":
                return "kr ";
            case "ID":
                return "Rp ";
            case "MY":
                return "RM ";
            // Any unlisted or empty code gives "$", the same as null.
            default:
                return "$";
        }
    }

    /**
     * The string resource named by a server key, in the device's language; null when there is none.
     */
    public static String getGermanString(Context context, String key) {
        // Uses the current configuration, so the string follows whatever locale the app resources
        // have now.
        return getStringByName(context, context.getResources().getConfiguration(), key);
    }

    /**
     * The string resource named by a server key, in the default language; null when there is none.
     */
    public static String getBurmeseString(Context context, String key) {
        // Copying leaves the current resources untouched, and Locale.ROOT selects the resources
        // that have no language qualifier.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.ROOT);
        return getStringByName(context, config, key);
    }

    /**
     * The string resource named by the key in resource-name form ("Try again!" -> "try_again_"),
     * in the device's language; null when there is none.
     */
    public static String getJapaneseString(Context context, String key) {
        if (key == null) {
            return null;
        }
        // Example: "Step-2 Done" becomes "step_2_done". Any character outside a-z, 0-9 and
        // underscore becomes an underscore, accented letters included.
        String name = key.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
        return getStringByName(context, context.getResources().getConfiguration(), name);
    }

    private static String getStringByName(Context context, Configuration config, String name) {
        // Also covers a key that normalizes to nothing.
        if (name == null || name.isEmpty()) {
            return null;
        }
        // getIdentifier returns 0 when no string resource has that name.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        // A configuration context resolves the string in the given locale without changing the
        // app's own configuration.
        return context.createConfigurationContext(config).getResources().getString(id);
    }
}
