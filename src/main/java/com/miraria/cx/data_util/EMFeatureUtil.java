/*
 * Reads the names of all features the system reports as available from the package manager and
 * returns them as a list of strings. The test method logs that list under TAG.
 */
package com.miraria.cx.data_util;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the features available on the system.
 */
public class EMFeatureUtil {

    public static final String TAG = "EMFeatureUtil";

    public static void test(final Context context) {
        Log.d(TAG, "values: " + Arrays.toString(getFeatures(context).toArray()));
    }

    /**
     * Returns a list of feature names.
     *
     * @return names of the system's available features
     */
    public static List<String> getFeatures(final Context context) {
        List<String> featureNames = new ArrayList<>();

        FeatureInfo[] features = getFeatureInfo(context);
        // A null array from the package manager gives an empty list instead of an exception.
        if (features != null) {
            for (FeatureInfo feature : features) {
                // Entries are kept in the order the package manager returns them, and duplicates
                // are not removed.
                featureNames.add(feature.name);
            }
        }

        return featureNames;
    }

    private static FeatureInfo[] getFeatureInfo(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        return packageManager.getSystemAvailableFeatures();
    }
}
