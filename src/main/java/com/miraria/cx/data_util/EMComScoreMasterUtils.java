/*
 * Static helpers for the meter app's activity and services. They translate meter message codes to
 * names and back, and scale a bonus value onto a 0 to 6 point-booster level that two lookups turn
 * into display text. They build intents that open EMComScoreActivity or start the survey-reminder
 * and traffic-collection services. They also read package, process and permission details from the
 * platform. The class has no fields of its own; the state it touches lives in EMMasterUtil and the
 * inherited preference stores, where device id and token are looked up by app id first and in the
 * current app's store second.
 */
package com.miraria.cx.data_util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.model.EMTPopupSurvey;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.EMConstantFlavor;
import com.miraria.cx.R;
import com.miraria.cx.activities.EMComScoreActivity;
import com.miraria.cx.globals.EMComScoreConstants;
import com.lannelix.embeemeter.model.EMCoreInstalledAppInfo;
import com.miraria.cx.model.EMTForegroundApp;
import com.miraria.cx.service.EMCollectTrafficService;
import com.miraria.cx.service.EMSurveyReminder;

import java.io.File;

/**
 * EMComScoreMasterUtils class contains general util methods
 *
 */
public class EMComScoreMasterUtils extends EMMeterAppConfig {

    /**
     * Negates File.exists(), so a missing path or one the process cannot check both give false;
     * mFile must be non-null.
     */
    public static boolean doesFileExist(File mFile) {
        if (!mFile.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Check if screen is on
     *
     * @param context
     * @return boolean true if screen is on
     */
    public static boolean isScreenOn(final Context context) {
        boolean isScreenOn = true;

        // Which branch runs is decided by the build flavor, not by anything on the device.
        EMConstantFlavor emConstantFlavor = new EMConstantFlavor();

        // Testing Engine
        // Reject mode if screen is OFF
        if (emConstantFlavor.allowTestEngineCommands()) {
            isScreenOn = EMMasterUtil.isScreenOn(context);
            if (!isScreenOn) {
                return false;
            }

            // The device check above already passed, so from here the result depends only on
            // whether a foreground start time has been recorded.
            isScreenOn = EMTForegroundApp.getStartTime() != -1L;
        }
        // Meter
        else {
            isScreenOn = EMMasterUtil.isScreenOn(context);
        }

        return isScreenOn;
    }

    public static void updateMeterStatus(EMComScoreActivity emComScoreActivity) {
        // Returns without touching the UI or starting the meter when isValidActivity rejects the
        // activity.
        if (!isValidActivity(emComScoreActivity))
            return;

        TextView activeStatus = (TextView) emComScoreActivity.findViewById(R.id.active_status);

        // Auto start is requested whenever the overview is completed, even when the status label
        // is absent from the layout.
        if (emComScoreActivity.getOverviewController().isOverviewCompleted()) {
            // Start meter: No steps to complete
            emComScoreActivity.getServiceHandler().startMeterAuto();
        }

        // Both branches set the label from areMeterStepsCompleted alone: completed steps show
        // RUNNING and anything else shows DISABLED, whether or not the meter process is running.
        if (activeStatus != null) {
            if (emComScoreActivity.getUserDevice().isMeterRunning()) {
                if (emComScoreActivity.getServiceHandler().areMeterStepsCompleted()) {
                    // Meter still running, mark is as good
                    activeStatus.setText("RUNNING");
                } else {
                    activeStatus.setText("DISABLED");
                }
            } else {
                if (emComScoreActivity.getServiceHandler().areMeterStepsCompleted()) {
                    // Meter not running but all steps completed, consider meter is running
                    activeStatus.setText("RUNNING");
                } else {
                    // Meter not running and steps not completed
                    activeStatus.setText("DISABLED");
                }
            }
        }
    }

    /**
     * Maps a meter message code to its name for logging. Codes 1 to 13 must stay in step with
     * getMeterAction: for example, 11 gives "MSG_RESET_METER" and that name maps back to 11. Any
     * other code gives "Unknown_" plus the number, such as "Unknown_42".
     */
    public static String getMeterActionName(final int msgAction) {
        switch (msgAction) {
            case 1:
                return "MSG_START_METER";
            case 2:
                return "MSG_START_METER_AUTO";
            case 3:
                return "MSG_STOP_METER";
            case 4:
                return "MSG_STOP_METER_NOTIFICATION";
            case 5:
                return "MSG_TRIGGER_UPLOAD";
            case 6:
                return "MSG_CHECK_ACCESSIBILITY_SERVICE_WITH_REPLY";
            case 7:
                return "MSG_REPLY_ACCESSIBILITY_SERVICE_ON";
            case 8:
                return "MSG_REPLY_ACCESSIBILITY_SERVICE_OFF";
            case 9:
                return "MSG_CHECK_ACCESSIBILITY_SERVICE_RESULT_OFF_WITH_REPLY";
            case 10:
                return "MSG_CHECK_ACCESSIBILITY_SERVICE_RESULT_ON_WITH_REPLY";
            case 11:
                return "MSG_RESET_METER";
            case 12:
                return "MSG_METER_BEGIN_TEST_ENGINE";
            case 13:
                return "MSG_METER_END_TEST_ENGINE";
            default:
                return "Unknown_" + msgAction;
        }
    }

    public static int getMeterAction(final String msgAction) {
        // Null and empty input return -1, the same value as an unrecognised name, so callers
        // cannot tell the two apart. The switch would throw on null, so this check must stay
        // first.
        if (TextUtils.isEmpty(msgAction))
            return -1;

        switch (msgAction) {
            case "MSG_START_METER":
                return 1;
            case "MSG_START_METER_AUTO":
                return 2;
            case "MSG_STOP_METER":
                return 3;
            case "MSG_STOP_METER_NOTIFICATION":
                return 4;
            case "MSG_TRIGGER_UPLOAD":
                return 5;
            case "MSG_CHECK_ACCESSIBILITY_SERVICE_WITH_REPLY":
                return 6;
            case "MSG_REPLY_ACCESSIBILITY_SERVICE_ON":
                return 7;
            case "MSG_REPLY_ACCESSIBILITY_SERVICE_OFF":
                return 8;
            case "MSG_CHECK_ACCESSIBILITY_SERVICE_RESULT_OFF_WITH_REPLY":
                return 9;
            case "MSG_CHECK_ACCESSIBILITY_SERVICE_RESULT_ON_WITH_REPLY":
                return 10;
            case "MSG_RESET_METER":
                return 11;
            case "MSG_METER_BEGIN_TEST_ENGINE":
                return 12;
            case "MSG_METER_END_TEST_ENGINE":
                return 13;
            default:
                return -1;
        }
    }

    public static Intent getIntentPopup(Context context, String rewardId) {
        Intent contentIntent = new Intent(context, EMComScoreActivity.class);
        // NEW_TASK lets a non-activity context such as a service start the activity. CLEAR_TASK,
        // which only takes effect together with NEW_TASK, removes any existing task of the
        // activity first. NO_HISTORY keeps the opened screen out of the back stack.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        contentIntent.putExtra("popup_reward_id", rewardId);

        return contentIntent;
    }

    public static PendingIntent getPendingIntentPopup(Intent contentIntent, Context context, String rewardId) {
        // Request code 0 together with FLAG_CANCEL_CURRENT cancels any matching pending intent and
        // creates a new one, so the extras carried are those of the intent just built.
        return PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static void goToActivityWithRewardId(Context context, String rewardId) {
        Intent contentIntent = getIntentPopup(context, rewardId);
        PendingIntent pendingIntent = getPendingIntentPopup(contentIntent, context, rewardId);

        //Start intent
        try {
            // The same intent is passed again as the fill-in intent. A CanceledException is
            // printed only in flavors with debug access and is otherwise dropped silently.
            pendingIntent.send(context, 0, contentIntent);
        } catch (PendingIntent.CanceledException e) {
            EMConstantFlavor emConstantFlavor = new EMConstantFlavor();

            if (emConstantFlavor.hasDebugAccess()) {
                System.out.println("Sending contentIntent failed: ");
                e.printStackTrace();
            }
        }
    }

    public static void startSurveyNotification(Context context, EMTPopupSurvey emtPopupSurvey) {
        if (EMCoreConstant.DEBUG) Log.d("EMUtil", "startSurveyNotification");
        // Hands the survey's reward id, message key, message HTML and bonus score to the
        // EMSurveyReminder service as extras; the bonus score travels under the point-booster
        // status key.
        Intent intent = new Intent(context, EMSurveyReminder.class);
        intent.putExtra("popup_reward_id", emtPopupSurvey.rewardId);
        intent.putExtra("popup_message_key", emtPopupSurvey.messageKey);
        intent.putExtra("popup_message_html", emtPopupSurvey.messageHtml);
        intent.putExtra("EXTRA_POINTBOOSTER_STATUS", emtPopupSurvey.bonusScore);
        context.startService(intent);
    }

    public static String convertStringToPointBoosterStatus(String bonus) {
        // Null or empty input yields "0". Values at or above 1 yield "6", and values at or below
        // -1 yield "0".
        if (TextUtils.isEmpty(bonus)) {
            return "0";
        } else {
            float realBonus = EMMasterUtil.isValidFloat(bonus);

            if (realBonus >= 1) {
                return "6";
            } else if (realBonus <= -1) {
                return "0";
            } else {
                // Shifting by 1 moves the open range (-1, 1) onto (0, 2), and dividing by a step
                // of one third spreads it over 0 to 6 before rounding. For example, "0.6" becomes
                // 1.6 / 0.333 = 4.8 and then "5", while "-0.4" becomes 0.6 / 0.333 = 1.8 and then
                // "2". Every result is therefore a key that the status lookups below recognise.
                realBonus += 1;
                // when start 0 ends 6 max_level = 7 and step = 0,333
                final float step = 2f / 6f;
                final long bonusLong = Math.round(realBonus / step);
                return bonusLong + "";
            }
        }
    }

    /**
     * The status argument is ignored, so every level gets the same survey icon.
     */
    public static int getPointBoosterStatusImage(final String pointBoosterStatus) {
        return R.drawable.survey_icon;
    }

    public static String getPointBoosterStatusString(EMComScoreActivity emComScoreActivity,
                                                     String pointBoosterStatus) {
        // Null or empty gives the literal "Unknown", keys "0" to "6" give localized resource
        // strings, and any other text gives an empty string.
        if (TextUtils.isEmpty(pointBoosterStatus)) {
            return "Unknown";
        }

        switch (pointBoosterStatus) {
            case "0":
                return emComScoreActivity.getResources().getString(R.string.point_booster_oh_no);
            case "1":
                return emComScoreActivity.getResources().getString(R.string.point_booster_uh_oh);
            case "2":
                return emComScoreActivity.getResources().getString(R.string.point_booster__next_one);
            case "3":
                return emComScoreActivity.getResources().getString(R.string.point_booster_ok);
            case "4":
                return emComScoreActivity.getResources().getString(R.string.point_booster_good);
            case "5":
                return emComScoreActivity.getResources().getString(R.string.point_booster_solid);
            case "6":
                return emComScoreActivity.getResources().getString(R.string.point_booster_great);
            default:
                return "";
        }
    }

    public static String getPointBoosterStatusBackgroundString(String pointBoosterStatus) {
        // A missing status shows the same text as level "0". Levels 1, 2, 4 and 5 have no
        // background text, and unrecognised keys give "Unknown".
        if (TextUtils.isEmpty(pointBoosterStatus)) {
            return "Oh No!";
        }

        switch (pointBoosterStatus) {
            case "0":
                return "Oh No!";
            case "1":
                return "";
            case "2":
                return "";
            case "3":
                return "OK!";
            case "4":
                return "";
            case "5":
                return "";
            case "6":
                return "Great";
            default:
                return "Unknown";
        }
    }

    /**
     * For Germany, returns the id of the string resource named like the given one with "_de" appended.
     */
    public static int getBcgGermanyStringResId(Context context, int defaultID, String currentCountry) {
        // Only an exact, case-sensitive "DE" switches to the "_de" variant. getIdentifier returns
        // 0 when no such resource exists, and then defaultID is kept. Any exception while
        // resolving falls back to defaultID.
        try {
            if ("DE".equals(currentCountry)) {
                String existingName = context.getResources().getResourceEntryName(defaultID);
                // For example, a default resource named "title" is looked up as "title_de" in the
                // app's own package.
                String newName = existingName + "_de";
                int id = context.getResources().getIdentifier(newName, "string", context.getPackageName());
                return id != 0 ? id : defaultID;
            } else {
                return defaultID;
            }
        } catch (Exception e) {
            return defaultID;
        }
    }

    /**
     * Describes the running services and processes named "embeemeter.services".
     **/
    public static String getProcessInfo(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            StringBuilder sb = new StringBuilder(64);
            // Integer.MAX_VALUE asks for every running service without a cap. Entries are matched
            // by exact process name, and each matching service adds three "label: value" lines.
            for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceInfo.process.equals("embeemeter.services")) {
                    sb.append("serviceInfo.process: ").append(serviceInfo.process).append("\n");
                    sb.append("serviceInfo.clientCount: ").append(serviceInfo.clientCount).append("\n");
                    sb.append("serviceInfo.crashCount: ").append(serviceInfo.crashCount).append("\n");
                }
            }
            // Process matches are appended after all service lines. Any exception, such as a null
            // list or a missing system service, makes the whole method return "" rather than a
            // partial text.
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.processName.equals("embeemeter.services")) {
                    sb.append("processInfo.processName: ").append(processInfo.processName).append("\n");
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Matches the package name exactly and case-sensitively against a fixed list of browser and
     * search app packages; null, empty and unlisted names all give false.
     */
    public static boolean isWebBrowser(final String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;

        switch (packageName) {
            case "mobi.mgeek.TunnyBrowser":
            case "org.easyweb.browser":
            case "com.android.chrome":
            case "com.opera.mini.native":
            case "com.opera.browser":
            case "org.mozilla.firefox":
            case "com.android.browser":
            case "com.google.android.googlequicksearchbox":
            case "com.UCMobile.intl":
            case "com.sec.android.app.sbrowser":
            case "com.sec.android.app.sbrowser.beta":
                return true;
            default:
                return false;
        }
    }

    public static boolean isAppToCapture(final String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        else
            return false;
    }

    public static boolean isWebPageToCapture(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        else
            return false;
    }

    public static String getAppName(PackageManager packageManager, String packageName) {
        String appName = "";

        // An unknown package and a null package name both leave the result as "", so callers
        // cannot tell "not installed" from "no label".
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
            appName = packageManager.getApplicationLabel(ai).toString();

        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
        }

        return appName;
    }

    public static String getVersionName(PackageManager packageManager, String packageName) {
        String versionName = "";

        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
            PackageInfo info = packageManager.getPackageInfo(ai.packageName, 0);
            // PackageInfo.versionName can be null when the package declares no version name, so
            // callers may receive null as well as "".
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
        }

        return versionName;
    }

