/*
 * Builds parameter lists for server calls and hands each one to a REST service as an Intent. Each
 * call method gathers name/value pairs, such as ids and token, device and location facts, or a
 * payload. It then calls one of the sendRequest variants, which append a "method" pair, serialize
 * every pair into one JSON string under the "PARAMS" extra, and start EMRestService or enqueue
 * EMRestServiceJob. With a controller, the path depends on whether it has an activity: a
 * foreground start that needs a receiver from the device context, or a background dispatch chosen
 * by API level. Passed-in lists are changed in place, so one list should not be reused across
 * calls.
 */
package com.garvatec.core.rest;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.activity.EMCoreActivityAbstract;
import com.garvatec.core.interfaces.EMCoreControllerInterface;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTParams;
import com.garvatec.core.model.EMTUserProfile;
import com.garvatec.core.service.EMCoreIntentServiceAbstract;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMLog;
import com.garvatec.core.util.EMMasterUtil;
import com.google.gson.Gson;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state, so each request reads its credentials at call time
 * from the device, the caller or stored preferences.
 */
public class EMRestMethods {

    /**
     * Entry point for controller-based calls. A null controller sends nothing. With no activity
     * the request takes the background path, otherwise the foreground path. Any exception,
     * including those the background path declares, is logged and not rethrown, so callers get no
     * failure signal.
     */
    public static void sendRequest(EMCoreControllerInterface aCoreController, String aMethod, List<Pair<String, String>> aParams) {
        if (aCoreController == null) {
            return;
        }
        try {
            if (aCoreController.getActivity() == null) {
                sendRequestBackground(aCoreController, aMethod, aParams);
            } else {
                sendRequestApiStandard(aCoreController, aMethod, aParams);
            }
        } catch (Exception e) {
            EMLog.e(e);
        }
    }

    /**
     * Foreground dispatch. It sends only when the user device exists and its context implements
     * EMRestResultHandler, because that context supplies the receiver the service reports back to;
     * otherwise the call does nothing. A JSON or start failure shows a generic error message
     * instead of throwing.
     */
    public static void sendRequestApiStandard(EMCoreControllerInterface aCoreController, String aMethod, List<Pair<String, String>> aParams) {
        if (aCoreController.getUserDevice() != null &&
            aCoreController.getUserDevice().getContext() instanceof EMRestResultHandler) {

            Intent intent = new Intent(Intent.ACTION_SYNC, null, aCoreController.getUserDevice().getContext(), EMRestService.class);
            intent.putExtra("RECEIVER", ((EMRestResultHandler) aCoreController.getUserDevice().getContext()).getResultReceiver());

            intent.putExtra("METHOD", aMethod);

            // For "register" with a known location, the service also gets the coordinates and a
            // flag asking it to look up a city name. Other methods never carry these extras.
            if (aMethod.equals("register") && aCoreController.getUserDevice().hasLocation()) {
                intent.putExtra("QUERY_CITY_NAME", true);
                intent.putExtra("LATITUDE", aCoreController.getUserDevice().getLatitude());
                intent.putExtra("LONGITUDE", aCoreController.getUserDevice().getLongitude());
            }

            // This appends to the caller's list, so sending the same list twice adds a second
            // "method" pair. JSONObject.put keeps the last value per key, so the JSON still holds
            // only one.
            aParams.add(new Pair<>("method", aMethod));

            try {
                JSONObject aJson = new JSONObject();
                // Pairs become JSON keys in list order. A repeated key keeps its last value, a
                // null value leaves the key out, and a null key throws JSONException, which is
                // caught below.
                for (Pair<String, String> pair : aParams) {
                    aJson.put(pair.first, pair.second);
                }
                intent.putExtra("PARAMS", aJson.toString());

                // startService only queues the work; the result arrives later through the receiver
                // set above, not from this call.
                aCoreController.getUserDevice().getContext().startService(intent);
            } catch (Exception e) {
                EMMasterUtil.showMessage(aCoreController.getUserDevice().getContext(), aCoreController.getUserDevice().getContext().getResources().getString(R.string.we_have_encountered_an_error));
            }
        }
    }

    /**
     * Background send with no result receiver. The controller overload below is chosen because the
     * first argument is a controller.
     */
    public static void sendRequestBackground(EMCoreControllerInterface aCoreController, String aMethod, List<Pair<String, String>> aParams) throws Exception {
        sendRequestBackground(aCoreController, null, aMethod, aParams);
    }

    /**
     * Device-based overload: a null device sends nothing, and the request goes out through the
     * device's context.
     */
    public static void sendRequestBackground(EMCoreUserDevice aUserDevice, EMResultReceiver aResultReceiver, String aMethod, List<Pair<String, String>> aParams) throws Exception {
        if (aUserDevice == null) {
            return;
        }
        // From API 26 on the request is enqueued as job work instead of starting the service directly
        if (EMMasterUtil.isEqualOrGreaterThanApi(26)) {
            sendRequestBackgroundApi8Plus(aUserDevice.getContext(), aResultReceiver, aMethod, aParams);
        } else {
            sendRequestBackgroundApiStandard(aUserDevice.getContext(), aResultReceiver, aMethod, aParams);
        }

    }

    /**
     * Same API-level switch as the device overload, using the controller's Android context; a null
     * controller sends nothing.
     */
    public static void sendRequestBackground(EMCoreControllerInterface aCoreController, EMResultReceiver aResultReceiver, String aMethod, List<Pair<String, String>> aParams) throws Exception {

        if (aCoreController == null) {
            return;
        }

        if (EMMasterUtil.isEqualOrGreaterThanApi(26)) {
            sendRequestBackgroundApi8Plus(aCoreController.getAndroidContext(), aResultReceiver, aMethod, aParams);
        } else {
            sendRequestBackgroundApiStandard(aCoreController.getAndroidContext(), aResultReceiver, aMethod, aParams);
        }
    }

    /**
     * Context-based overload used by the context-only logging helpers; a null context sends
     * nothing.
     */
    public static void sendRequestBackground(Context aContext, EMResultReceiver aResultReceiver, String aMethod, List<Pair<String, String>> aParams) throws Exception {

        if (aContext == null) {
            return;
        }

        if (EMMasterUtil.isEqualOrGreaterThanApi(26)) {
            sendRequestBackgroundApi8Plus(aContext, aResultReceiver, aMethod, aParams);
        } else {
            sendRequestBackgroundApiStandard(aContext, aResultReceiver, aMethod, aParams);
        }
    }

