package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.view.form.EMFormWebView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miraria.cx.activities.EMComScoreActivity;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Method;

/** The form rules the reward jobs rest on: validation, Back from the confirm screen, server
 *  form errors and the web survey's result. */
public class EMFormsTest extends EMHostTest {

    EMComScoreActivity act;

    @Before
    public void setUp() throws Exception {
        host.grantPermissions();
        act = host.registered();
    }

    static String answer(JsonObject submitted, String id) {
        JsonArray elements = JsonParser.parseString(submitted.get("form_json").getAsString()).getAsJsonObject().getAsJsonArray("elements");
        for (JsonElement e : elements) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().get("value").getAsString();
        }
        return null;
    }

    @Test
    public void minAndMaxBoundsOfAnAnswer() throws Exception {
        EMTFormElement element = new EMTFormElement();
        element.id = "age";
        element.type = "TEXT";
        element.minValue = "18";
        element.value = "200";
        element.validate(act);
        element.maxValue = "99";
        element.value = "10";
        try {
            element.validate(act);
            fail("10 is below the minimum 18");
        } catch (EMException e) {
            assertEquals(act.getString(R.string.required_min_value, "18"), e.getMessage());
        }
        element.value = "100";
        try {
            element.validate(act);
            fail("100 is above the maximum 99");
        } catch (EMException e) {
            assertEquals(act.getString(R.string.required_max_value, "99"), e.getMessage());
        }
    }

    @Test
    public void backFromTheConfirmScreenEditsTheLastAnswer() {
        host.openReward(act, 0);
        ((Spinner) act.findViewById(com.garvatec.core.R.id.form_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        ((EditText) act.findViewById(com.garvatec.core.R.id.form_textBox)).setText("20");
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        act.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) act.findViewById(com.garvatec.core.R.id.form_textBox)).setText("30");
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        host.settle();
        JsonObject submitted = host.server.callsOf("submit").get(0).params;
        assertEquals("Every day", answer(submitted, "q1"));
        assertEquals("30", answer(submitted, "q2"));
    }

    @Test
    public void formSubmitErrorBringsTheFormBack() {
        Bundle result = new Bundle();
        result.putString("METHOD", "submit");
        result.putString("RESULT", "{\"result\":0,\"message\":\"FORM_SUBMIT_ERROR\",\"data\":{\"type\":\"NATIVE\",\"elements\":["
                + "{\"id\":\"q1\",\"type\":\"TEXT\",\"label\":\"Your city\",\"flags\":[\"MANDATORY\"]}]}}");
        act.onReceiveResult(2, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EMHost.texts(act).toString(), EMHost.texts(act).contains("Your city"));
    }

    @Test
    public void webSurveyResultIsSubmittedPassOrFail() throws Exception {
        String id = act.getUserDevice().getUserDeviceId();
        host.openReward(act, 1);
        WebView web = act.findViewById(com.garvatec.core.R.id.webview);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        Object android = shadowOf(web).getJavascriptInterface("Android");
        Method surveyResult = android.getClass().getMethod("surveyResult", String.class, String.class, String.class);
        surveyResult.invoke(android, "COMPLETE", "999", act.getUserDevice().getToken());
        host.settle();
        assertEquals("0", answer(host.server.callsOf("submit").get(0).params, "result"));
        assertEquals(500, host.server.getBalance(id));
        host.openReward(act, 1);
        web = act.findViewById(com.garvatec.core.R.id.webview);
        android = shadowOf(web).getJavascriptInterface("Android");
        surveyResult.invoke(android, "COMPLETE", "102", act.getUserDevice().getToken());
        host.settle();
        assertEquals("1", answer(host.server.callsOf("submit").get(1).params, "result"));
        assertEquals(600, host.server.getBalance(id));
    }
}