    /**
     * Unlike the two helpers above, this method lets NameNotFoundException reach the caller. It
     * fills both fields of emInstalledAppInfo in place and always returns "".
     */
    public static String setAppAndVersionName(PackageManager packageManager, EMCoreInstalledAppInfo emInstalledAppInfo) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = packageManager.getApplicationInfo(emInstalledAppInfo.packageName, 0);
        PackageInfo info = packageManager.getPackageInfo(ai.packageName, 0);
        emInstalledAppInfo.versionName = info.versionName;
        emInstalledAppInfo.appName = info.packageName; // Prefer package name, use label only in case label is not null

        // Collect "version_name"
        PackageInfo tmpInfo = packageManager.getPackageInfo(ai.packageName, 0);
        emInstalledAppInfo.versionName = tmpInfo.versionName;

        // An empty or null version name is stored as "unknown" so that the field is never blank.
        if (TextUtils.isEmpty(emInstalledAppInfo.versionName))
            emInstalledAppInfo.versionName = "unknown";

        // Collect "app_name"
        final CharSequence appLabel = packageManager.getApplicationLabel(ai);
        // The package name set above stays as the app name unless the label is non-empty.
        if (!TextUtils.isEmpty(appLabel))
            emInstalledAppInfo.appName = appLabel.toString();