    /**
     * Pre-26 path: starts EMRestService directly. The receiver extra is set only when one is
     * given, so callers that pass null get no reply. Exceptions from building the JSON or from
     * startService reach the caller.
     */
    public static void sendRequestBackgroundApiStandard(EMCoreControllerInterface aCoreController, EMResultReceiver aResultReceiver, String aMethod, List<Pair<String, String>> aParams) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, aCoreController.getAndroidContext(), EMRestService.class);

        if (aResultReceiver != null) {
            intent.putExtra("RECEIVER", aResultReceiver);
        }

        intent.putExtra("METHOD", aMethod);

        aParams.add(new Pair<>("method", aMethod));

        JSONObject aJson = new JSONObject();
        for (Pair<String, String> pair : aParams) {
            aJson.put(pair.first, pair.second);
        }
        intent.putExtra("PARAMS", aJson.toString());

        // Exceptions are not caught here; the sendRequestBackground overloads pass them on, and
        // each caller decides whether to log or drop them.
        aCoreController.getAndroidContext().startService(intent);
    }

    /**
     * Same as the controller overload, but from a plain context. All three sendRequestBackground
     * overloads call this one below API 26.
     */
    public static void sendRequestBackgroundApiStandard(Context aContext, EMResultReceiver aResultReceiver, String aMethod, List<Pair<String, String>> aParams) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, aContext, EMRestService.class);

        if (aResultReceiver != null) {
            intent.putExtra("RECEIVER", aResultReceiver);
        }

        intent.putExtra("METHOD", aMethod);

        aParams.add(new Pair<>("method", aMethod));

        JSONObject aJson = new JSONObject();
        for (Pair<String, String> pair : aParams) {
            aJson.put(pair.first, pair.second);
        }
        intent.putExtra("PARAMS", aJson.toString());

        aContext.startService(intent);
    }

    /**
     * API 26+ path: the Intent targets EMRestServiceJob and goes to its enqueueWork instead of
     * being started. It carries the same extras as the standard path.
     */
    public static void sendRequestBackgroundApi8Plus(EMCoreControllerInterface aCoreController, EMResultReceiver aResultReceiver, String aMethod, List<Pair<String, String>> aParams) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, aCoreController.getAndroidContext(), EMRestServiceJob.class);

        if (aResultReceiver != null) {
            intent.putExtra("RECEIVER", aResultReceiver);
        }

        intent.putExtra("METHOD", aMethod);

        aParams.add(new Pair<>("method", aMethod));

        JSONObject aJson = new JSONObject();
        for (Pair<String, String> pair : aParams) {
            aJson.put(pair.first, pair.second);
        }
        intent.putExtra("PARAMS", aJson.toString());

        EMRestServiceJob.enqueueWork(aCoreController.getAndroidContext(), intent);
    }

    /**
     * Context variant of the enqueued path, called by every sendRequestBackground overload on API
     * 26 and up.
     */
    public static void sendRequestBackgroundApi8Plus(Context aContext, EMResultReceiver aResultReceiver, String aMethod, List<Pair<String, String>> aParams) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, aContext, EMRestServiceJob.class);

        if (aResultReceiver != null) {
            intent.putExtra("RECEIVER", aResultReceiver);
        }

        intent.putExtra("METHOD", aMethod);

        aParams.add(new Pair<>("method", aMethod));

        JSONObject aJson = new JSONObject();
        for (Pair<String, String> pair : aParams) {
            aJson.put(pair.first, pair.second);
        }
        intent.putExtra("PARAMS", aJson.toString());

        // enqueueWork takes the Intent as the job's input, so the receiver, method and params
        // extras reach the job unchanged.
        EMRestServiceJob.enqueueWork(aContext, intent);
    }

    /**
     * Customer support request: sync-data id and token plus the topic code and email as given,
     * without URL encoding.
     */
    public static void requestCustomerSupport(EMCoreControllerInterface aCoreController, String aTopicCode, String aEmail) {
        List<Pair<String, String>> params = new LinkedList<>();
        params.add(new Pair<>("user_device_id", aCoreController.getUserDevice().getSyncData().userDeviceId));
        params.add(new Pair<>("token", aCoreController.getUserDevice().getSyncData().token));
        params.add(new Pair<>("topic_code", aTopicCode));
        params.add(new Pair<>("email", aEmail));

        sendRequest(aCoreController, "request_customer_support", params);
    }

    /**
     * Registers with no caller-supplied pairs.
     */
    public static void register(EMCoreControllerInterface aCoreController) {
        register(aCoreController, null);
    }

    /**
     * Builds the registration payload: caller pairs first, then device identity, install referrer,
     * root and emulator checks, time zone, location, reward mode, operator choice and user
     * profile. A null list is replaced by a new one; a non-null list is appended to in place.
     */
    public static void register(EMCoreControllerInterface aCoreController, List<Pair<String, String>> aParams) {
        EMLog.i(aCoreController.getClass().getSimpleName(), "register");
        EMCoreUserDevice userDevice = aCoreController.getUserDevice();

        if (aParams == null) {
            aParams = new LinkedList<>();
        }

        aParams.add(new Pair<>("phone_number", userDevice.getPhoneNumber()));

        // IMEI is sent only below Android 10 (Q); on later versions the key is left out entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            aParams.add(new Pair<>("imei", userDevice.getImei()));
        }

        aParams.add(new Pair<>("make", userDevice.getMake()));
        aParams.add(new Pair<>("model", userDevice.getModel()));
        aParams.add(new Pair<>("fingerprint", userDevice.getFingerprint()));
        aParams.add(new Pair<>("subscriber_id", userDevice.getSubscriberId()));
        aParams.add(new Pair<>("common_operator_name", userDevice.getCommonOperatorName()));
        aParams.add(new Pair<>("android_id", userDevice.getAndroidId()));

        String xd = userDevice.getXd();
        aParams.add(new Pair<>("xd", xd));

        aParams.add(new Pair<>("referrer", EMMasterUtil.getReferrerGooglePlayApi(userDevice.getContext())));

        try {
            // The referrer is read a second time and sent URL-encoded under its own key, so the
            // server receives both the raw and the encoded form.
            aParams.add(new Pair<>("encoded_referrer", URLEncoder.encode(EMMasterUtil.getReferrerGooglePlayApi(userDevice.getContext()),"utf-8")));
        } catch (UnsupportedEncodingException e) {
            EMLog.e(e);
        }
        aParams.add(new Pair<>("GoogleRegistrationId", userDevice.getGoogleRegistrationId()));
        aParams.add(new Pair<>("is_rooted", Boolean.toString(EMMasterUtil.isDeviceRooted())));

        aParams.add(new Pair<>("guid", userDevice.getGUID()));

        // isEmulator writes its reason text into this builder, and that text is sent whatever the
        // boolean result is.
        StringBuilder aEmulatorReason = new StringBuilder();

        Boolean aIsEmulator = EMMasterUtil.isEmulator(userDevice.getContext(), aEmulatorReason);
        aParams.add(new Pair<>("is_emulator", Boolean.toString(aIsEmulator)));
        aParams.add(new Pair<>("emulator_reason", aEmulatorReason.toString()));
        aParams.add(new Pair<>("timezone", TimeZone.getDefault().getID()));

        // Test details are added only when a non-empty value is stored; with the "" default the
        // key is absent.
        String unitTestDetails = EMMasterUtil.getStringValue(userDevice.getContext(), "KEY_UNIT_TEST_DETAILS", "");
        if (!TextUtils.isEmpty(unitTestDetails)) {
            aParams.add(new Pair<>("unit_test_details", unitTestDetails));
        }

        // A location is requested only if none is known yet. In both cases updates are then
        // stopped before the mock-location flag, the VPN flag and the coordinates are read.
        if (!userDevice.hasLocation()) {
            EMLog.d("EMRestMethods", "Location not already found");
            userDevice.setLocation();
        } else {
            EMLog.d("EMRestMethods", "Already found location");
        }

        userDevice.stopLocationUpdates();

        aParams.add(new Pair<>("is_mock_location", Boolean.toString(userDevice.isMockLocation())));
        aParams.add(new Pair<>("is_vpn_connection", Boolean.toString(userDevice.isVpnConnection())));


        // A coordinate of exactly zero counts as missing: latitude 0.0 is left out, while 12.5 is
        // sent as "12.5". The Double is unboxed and compared with 0f.
        if (userDevice.getLatitude() != null && userDevice.getLatitude() != 0f) {
            aParams.add(new Pair<>("latitude", Double.toString(userDevice.getLatitude())));
        }
        if (userDevice.getLongitude() != null && userDevice.getLongitude() != 0f) {
            aParams.add(new Pair<>("longitude", Double.toString(userDevice.getLongitude())));
        }
        if (!TextUtils.isEmpty(userDevice.getCityName())) {
            aParams.add(new Pair<>("city_name", userDevice.getCityName()));
        }
        if (!TextUtils.isEmpty(userDevice.getZipCode())) {
            aParams.add(new Pair<>("zip_code", userDevice.getZipCode()));
        }
        if (!TextUtils.isEmpty(userDevice.getCountryCode())) {
            aParams.add(new Pair<>("country_code", userDevice.getCountryCode()));
        }
        aParams.add(new Pair<>("reward_mode", userDevice.getRewardModeStr()));

        // Set to true only when a selected operator name exists and encodes.
        // EMTUserProfile.setParams receives it along with the profile.
        boolean isPlnRegistration = false;

        if (!TextUtils.isEmpty(userDevice.getSelectedOperatorName())) {
            try {
                // An operator name "A B" is sent as "A+B", since URLEncoder turns spaces into plus
                // signs. If encoding fails, the name is dropped, a generic error is shown and the
                // flag stays false.
                String aEncodedSelectedOperatorName = URLEncoder.encode(userDevice.getSelectedOperatorName(), "UTF-8");
                aParams.add(new Pair<>("selected_operator_name", aEncodedSelectedOperatorName));

                isPlnRegistration = true;
            } catch (UnsupportedEncodingException e) {
                EMMasterUtil.showMessage(userDevice.getContext(), userDevice.getContext().getResources().getString(R.string.we_have_encountered_an_error));
            }
        }

        String installerPackageName = userDevice.getInstallerPackageName();
        if (!TextUtils.isEmpty(installerPackageName)) {
            aParams.add(new Pair<>("package_name", installerPackageName));
        }

        aParams.add(new Pair<>("register_information", userDevice.getDeviceRegisterInformation()));

        EMTUserProfile.setParams(aParams, userDevice.getUserProfile(), isPlnRegistration);

        // sendRequest picks the foreground or background path; only the foreground path adds the
        // location extras for "register".
        sendRequest(aCoreController, "register", aParams);
    }

    /**
     * Pre-registration log. Below Android 10 it carries the IMEI. From 10 on it carries the stored
     * advertising id only when one exists, so the message may go out with no device identifier.
     */
    public static void logPreReg(EMCoreControllerInterface aCoreController, String aMessage) {
        List<Pair<String, String>> params = new LinkedList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            params.add(new Pair<>("imei", aCoreController.getUserDevice().getImei()));
        } else {
            String advertisingId = EMMasterUtil.getStringValue(aCoreController.getUserDevice().getContext(), "ADVERTISING_ID");
            if (!TextUtils.isEmpty(advertisingId)) {
                params.add(new Pair<>("advertising_id", advertisingId));
            }
        }

        params.add(new Pair<>("message", aMessage));

        sendRequest(aCoreController, "log_prereg_message", params);
    }

    /**
     * Liveness report: sync-data id and token under a fixed method name; logAgentStopped below
     * uses the same shape.
     */
    public static void logAgentRunning(EMCoreControllerInterface aCoreController) {
        List<Pair<String, String>> params = new LinkedList<>();
        params.add(new Pair<>("user_device_id", aCoreController.getUserDevice().getSyncData().userDeviceId));
        params.add(new Pair<>("token", aCoreController.getUserDevice().getSyncData().token));

        sendRequest(aCoreController, "log_agent_running", params);
    }

    public static void logAgentStopped(EMCoreControllerInterface aCoreController) {
        List<Pair<String, String>> params = new LinkedList<>();
        params.add(new Pair<>("user_device_id", aCoreController.getUserDevice().getSyncData().userDeviceId));
        params.add(new Pair<>("token", aCoreController.getUserDevice().getSyncData().token));

        sendRequest(aCoreController, "log_agent_stopped", params);
    }

    /**
     * Appends id and token to the caller's EMTParams and sends in the background with no receiver;
     * failures are only logged.
     */
    public static void logSurveyAction(Context aContext, String aToken, String aUserDeviceId, EMTParams aParams) {
        aParams.add("user_device_id", aUserDeviceId);
        aParams.add("token", aToken);

        try {
            sendRequestBackground(aContext, null, "log_survey_action", aParams.getParams());
        } catch (Exception e) {
            EMLog.e(e);
        }
    }

    /**
     * Rating values are sent as given, without the URL encoding the client-message helpers apply.
     */
    public static void logSurveyRating(EMCoreControllerInterface aCoreController, String aContentId, String aRatingType, String aRating, String aOther) {
        List<Pair<String, String>> params = new LinkedList<>();
        params.add(new Pair<>("user_device_id", aCoreController.getUserDevice().getSyncData().userDeviceId));
        params.add(new Pair<>("token", aCoreController.getUserDevice().getSyncData().token));
        params.add(new Pair<>("content_id", aContentId));
        params.add(new Pair<>("rating_type", aRatingType));
        params.add(new Pair<>("rating", aRating));
        params.add(new Pair<>("other", aOther));

        sendRequest(aCoreController, "log_survey_rating", params);
    }

    /**
     * Batches buffered log lines into one request: "log_count" holds the buffer size and each line
     * goes under "log_<index>", URL-encoded. Three lines give log_count "3" with keys log_0, log_1
     * and log_2; an empty buffer sends only the count "0". A line that fails to encode is skipped,
     * but the count still includes it.
     */
    public static void logClientMessage(EMCoreControllerInterface aCoreController, ArrayList<String> aBuffer) {
        List<Pair<String, String>> logParams = new LinkedList<>();
        logParams.add(new Pair<>("user_device_id", aCoreController.getUserDeviceId()));
        logParams.add(new Pair<>("token", aCoreController.getUserDevice().getToken()));

        String logCount = "" + aBuffer.size();
        logParams.add(new Pair<>("log_count", logCount));

        EMLog.d("logCount: " + logCount);

        for (int i = 0; i < aBuffer.size(); i++) {
            EMLog.d("sendingLog " + aBuffer.get(i));
            String key = "log_" + i;
            String value;
            try {
                value = URLEncoder.encode(aBuffer.get(i), "UTF-8");
                logParams.add(new Pair<>(key, value));
            } catch (UnsupportedEncodingException e) {
                EMLog.e(e);
            }
        }

        // Always background with no receiver; any exception is dropped without logging.
        try {
            sendRequestBackground(aCoreController, null, "log_client_message", logParams);
        } catch (Exception e) {

        }
    }

    /**
     * Single-message variant: the message is sent as given, not URL-encoded, and failures are
     * dropped.
     */
    public static void logClientMessage(Context aContext, String aToken, String aUserDeviceId, String aMessage) {
        List<Pair<String, String>> logParams = new LinkedList<>();
        logParams.add(new Pair<>("user_device_id", aUserDeviceId));
        logParams.add(new Pair<>("token", aToken));
        logParams.add(new Pair<>("message", aMessage));

        try {
            sendRequestBackground(aContext, null, "log_client_message", logParams);
        } catch (Exception e) {

        }
    }

    /**
     * Metric from an EMTParams; same flow as logSurveyAction, under "log_metric_action".
     */
    public static void logMetric(Context aContext, String aToken, String aUserDeviceId, EMTParams aParams) {
        aParams.add ("user_device_id", aUserDeviceId);
        aParams.add("token", aToken);

        try {
            sendRequestBackground(aContext, null, "log_metric_action", aParams.getParams());
        } catch (Exception e) {
            EMLog.e(e);
        }
    }

    /**
     * String-message metric. Token and id come from the caller rather than from sync data, and
     * failures are dropped.
     */
    public static void logMetric(EMCoreControllerInterface aCoreController, String aToken, String aUserDeviceId, String aMessage) {
        List<Pair<String, String>> logParams = new LinkedList<>();
        logParams.add(new Pair<>("user_device_id", aUserDeviceId));
        logParams.add(new Pair<>("token", aToken));
        logParams.add(new Pair<>("message", aMessage));

        try {
            sendRequestBackground(aCoreController, null, "log_metric_action", logParams);
        } catch (Exception e) {

        }
    }

    /**
     * Records the requested form id on the user device before sending, so it is stored whatever
     * happens to the request. The id is sent under "reward_id".
     */
    public static void getForm(EMCoreControllerInterface aCoreController, String aFormId) {
        aCoreController.getUserDevice().setLastGetFormId(aFormId);
        List<Pair<String, String>> params = new LinkedList<>();
        params.add(new Pair<>("user_device_id", aCoreController.getUserDevice().getSyncData().userDeviceId));
        params.add(new Pair<>("token", aCoreController.getUserDevice().getSyncData().token));
        params.add(new Pair<>("reward_id", aFormId));

        sendRequest(aCoreController, "get_form", params);
    }

    /**
     * Form request whose pairs all come from getFacebookParams; this path does not record a last
     * form id.
     */
    public static void getForm(EMCoreControllerInterface aCoreController, String aId, String aFirstName, String aLastName, String aEmail, String aBirthday, String aGender, String aLocale, double aLatitude, double aLongitude, String aStreet, String aCity, String aState, String aZipCode, String aCountry, String aOtherDetails) {

        List<Pair<String, String>> params = aCoreController.getUserDevice().getFacebookParams(aId, aFirstName, aLastName, aEmail,
                aBirthday, aGender, aLocale, aLatitude, aLongitude, aStreet, aCity, aState, aZipCode, aCountry, aOtherDetails);

        sendRequest(aCoreController, "get_form", params);
    }

    /**
     * Same pair builder with a null id, sent as "process_facebook_data" through controller
     * dispatch.
     */
    public static void saveFacebookData(EMCoreControllerInterface aCoreController, Context aApplicationContext, String aFirstName, String aLastName, String aEmail, String aBirthday, String aGender, String aLocale, Double aLatitude, Double aLongitude, String aStreet, String aCity, String aState, String aZipCode, String aCountry, String aOtherDetails) {

        List<Pair<String, String>> params = aCoreController.getUserDevice().getFacebookParams(null, aFirstName, aLastName, aEmail,
                aBirthday, aGender, aLocale, aLatitude, aLongitude, aStreet, aCity, aState, aZipCode, aCountry, aOtherDetails);

        sendRequest(aCoreController, "process_facebook_data", params);
    }

    /**
     * Appends sync-data id and token to the caller's crash pairs and sends them through controller
     * dispatch.
     */
    public static void logCrashReport(EMCoreControllerInterface aCoreController, Context aContext, List<Pair<String, String>> aParams) {
        aParams.add(new Pair<>("user_device_id", aCoreController.getUserDevice().getSyncData().userDeviceId));
        aParams.add(new Pair<>("token", aCoreController.getUserDevice().getSyncData().token));

        sendRequest(aCoreController, "log_crash", aParams);
    }

    /**
     * Device-only variant: always background from the device context with no receiver; failures
     * are logged.
     */
    public static void logCrashReport(EMCoreUserDevice aUserDevice, List<Pair<String, String>> aParams) {
        aParams.add(new Pair<>("user_device_id", aUserDevice.getSyncData().userDeviceId));
        aParams.add(new Pair<>("token", aUserDevice.getSyncData().token));

        try {
            sendRequestBackground(aUserDevice.getContext(), null, "log_crash", aParams);
        } catch (Exception e) {
            EMLog.e(e);
        }
    }

    /**
     * Gson turns the whole form into one "form_json" string, sent with the id and token.
     */
    public static void submit(EMCoreControllerInterface aCoreController, EMTForm aForm) {
        String jsonStr = new Gson().toJson(aForm);
        List<Pair<String, String>> params = new LinkedList<>();
        params.add(new Pair<>("user_device_id", aCoreController.getUserDevice().getSyncData().userDeviceId));
        params.add(new Pair<>("token", aCoreController.getUserDevice().getSyncData().token));

        params.add(new Pair<>("form_json", jsonStr));

        sendRequest(aCoreController, "submit", params);
    }

    /**
     * Reads id and token from the per-app-id store, falling back to the general store when a value
     * is empty. It then sends the Base64 bytes in the background with the given receiver, and
     * exceptions reach the caller.
     */
    public static void uploadBinaryData(EMCoreControllerInterface aCoreController, EMResultReceiver aResultReceiver, byte[] aData) throws Exception {
        String aUserDeviceIdPref = EMMasterUtil.getStringValueByAppId(aCoreController.getAndroidContext(), "USER_DEVICE_ID");
        String aTokenPref = EMMasterUtil.getStringValueByAppId(aCoreController.getAndroidContext(), "TOKEN");

        String userDeviceId = TextUtils.isEmpty(aUserDeviceIdPref) ? EMMasterUtil.getStringValue(aCoreController.getAndroidContext(), "USER_DEVICE_ID") : aUserDeviceIdPref;
        String token = TextUtils.isEmpty(aTokenPref) ? EMMasterUtil.getStringValue(aCoreController.getAndroidContext(), "TOKEN") : aTokenPref;

        List<Pair<String, String>> params = new LinkedList<>();
        params.add(new Pair<>("user_device_id", userDeviceId));
        params.add(new Pair<>("token", token));
        params.add(new Pair<>("sdk_version", "" + Build.VERSION.RELEASE));
        // NO_WRAP produces Base64 text with no line breaks, kept as a single JSON string value.
        params.add(new Pair<>("base_64_data", Base64.encodeToString(aData, Base64.NO_WRAP)));

        sendRequestBackground(aCoreController, aResultReceiver, "upload_data", params);
    }

    /**
     * Controller variant that uses sync-data credentials and normal dispatch; sendRequest logs any
     * exception.
     */
    public static void uploadBinaryData(EMCoreControllerInterface aCoreController, byte[] aData) {
        EMCoreUserDevice userDevice = aCoreController.getUserDevice();

        List<Pair<String, String>> params = new LinkedList<>();
        params.add(new Pair<>("user_device_id", userDevice.getSyncData().userDeviceId));
        params.add(new Pair<>("token", userDevice.getSyncData().token));
        params.add(new Pair<>("sdk_version", "" + Build.VERSION.RELEASE));
        params.add(new Pair<>("base_64_data", Base64.encodeToString(aData, Base64.NO_WRAP)));

        sendRequest(aCoreController, "upload_data", params);
    }

    public static void redeem(EMCoreControllerInterface aCoreController, String productId, String aEmail) {
        redeem(aCoreController, productId, aEmail, null);
    }

    /**
     * Joins prefix and suffix with an underscore: prefix "44" and suffix "123" give phone_number
     * "44_123".
     */
    public static void redeemPln(EMCoreControllerInterface aCoreController, String productId, String aEmail, String aMobilePrefix, String aMobileNumberSuffix) {
        redeem(aCoreController, productId, aEmail, aMobilePrefix + "_" + aMobileNumberSuffix);
    }

    /**
     * phone_number is added only when non-null, which the two-argument redeem overload never
     * supplies.
     */
    public static void redeem(EMCoreControllerInterface aCoreController, String productId, String aEmail, String aPhoneNumber) {
        List<Pair<String, String>> params = new LinkedList<>();
        params.add(new Pair<>("user_device_id", aCoreController.getUserDevice().getSyncData().userDeviceId));
        params.add(new Pair<>("token", aCoreController.getUserDevice().getSyncData().token));
        params.add(new Pair<>("retailer_product_id", productId));
        params.add(new Pair<>("email", aEmail));

        if (aPhoneNumber != null) {
            params.add(new Pair<>("phone_number", aPhoneNumber));
        }

        sendRequest(aCoreController, "redeem", params);
    }

    /**
     * With no explicit log, the device register information is sent as the sync log.
     */
    public static void sync(EMCoreControllerInterface aCoreController) {
        sync(aCoreController, aCoreController.getUserDevice().getDeviceRegisterInformation());
    }

    /**
     * Sync carries credentials, an optional locale, the log and the referrer. Phone number and
     * operator name are added only when READ_PHONE_STATE is granted and the reads return non-empty
     * text.
     */
    public static void sync(EMCoreControllerInterface aCoreController, String aSyncLog) {
        List<Pair<String, String>> params = new LinkedList<>();

        params.add(new Pair<>("user_device_id", aCoreController.getUserDevice().getSyncData().userDeviceId));
        params.add(new Pair<>("token", aCoreController.getUserDevice().getSyncData().token));
        String locale = EMMasterUtil.getStringValue(aCoreController.getUserDevice().getContext(), "KEY_CONFIG_LOCALE");
        if (!TextUtils.isEmpty(locale)) {
            params.add(new Pair<>("locale", locale));
        }
        params.add(new Pair<>("sync_log", aSyncLog));

        params.add(new Pair<>("referrer", EMMasterUtil.getReferrerGooglePlayApi(aCoreController.getUserDevice().getContext())));

        try {
            TelephonyManager telephonyManager = (TelephonyManager) aCoreController.getUserDevice().getContext().getSystemService(Context.TELEPHONY_SERVICE);

            String phoneNumber = "";
            String commonOperatorName = "";

            boolean isPermissionGranted = EMMasterUtil.isPermissionGranted(aCoreController.getUserDevice().getContext(), Manifest.permission.READ_PHONE_STATE);

            if (isPermissionGranted) {
                try {
                    // These reads can still throw SecurityException despite the permission check;
                    // it is logged and both values stay empty.
                    String line1Number = telephonyManager.getLine1Number();
                    commonOperatorName = telephonyManager.getNetworkOperatorName();
                    phoneNumber = line1Number;
                } catch (SecurityException e) {
                    EMLog.d("EMRestMethods", "Device identifiers exception" + e.toString());
                }
            }


            if (!TextUtils.isEmpty(phoneNumber)) {
                params.add(new Pair<>("phone_number", phoneNumber));
            }
            if (!TextUtils.isEmpty(commonOperatorName)) {
                params.add(new Pair<>("common_operator_name", commonOperatorName));
            }

        } catch (Exception e) {
            // Any other failure here, such as a missing telephony service, only drops the two
            // optional pairs; the sync is still sent.
            EMLog.d("EMRestMethods", "Error adding phone number and common operator name to sync" + e.toString());
        }

        sendRequest(aCoreController, "sync", params);
    }

    /**
     * Captcha check: the user's response token plus identity and location data. Coordinates follow
     * the same zero-means-missing rule as register, and the advertising id is added only when
     * stored.
     */
    public static void checkCaptcha(EMCoreControllerInterface aCoreController, String aUserResponseToken) {

        List<Pair<String, String>> params = new LinkedList<>();

        params.add(new Pair<>("user_device_id", aCoreController.getUserDevice().getSyncData().userDeviceId));
        params.add(new Pair<>("token", aCoreController.getUserDevice().getSyncData().token));
        String locale = EMMasterUtil.getStringValue(aCoreController.getUserDevice().getContext(), "KEY_CONFIG_LOCALE");
        if (!TextUtils.isEmpty(locale)) {
            params.add(new Pair<>("locale", locale));
        }
        params.add(new Pair<>("user_response_token", aUserResponseToken));

        params.add(new Pair<>("referrer", EMMasterUtil.getReferrerGooglePlayApi(aCoreController.getUserDevice().getContext())));

        params.add(new Pair<>("phone_number", aCoreController.getUserDevice().getPhoneNumber()));
        params.add(new Pair<>("common_operator_name", aCoreController.getUserDevice().getCommonOperatorName()));

        if (aCoreController.getUserDevice().getLatitude() != null && aCoreController.getUserDevice().getLatitude() != 0f) {
            params.add(new Pair<>("latitude", Double.toString(aCoreController.getUserDevice().getLatitude())));
        }
        if (aCoreController.getUserDevice().getLongitude() != null && aCoreController.getUserDevice().getLongitude() != 0f) {
            params.add(new Pair<>("longitude", Double.toString(aCoreController.getUserDevice().getLongitude())));
        }

        params.add(new Pair<>("register_information", aCoreController.getUserDevice().getDeviceRegisterInformation()));

        String advertisingId = EMMasterUtil.getStringValue(aCoreController.getAndroidContext(), "ADVERTISING_ID");
        if (!TextUtils.isEmpty(advertisingId)) {
            params.add(new Pair<>("advertising_id", advertisingId));
        }

        params.add(new Pair<>("android_id", aCoreController.getUserDevice().getAndroidId()));

        sendRequest(aCoreController, "captcha_check", params);
    }

    /**
     * Same identity bundle as captcha_check, with the user response URL-encoded; if encoding
     * fails, the raw response is sent instead.
     */
    public static void completedUserState(EMCoreControllerInterface aCoreController, String aUserResponse) {

        List<Pair<String, String>> params = new LinkedList<>();

        params.add(new Pair<>("user_device_id", aCoreController.getUserDevice().getSyncData().userDeviceId));
        params.add(new Pair<>("token", aCoreController.getUserDevice().getSyncData().token));
        String locale = EMMasterUtil.getStringValue(aCoreController.getUserDevice().getContext(), "KEY_CONFIG_LOCALE");
        if (!TextUtils.isEmpty(locale)) {
            params.add(new Pair<>("locale", locale));
        }
        try {
            params.add(new Pair<>("user_response", URLEncoder.encode(aUserResponse, "utf-8")));
        } catch (UnsupportedEncodingException e) {
            params.add(new Pair<>("user_response", aUserResponse));
            EMLog.e(e);
        }

        params.add(new Pair<>("referrer", EMMasterUtil.getReferrerGooglePlayApi(aCoreController.getUserDevice().getContext())));

        params.add(new Pair<>("phone_number", aCoreController.getUserDevice().getPhoneNumber()));
        params.add(new Pair<>("common_operator_name", aCoreController.getUserDevice().getCommonOperatorName()));

        if (aCoreController.getUserDevice().getLatitude() != null && aCoreController.getUserDevice().getLatitude() != 0f) {
            params.add(new Pair<>("latitude", Double.toString(aCoreController.getUserDevice().getLatitude())));
        }
        if (aCoreController.getUserDevice().getLongitude() != null && aCoreController.getUserDevice().getLongitude() != 0f) {
            params.add(new Pair<>("longitude", Double.toString(aCoreController.getUserDevice().getLongitude())));
        }

        params.add(new Pair<>("register_information", aCoreController.getUserDevice().getDeviceRegisterInformation()));

        String advertisingId = EMMasterUtil.getStringValue(aCoreController.getAndroidContext(), "ADVERTISING_ID");
        if (!TextUtils.isEmpty(advertisingId)) {
            params.add(new Pair<>("advertising_id", advertisingId));
        }

        params.add(new Pair<>("android_id", aCoreController.getUserDevice().getAndroidId()));

        sendRequest(aCoreController, "completed_user_state", params);
    }

    /**
     * Background sync that always asks for a reply, so the device context must implement
     * EMRestResultHandler. If it does not, the cast throws and the empty catch means nothing is
     * sent and nothing is logged.
     */
    public static void syncBackground(EMCoreControllerInterface aCoreController, String aSyncLog) {
        List<Pair<String, String>> params = new LinkedList<>();

        params.add(new Pair<>("user_device_id", aCoreController.getUserDevice().getSyncData().userDeviceId));
        params.add(new Pair<>("token", aCoreController.getUserDevice().getSyncData().token));
        String locale = EMMasterUtil.getStringValue(aCoreController.getUserDevice().getContext(), "KEY_CONFIG_LOCALE");
        if (!TextUtils.isEmpty(locale)) {
            params.add(new Pair<>("locale", locale));
        }
        params.add(new Pair<>("sync_log", aSyncLog));

        params.add(new Pair<>("referrer", EMMasterUtil.getReferrerGooglePlayApi(aCoreController.getUserDevice().getContext())));

        try {
            sendRequestBackground(aCoreController, ((EMRestResultHandler) aCoreController.getUserDevice().getContext()).getResultReceiver(), "sync", params);
        } catch (Exception e) {

        }

    }

    /**
     * Activity variant: the id comes from getKeyValue storage and no token pair is added. The
     * activity dispatcher passes the token as an extra instead.
     */
    public static void uploadBinaryData(EMCoreActivity activity, byte[] aData) {
        String userDeviceId = EMMasterUtil.getKeyValue(activity, "USER_DEVICE_ID");

        List<Pair<String, String>> params = new LinkedList<>();
        params.add(new Pair<>("user_device_id", userDeviceId));
        params.add(new Pair<>("base_64_data", Base64.encodeToString(aData, Base64.NO_WRAP)));

        sendRequest("upload_data", activity, params);
    }

    /**
     * Service variant: the service dispatcher supplies the missing token by appending it to the
     * JSON pairs.
     */
    public static void uploadBinaryData(EMCoreIntentServiceAbstract intentService, byte[] aData) {
        String userDeviceId = EMMasterUtil.getKeyValue(intentService, "USER_DEVICE_ID");

        List<Pair<String, String>> params = new LinkedList<>();
        params.add(new Pair<>("user_device_id", userDeviceId));
        params.add(new Pair<>("base_64_data", Base64.encodeToString(aData, Base64.NO_WRAP)));

        sendRequest("upload_data", intentService, params);
    }

    /**
     * The message is URL-encoded; if encoding fails, the exception text is sent in its place. The
     * identifier follows the same Android 10 split as logPreReg, and failures are dropped.
     */
    public static void logClientMessageWithUserDevice(EMCoreUserDevice aUserDevice, String aMessage) {
        List<Pair<String, String>> params = new LinkedList<>();

        try {
            params.add(new Pair<>("message", URLEncoder.encode(aMessage, "utf-8")));
        } catch (UnsupportedEncodingException e) {
            params.add(new Pair<>("message", e.getMessage()));
        }

        params.add(new Pair<>("user_device_id", aUserDevice.getUserDeviceId()));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            params.add(new Pair<>("imei", aUserDevice.getImei()));
        } else {
            String advertisingId = EMMasterUtil.getStringValue(aUserDevice.getContext(), "ADVERTISING_ID");
            if (!TextUtils.isEmpty(advertisingId)) {
                params.add(new Pair<>("advertising_id", advertisingId));
            }
        }

        params.add(new Pair<>("token", aUserDevice.getToken()));

        try {
            sendRequestBackground(aUserDevice, null, "log_client_message", params);
        } catch (Exception e) {

        }

    }

    /**
     * Context-only variant used by the once-per-key helpers below: no receiver, and failures are
     * dropped.
     */
    public static void logClientMessageWithContext(Context aContext, String aToken, String aUserDeviceId, String aMessage) {
        List<Pair<String, String>> params = new LinkedList<>();

        try {
            params.add(new Pair<>("message", URLEncoder.encode(aMessage, "utf-8")));
        } catch (UnsupportedEncodingException e) {
            params.add(new Pair<>("message", e.getMessage()));
        }

        params.add(new Pair<>("user_device_id", aUserDeviceId));
        params.add(new Pair<>("token", aToken));

        try {
            sendRequestBackground(aContext, null, "log_client_message", params);
        } catch (Exception e) {

        }
    }

    /**
     * Credentials come from getKeyValue storage. The request goes through the activity dispatcher,
     * so the reply goes to the activity's receiver.
     */
    public static void logClientMessageWithActivity(EMCoreActivityAbstract activity, String aMessage) {
        List<Pair<String, String>> params = new LinkedList<>();

        try {
            params.add(new Pair<>("message", URLEncoder.encode(aMessage, "utf-8")));
        } catch (UnsupportedEncodingException e) {
            params.add(new Pair<>("message", e.getMessage()));
        }

        params.add(new Pair<>("user_device_id", EMMasterUtil.getKeyValue(activity, "USER_DEVICE_ID")));
        params.add(new Pair<>("token", EMMasterUtil.getKeyValue(activity, "TOKEN")));

        sendRequest("log_client_message", activity, params);
    }

    /**
     * Same encoding rule, sent in the background with no receiver.
     */
    public static void logClientMessage(EMCoreControllerInterface aCoreController, String aMessage) {
        List<Pair<String, String>> params = new LinkedList<>();

        try {
            params.add(new Pair<>("message", URLEncoder.encode(aMessage, "utf-8")));
        } catch (UnsupportedEncodingException e) {
            params.add(new Pair<>("message", e.getMessage()));
        }

        params.add(new Pair<>("user_device_id", aCoreController.getUserDevice().getUserDeviceId()));
        params.add(new Pair<>("token", aCoreController.getUserDevice().getToken()));

        try {
            sendRequestBackground(aCoreController, "log_client_message", params);
        } catch (Exception e) {

        }
    }

    /**
     * Activity dispatcher: besides the JSON params, it puts the stored token, base URL and
     * username as separate extras, and the activity's receiver gets the reply. A JSON or start
     * failure shows a generic error on the activity.
     */
    public static void sendRequest(String aMethod, EMCoreActivityAbstract activity, List<Pair<String, String>> aParams) {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, activity, EMRestService.class);
        intent.putExtra("RECEIVER", activity.getResultReceiver());

        String token = EMMasterUtil.getKeyValue(activity, "TOKEN");
        String baseUrl = EMMasterUtil.getKeyValue(activity, "CONFIG_BASE_URL");
        String username = EMMasterUtil.getKeyValue(activity, "CONFIG_USERNAME");

        intent.putExtra("CONFIG_USERNAME", username);
        intent.putExtra("CONFIG_BASE_URL", baseUrl);
        intent.putExtra("TOKEN", token);

        intent.putExtra("METHOD", aMethod);

        aParams.add(new Pair<>("method", aMethod));

        try {
            JSONObject aJson = new JSONObject();
            for (Pair<String, String> pair : aParams) {
                aJson.put(pair.first, pair.second);
            }
            intent.putExtra("PARAMS", aJson.toString());

            activity.startService(intent);
        } catch (Exception e) {
            EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.we_have_encountered_an_error));
        }
    }

    /**
     * Service dispatcher. Unlike the activity one, it sends the token as the last JSON pair rather
     * than as an extra, so it replaces any "token" already in the list because later puts win.
     */
    public static void sendRequest(String aMethod, EMCoreIntentServiceAbstract intentService, List<Pair<String, String>> aParams) {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, intentService, EMRestService.class);
        intent.putExtra("RECEIVER", intentService.getResultReceiver());

        String token = EMMasterUtil.getKeyValue(intentService, "TOKEN");
        String baseUrl = EMMasterUtil.getKeyValue(intentService, "CONFIG_BASE_URL");
        String username = EMMasterUtil.getKeyValue(intentService, "CONFIG_USERNAME");

        intent.putExtra("CONFIG_USERNAME", username);
        intent.putExtra("CONFIG_BASE_URL", baseUrl);

        intent.putExtra("METHOD", aMethod);

        aParams.add(new Pair<>("method", aMethod));
        // Added after "method"; a null stored token leaves the key out of the JSON.
        aParams.add(new Pair<>("token", token));

        try {
            JSONObject aJson = new JSONObject();
            for (Pair<String, String> pair : aParams) {
                aJson.put(pair.first, pair.second);
            }
            intent.putExtra("PARAMS", aJson.toString());

            intentService.startService(intent);
        } catch (Exception e) {
            EMMasterUtil.showMessage(intentService, intentService.getResources().getString(R.string.we_have_encountered_an_error));
        }
    }

    /**
     * Resolves id and token, taking the per-app-id value first and the general store as fallback,
     * then hands off to logCaughtException. A null context only logs locally.
     */
    public static void logCaughtExceptionByAppIdSharedPrefs(Context aContext, String aMessage, Exception e) {

        if (aContext == null) {
            EMLog.e("logCrashMessage", "logCaughtExceptionByAppIdSharedPrefs, aCoreController is null");
            return;
        }

        String aUserDeviceIdPref = EMMasterUtil.getStringValueByAppId(aContext, "USER_DEVICE_ID");
        String aTokenPref = EMMasterUtil.getStringValueByAppId(aContext, "TOKEN");

        String userDeviceId = TextUtils.isEmpty(aUserDeviceIdPref) ? EMMasterUtil.getStringValue(aContext, "USER_DEVICE_ID") : aUserDeviceIdPref;
        String token = TextUtils.isEmpty(aTokenPref) ? EMMasterUtil.getStringValue(aContext, "TOKEN") : aTokenPref;

        logCaughtException(aContext, token, userDeviceId, aMessage, e);

    }

    /**
     * Reports a caught exception once per key. An empty id or key sends nothing, a key already
     * marked sends nothing, and otherwise the full stack trace is sent with a "caught_exception_"
     * prefix.
     */
    public static void logCaughtException(Context aContext, String aToken, String aUserDeviceId, String aKey, Exception e) {

        if (TextUtils.isEmpty(aUserDeviceId)) {
            return;
        }

        if (TextUtils.isEmpty(aKey)) {
            return;
        }

        String value = aKey;

        // Each key is reported only once; the stored value marks it as sent
        if (EMMasterUtil.isMessageSentByAppId(aContext, value)) {
            return;
        }

        StringWriter errors = new StringWriter();
        // printStackTrace into a StringWriter gives the full multi-line trace, which
        // logClientMessageWithContext then URL-encodes.
        e.printStackTrace(new PrintWriter(errors));
        logClientMessageWithContext(aContext, aToken, aUserDeviceId, "caught_exception_" + errors.toString());

        // The marker is written after the send call returns. That call drops its own failures, so
        // the key is marked whatever the send outcome.
        EMMasterUtil.setStringValueByAppId(aContext, value, "1.6.5");

    }

    /**
     * Same once-per-key flow for a ready-made message; the text also gets the "caught_exception_"
     * prefix.
     */
    public static void logClientMsgOncePerVersionCode(Context aContext, String aToken, String aUserDeviceId, String aKey, String aMessage) {


        if (TextUtils.isEmpty(aUserDeviceId)) {
            return;
        }

        if (TextUtils.isEmpty(aKey)) {
            return;
        }

        String value = aKey;

        if (EMMasterUtil.isMessageSentByAppId(aContext, value)) {
            return;
        }

        logClientMessageWithContext(aContext, aToken, aUserDeviceId, "caught_exception_" + aMessage);

        // Stores the same literal marker as logCaughtException, so a key used by both methods is
        // reported only by whichever runs first.
        EMMasterUtil.setStringValueByAppId(aContext, value, "1.6.5");

    }
}
