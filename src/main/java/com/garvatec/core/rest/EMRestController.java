/*
 * execHttpCall builds the request body from the intent extras and hands it to execHttpCallUrl.
 * execHttpCallUrl does the POST and reports each stage through send. A missing base URL, user name
 * or token extra falls back to the stored preference. Both methods block until the call ends.
 */
package com.garvatec.core.rest;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.garvatec.core.util.EMLog;
import com.garvatec.core.util.EMMasterUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/**
 * Sends one REST call to the panel server and answers the caller's receiver: 1 while running,
 * 2 with METHOD and RESULT (the body) when done, 3 with METHOD when it failed.
 *
 * A call is a POST of the request's JSON object to base URL + method; the configured user name
 * goes in it as "username", and the device's advertising id as "advertising_id".
 */
public class EMRestController {

    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_ERROR = 3;

    public void execHttpCall(Context context, Intent intent) {
        String method = intent.getStringExtra("METHOD");
        ResultReceiver receiver = intent.getParcelableExtra("RECEIVER");

        // An empty or missing extra falls back to the stored preference of the same key.
        String baseUrl = valueOrPref(context, intent.getStringExtra("CONFIG_BASE_URL"), "CONFIG_BASE_URL");
        String username = valueOrPref(context, intent.getStringExtra("CONFIG_USERNAME"), "CONFIG_USERNAME");
        String token = valueOrPref(context, intent.getStringExtra("TOKEN"), "TOKEN");

        String json;
        try {
            // Any failure from here on, such as PARAMS that cannot be parsed, ends with
            // STATUS_ERROR, and no STATUS_RUNNING is sent before it.
            JSONObject params = new JSONObject(intent.getStringExtra("PARAMS"));
            // Always overwrites a username given in PARAMS. A token already in PARAMS is kept, and
            // only a missing one is filled in.
            params.put("username", username);
            if (!params.has("token") && !TextUtils.isEmpty(token)) {
                params.put("token", token);
            }
            // The id is stored before the request goes out, for the requests and mails that read it.
            String advertisingId = EMMasterUtil.getFinalAdvertisingId(context);
            // An empty id is neither stored nor sent, so any stored value stays.
            if (!TextUtils.isEmpty(advertisingId)) {
                EMMasterUtil.setStringValue(context, "ADVERTISING_ID", advertisingId);
                params.put("advertising_id", advertisingId);
            }
            // Latitude and longitude default to 0 when absent. A lookup that fails or finds no
            // locality just leaves city_name out.
            if (intent.getBooleanExtra("QUERY_CITY_NAME", false)) {
                String city = getCityName(context, intent.getDoubleExtra("LATITUDE", 0), intent.getDoubleExtra("LONGITUDE", 0));
                if (!TextUtils.isEmpty(city)) {
                    params.put("city_name", city);
                }
            }
            json = params.toString();
        } catch (Exception e) {
            EMLog.e(e);
            send(receiver, STATUS_ERROR, method, null);
            return;
        }

        // The method name is appended to the base URL as it is, so the base URL has to carry any
        // trailing separator.
        execHttpCallUrl(baseUrl + method, context, receiver, json, method);
    }

    public void execHttpCallUrl(String url, Context context, ResultReceiver receiver, String json, String method) {
        // Sent before connecting, so the receiver sees RUNNING even when the connection then
        // fails.
        send(receiver, STATUS_RUNNING, method, null);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows up to 30 s to connect and 60 s between reads; a timeout throws and ends as
            // STATUS_ERROR.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as success. Any other code, 201 or 204 included, reports
            // STATUS_ERROR without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                EMLog.d("EMRestController", method + " answered HTTP " + connection.getResponseCode());
                send(receiver, STATUS_ERROR, method, null);
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; the buffer is
                // never empty, so read does not return 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The whole body is buffered and decoded as UTF-8 before the receiver gets it.
            send(receiver, STATUS_FINISHED, method, body.toString("UTF-8"));
        } catch (Exception e) {
            EMLog.e(e);
            send(receiver, STATUS_ERROR, method, null);
        } finally {
            // Runs on every path: success, an error code or an exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String valueOrPref(Context context, String value, String key) {
        return TextUtils.isEmpty(value) ? EMMasterUtil.getKeyValue(context, key) : value;
    }

    private static String getCityName(Context context, double latitude, double longitude) {
        try {
            // Asks for a single address, in US English.
            List<Address> list = new Geocoder(context, Locale.US).getFromLocation(latitude, longitude, 1);
            if (list != null && !list.isEmpty()) {
                // The locality can be null, which execHttpCall treats the same as no city.
                return list.get(0).getLocality();
            }
        } catch (Exception e) {
            // Geocoder failures, such as no network, return null instead of failing the request.
            EMLog.e(e);
        }
        return null;
    }

    private static void send(ResultReceiver receiver, int status, String method, String result) {
        // Without a receiver the HTTP call still runs; only its results are dropped.
        if (receiver == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("METHOD", method);
        // RESULT is present only with STATUS_FINISHED; RUNNING and ERROR bundles carry just
        // METHOD.
        if (result != null) {
            bundle.putString("RESULT", result);
        }
        receiver.send(status, bundle);
    }
}