        return "";
    }

    public static boolean arePermissionsGranted(Context context) {
        boolean permissionsGranted = true;

        try {
            // Stops at the first permission that is not granted. An empty permission list leaves
            // the result true.
            for (int index = 0; index < EMComScoreConstants.mPermission.length; index++) {
                int permission = PermissionChecker.checkSelfPermission(context, EMComScoreConstants.mPermission[index]);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false;
                    break;
                }
            }
        } catch (Exception e) {
            // An exception while checking is logged and treated as all permissions granted.
            permissionsGranted = true;
            e.printStackTrace();
        }

        return permissionsGranted;
    }

    public static void logClientMsgOncePerVersion(Context context, String key, String clientMsg) {

        String messageSent = "1.6.5";

        // The key alone records whether the message was sent, so each key is logged at most once
        // until its stored value is cleared.
        if (EMMasterUtil.isMessageSentByAppId(context, key))
        {
            //Do not send - validate this first
            return;
        }
        else
        {
            String dataSharedPrefDeviceId = EMMasterUtil.getStringValueByAppId(context, "USER_DEVICE_ID");
            String dataSharedPrefTokenKey = EMMasterUtil.getStringValueByAppId(context, "TOKEN");

            // Device id and token are looked up by app id first and fall back, one by one, to the
            // current app's own preferences when empty.
            if (TextUtils.isEmpty(dataSharedPrefDeviceId))
            {
                // Get value from shared preferences from current app
                dataSharedPrefDeviceId = EMMasterUtil.getStringValue(context, "USER_DEVICE_ID");
            }

            if (TextUtils.isEmpty(dataSharedPrefTokenKey))
            {
                // Get value from shared preferences from current app
                dataSharedPrefTokenKey = EMMasterUtil.getStringValue(context, "TOKEN");
            }

            EMRestMethods.logClientMessage(context, dataSharedPrefTokenKey, dataSharedPrefDeviceId, clientMsg);
            // The key is marked only after logClientMessage returns, so an exception thrown while
            // sending leaves it unmarked and allows a later retry.
            EMMasterUtil.setStringValueByAppId(context, key, messageSent);
        }
    }

    public static boolean isUsageStatsPermissionEnable(Context context) {
        return isUsageStatsPermissionEnableMainMeter(context);
    }

    /**
     * Survey Booster Notification
     */
    public static void startSurveyBoosterNotification(final Context context,
                                                      final String notificationTitle, final String notificationContent,
                                                      final boolean hasSound, final boolean hasError, final boolean showFirstTimeMsg) {
        if (context == null) {
            if (EMCoreConstant.DEBUG) Log.e("EMUtil", "Activity is null when updating notification");
            return;
        }

        // The enabled flag is stored before the service starts, so it is set even if the service
        // does not show the notification.
        EMMasterUtil.setBoolValueByAppId(context, "KEY_SURVEY_BOOSTER_ENABLED", true);

        final Intent intent = new Intent(context, EMCollectTrafficService.class);
        intent.putExtra("EXTRA_NOTIFICATION_TITLE", notificationTitle);
        intent.putExtra("EXTRA_NOTIFICATION_CONTENT", notificationContent);
        // The ready flag is sent only by the enable path; the disable path below sends no ready
        // flag and sets the error extra to true.
        intent.putExtra("EXTRA_NOTIFICATION_READY", true);
        intent.putExtra("EXTRA_SHOW_FIRST_TIME_MSG", showFirstTimeMsg);
        intent.putExtra("EXTRA_NOTIFICATION_ERROR", hasError);
        intent.putExtra("EXTRA_NOTIFICATION_SOUND", hasSound);
        context.startService(intent);
    }

    public static void disableSurveyBoosterNotification(final Context context) {
        if (context == null) {
            if (EMCoreConstant.DEBUG) Log.e("EMUtil", "Activity is null when updating notification");
            return;
        }

        String notificationTitle = context.getResources().getString(R.string.garvatec_meter_service) + " " + context.getText(R.string.notification_is_disabled);
        String notificationContent = context.getText(R.string.notification_meter_disabled_msg).toString();

        // With no device id in either store, the content switches to the pre-registration
        // subtitle; the title expression is the same in both cases.
        if (TextUtils.isEmpty(getStringValue(context, "USER_DEVICE_ID")) && TextUtils.isEmpty(getStringValueByAppId(context, "USER_DEVICE_ID"))) {
            notificationTitle = context.getResources().getString(R.string.garvatec_meter_service) + " " + context.getText(R.string.notification_is_disabled);
            notificationContent = context.getResources().getString(R.string.subtitle_notification_pre_register);
        }

        final Intent intent = new Intent(context, EMCollectTrafficService.class);
        intent.putExtra("EXTRA_NOTIFICATION_TITLE", notificationTitle);
        intent.putExtra("EXTRA_NOTIFICATION_CONTENT", notificationContent);
        intent.putExtra("EXTRA_NOTIFICATION_ERROR", true);
        context.startService(intent);
    }
}
