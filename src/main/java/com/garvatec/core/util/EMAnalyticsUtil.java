/*
 * Reports one-time install, registration and conversion events to the Tapjoy SDK, plus named
 * events to Facebook AppEventsLogger. The one-time reporters read a boolean flag, connect to
 * Tapjoy with SDK logging turned off, and set the flag afterwards so later calls skip the work.
 * Most of them also mark an engagement with Tapjoy.actionComplete. Flags live either in the
 * private "APP_DATA" SharedPreferences or behind EMMasterUtil getBoolValue and setBoolValue.
 * Exceptions are swallowed, and a throw before the flag is written leaves it unset, so the next
 * call tries again.
 */
package com.garvatec.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.garvatec.core.R;
import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.facebook.appevents.AppEventsLogger;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class EMAnalyticsUtil extends EMLog {

    /**
     * The INSTALL_REPORTED flag is written right after Tapjoy.connect returns, without waiting for
     * onConnectSuccess. The callbacks here only log.
     */
    public static void reportInstallTapjoy(final Context aContext) {
        final SharedPreferences lPref = aContext.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
        boolean tapjoyInstallReported = lPref.getBoolean("INSTALL_REPORTED", false);

        if (!tapjoyInstallReported) {
            try {
                Hashtable<String, String> flags = new Hashtable<String, String>();
                flags.put("TJC_OPTION_ENABLE_LOGGING", "false");

                Tapjoy.connect(aContext, aContext.getString(R.string.tapjoy_sdk_key), flags, new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        Log.d("Tapjoy", "Connection success: reportInstallTapjoy");
                    }

                    @Override
                    public void onConnectFailure() {
                        Log.d("Tapjoy", "Connection fail: reportInstallTapjoy");
                    }
                });

                SharedPreferences.Editor editor = lPref.edit();
                editor.putBoolean("INSTALL_REPORTED", true);
                // commit writes synchronously, so the flag is stored before the method returns.
                editor.commit();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses its own MEDIACELL_INSTALL_REPORTED flag, independent of INSTALL_REPORTED.
     * aTapjoyEngagementId is reported only from onConnectSuccess, while the flag is set whatever
     * the connection outcome.
     */
    public static void reportTapjoyAppId(final Context aContext, final String aTapjoyAppId, final String aTapjoyAppToken, String aTapjoyEngagementId) {
        final SharedPreferences lPref = aContext.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);

        boolean tapjoyInstallReported = lPref.getBoolean("MEDIACELL_INSTALL_REPORTED", false);

        if (!tapjoyInstallReported) {
            try {
                Hashtable<String, String> flags = new Hashtable<String, String>();
                flags.put("TJC_OPTION_ENABLE_LOGGING", "false");

                Tapjoy.connect(aContext, aContext.getString(R.string.tapjoy_sdk_key), flags, new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        Log.d("Tapjoy", "Connection success: reportTapjoyAppId");
                        Tapjoy.actionComplete(aTapjoyEngagementId);
                    }

                    @Override
                    public void onConnectFailure() {
                        Log.d("Tapjoy", "Connection fail: reportTapjoyAppId");
                    }
                });

                SharedPreferences.Editor editor = lPref.edit();
                editor.putBoolean("MEDIACELL_INSTALL_REPORTED", true);
                editor.commit();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates a fresh AppEventsLogger on each call and logs a parameterless event with the given
     * name.
     */
    public static void logEventToFB(Context aContext, String aEventName) {
        AppEventsLogger.newLogger(aContext).logEvent(aEventName);
    }

    /**
     * Logs the Facebook "submit" event, connects, and marks the survey engagement in one pass.
     * actionComplete is called right after connect is requested, not from onConnectSuccess.
     * CONVERSION_REPORTED is set last, so an exception on the way leaves it unset.
     */
    public static void reportConversionSurvey(final Context aContext) {
        if (!EMMasterUtil.getBoolValue(aContext, "CONVERSION_REPORTED")) {
            try {
                logEventToFB(aContext, "submit");

                Hashtable<String, String> flags = new Hashtable<String, String>();
                flags.put("TJC_OPTION_ENABLE_LOGGING", "false");

                Tapjoy.connect(aContext, aContext.getString(R.string.tapjoy_sdk_key), flags, new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        Log.d("Tapjoy", "Connection success: reportConversionSurvey");
                    }

                    @Override
                    public void onConnectFailure() {
                        Log.d("Tapjoy", "Connection fail: reportConversionSurvey");
                    }
                });

                Tapjoy.actionComplete(aContext.getString(R.string.tapjoy_engagement_id_survey));

                EMMasterUtil.setBoolValue(aContext, "CONVERSION_REPORTED", true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Connects, then calls reportTapjoy with the device's country code. REGISTRATION_REPORTED is
     * written through EMMasterUtil only after both calls return without throwing.
     */
    public static void reportRegistrationTapjoy(final Activity aContext, EMCoreUserDevice aUserDevice) {
        if (!EMMasterUtil.getBoolValue(aContext, "REGISTRATION_REPORTED")) {
            try {
                // Report registration now
                Hashtable<String, String> flags = new Hashtable<String, String>();
                flags.put("TJC_OPTION_ENABLE_LOGGING", "false");

                Tapjoy.connect(aContext, aContext.getString(R.string.tapjoy_sdk_key), flags, new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        Log.d("Tapjoy", "Connection success: reportRegistrationTapjoy");
                    }

                    @Override
                    public void onConnectFailure() {
                        Log.d("Tapjoy", "Connection fail: reportRegistrationTapjoy");
                    }
                });

                String countryCode = aUserDevice.getCountryCode();

                reportTapjoy(aContext, countryCode);

                EMMasterUtil.setBoolValue(aContext, "REGISTRATION_REPORTED", true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the panel-acceptance message on the caller's thread first, using the listener variant
     * when a listener is given. Tapjoy and Facebook reporting then move to a new thread. The flag
     * is committed right after that thread starts, without waiting for it, so a second call never
     * repeats the message.
     */
    public static void reportRegistrationMeter(final Activity context, final EMCoreControllerInterface aCoreInterface, final DialogInterface.OnClickListener listener) {
        final SharedPreferences lPref = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
        boolean registrationReported = lPref.getBoolean("REGISTRATION_REPORTED", false);

        if (!registrationReported) {
            // Notify user of panel acceptance
            String message = context.getResources().getString(R.string.congrats_accepted_to_panel);

            if (listener != null) {
                EMMasterUtil.showMessage(context, message, listener);
            } else {
                EMMasterUtil.showMessage(context, message);
            }

            try {
                // The surrounding try covers only creating and starting the thread and the commit.
                // Exceptions thrown inside run are not caught by it.
                new Thread(new Runnable() {
                    public void run() {
                        // Report registration now

                        Hashtable<String, String> flags = new Hashtable<String, String>();
                        flags.put("TJC_OPTION_ENABLE_LOGGING", "false");

                        Tapjoy.connect(context, context.getString(R.string.tapjoy_sdk_key), flags, new TJConnectListener() {
                            @Override
                            public void onConnectSuccess() {
                                Log.d("Tapjoy", "Connection success: reportRegistrationMeter");
                            }

                            @Override
                            public void onConnectFailure() {
                                Log.d("Tapjoy", "Connection fail: reportRegistrationMeter");
                            }
                        });

                        String countryCode = aCoreInterface.getUserDevice().getCountryCode();

                        reportTapjoy(context, countryCode);

                        logEventToFB(context, "register");
                    }
                }).start();

                SharedPreferences.Editor editor = lPref.edit();
                editor.putBoolean("REGISTRATION_REPORTED", true);
                editor.commit();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Completes the action named by the tapjoy_app_id string resource. A null context returns
     * quietly.
     */
    public static void reportStartVpnTapjoy(Context aContext, String connectionName) {
        if (aContext == null) {
            return;
        }
        Tapjoy.actionComplete(aContext.getString(R.string.tapjoy_app_id));
    }

    /**
     * Does nothing without a context or an active Tapjoy connection, and skips the call when the
     * tapjoy_engagement resource is empty.
     */
    public static void reportTapjoy(Context aContext, String countryCode) {
        if (aContext == null || !Tapjoy.isConnected()) {
            return;
        }

        if (!TextUtils.isEmpty(aContext.getString(R.string.tapjoy_engagement))) {
            Tapjoy.actionComplete(aContext.getString(R.string.tapjoy_engagement));
        }
    }
}
