/*
 * Robolectric tests of form handling on a registered user, checked mostly through the fake
 * server's recorded submit and log_survey_rating calls and the balance it reports. They cover
 * numeric answer bounds, a form the server returns after a failed submit, and web surveys:
 * flagging, reported results, camera upload through the file chooser, location only for the
 * survey's own page, and asking before leaving. Paged native forms must keep their answers when
 * the user goes back. Vertical forms must put every element on one screen and name the missing
 * answer. answer and find are the shared helpers.
 */
package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Looper;
import android.webkit.WebView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTFormElement;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** The form rules that rewards rest on: validation, Back from the confirm screen, server
 *  form errors and the web survey's result. */
public class EMFormsTest extends EMRegisteredTest {

    /**
     * The submit call carries the form as a JSON string under form_json, so it is parsed again and
     * its elements are searched for the id. The result is null when no element has that id.
     */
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
        // With only the minimum set, 200 passes.
        element.validate(act);
        element.maxValue = "99";
        element.value = "10";
        try {
            element.validate(act);
            fail("10 is below the minimum 18");
        } catch (EMException e) {
            assertEquals(act.getString(R.string.required_min_value, "18"), e.getMessage());
        }
        // 100 must count as above 99, which holds only as numbers: as text, "100" sorts before
        // "99".
        element.value = "100";
        try {
            element.validate(act);
            fail("100 is above the maximum 99");
        } catch (EMException e) {
            assertEquals(act.getString(R.string.required_max_value, "99"), e.getMessage());
        }
    }

    @Test
    public void formSubmitErrorBringsTheFormBack() {
        Bundle result = new Bundle();
        result.putString("METHOD", "submit");
        // A result of 0 with FORM_SUBMIT_ERROR sends the form in data back; its mandatory label is
        // what must reappear.
        result.putString("RESULT", "{\"result\":0,\"message\":\"FORM_SUBMIT_ERROR\",\"data\":{\"type\":\"NATIVE\",\"elements\":["
                + "{\"id\":\"q1\",\"type\":\"TEXT\",\"label\":\"Your city\",\"flags\":[\"MANDATORY\"]}]}}");
        act.onReceiveResult(2, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EMHost.texts(act).toString(), EMHost.texts(act).contains("Your city"));
    }

    @Test
    public void webSurveyFlagFailureCameraUploadPassAndRating() throws Exception {
        host.openReward(act, 1);
        // The fake reward's survey loads about:blank, which the location test below also relies
        // on.
        assertEquals("about:blank", shadowOf((WebView) act.findViewById(com.garvatec.core.R.id.webview)).getLastLoadedUrl());
        shadowOf(act).clickMenuItem(R.id.flag_menu_item);
        android.app.Dialog flag = ShadowDialog.getLatestDialog();
        ((RadioButton) flag.findViewById(R.id.survey_flag_broken)).setChecked(true);
        // Flagging the survey as broken must send the flag's text in a log_survey_rating call.
        flag.findViewById(com.garvatec.core.R.id.buttonSubmit).performClick();
        host.settle();
        JsonObject flagged = host.server.callsOf("log_survey_rating").get(0).params;
        assertTrue(flagged.toString(), flagged.toString().contains(act.getString(R.string.survey_flag_broken)));

        host.openReward(act, 1);
        // The JavaScript interface object is reached by reflection, because the WebView shadow
        // hands it back only as an Object.
        Object failed = shadowOf((WebView) act.findViewById(com.garvatec.core.R.id.webview)).getJavascriptInterface("Android");
        failed.getClass().getMethod("surveyResult", String.class, String.class, String.class)
                .invoke(failed, "COMPLETE", "999", act.getUserDevice().getToken());
        host.settle();
        // Reported as COMPLETE with code 999, the submitted result is "0" and the balance reads
        // 500.
        assertEquals("0", answer(host.server.callsOf("submit").get(0).params, "result"));
        assertEquals(500, host.server.getBalance(id));

        host.openReward(act, 1);
        WebView web = act.findViewById(com.garvatec.core.R.id.webview);
        // A camera feature and an activity for ACTION_IMAGE_CAPTURE must both exist, and
        // permissions must be granted, before the chooser will use the camera.
        shadowOf(act.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        host.grantPermissions();
        shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA);
        final Uri[][] uploaded = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> uploaded[0] = value, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Uri photo = shadowOf(act).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo's URI authority is the app's package name, so the app hands out the file
        // itself.
        assertEquals(act.getPackageName(), photo.getAuthority());
        // The result intent is null because the photo was written to EXTRA_OUTPUT; the callback
        // must still receive that URI.
        act.onActivityResult(53562, android.app.Activity.RESULT_OK, null);
        assertEquals(photo, uploaded[0][0]);

        Object android = shadowOf(web).getJavascriptInterface("Android");
        android.getClass().getMethod("surveyResult", String.class, String.class, String.class)
                .invoke(android, "COMPLETE", "102", act.getUserDevice().getToken());
        host.settle();
        // With code 102 the result is "1" and the balance rises by 100, from 500 to 600.
        assertEquals("1", answer(host.server.callsOf("submit").get(1).params, "result"));
        assertEquals(600, host.server.getBalance(id));
        android.app.Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(com.garvatec.core.R.id.form_rate)).setRating(4);
        rating.findViewById(com.garvatec.core.R.id.buttonSubmit).performClick();
        host.settle();
        // The RatingBar gives a float, so 4 stars are logged as 4.0.
        assertTrue(host.server.callsOf("log_survey_rating").get(1).params.toString().contains("4.0"));
    }

    @Test
    public void webSurveySharesTheLocationWithItsOwnPageAndAnswersADeniedCamera() {
        host.openReward(act, 1);
        WebView web = act.findViewById(com.garvatec.core.R.id.webview);
        // Location is granted only to the survey's own origin; any other origin is refused.
        assertTrue(EMHost.locationGranted(web, "about:blank"));
        assertFalse(EMHost.locationGranted(web, "https://elsewhere.example/"));
        shadowOf(act.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        final boolean[] answered = new boolean[1];
        // The callback records whether it got null, which is how WebChromeClient cancels a file
        // request.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> answered[0] = value == null, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the camera denied, the user must see the denial message and the chooser must still
        // be answered.
        act.onRequestPermissionsResult(53563, new String[] {android.Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(act.getString(R.string.camera_permission_denied), EMHost.lastMessage());
        assertTrue(answered[0]);
    }

    @Test
    public void leavingAWebSurveyAsksFirst() {
        host.openReward(act, 1);
        act.onBackPressed();
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.exit_websurvey_confirm_msg), EMHost.lastMessage());
        // The negative button leaves the survey, and the reward list must show again.
        sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.findViewById(R.id.reward_items) != null);
    }

    @Test
    public void summaryCheckboxesShowNextAndRating() {
        // Reward 4 opens first on a summary page with the panel's text.
        host.openReward(act, 4);
        assertTrue(EMHost.texts(act).toString(), EMHost.texts(act).contains("Meter panel"));
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        ListView choices = act.findViewById(com.garvatec.core.R.id.form_listView);
        shadowOf(choices).performItemClick(0);
        // Both choices are checked, so the submitted value joins them with a trailing pipe, giving
        // "Maps|Music|".
        shadowOf(choices).performItemClick(1);
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        assertEquals("Hours of music a day?", ((TextView) act.findViewById(com.garvatec.core.R.id.form_element_label)).getText().toString());
        ((EditText) act.findViewById(com.garvatec.core.R.id.form_textBox)).setText("2");
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        RatingBar stars = act.findViewById(com.garvatec.core.R.id.form_rate);
        // A touch at x 0 sets a rating, which appears to let the form go on.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        host.settle();
        JsonObject submitted = host.server.callsOf("submit").get(0).params;
        assertEquals("Maps|Music|", answer(submitted, "apps"));
        assertEquals("2", answer(submitted, "music_hours"));
        // After submit the fake server reports a balance of 560.
        assertEquals(560, host.server.getBalance(id));
    }

    @Test
    public void pagesKeepTheirAnswersWhenTheUserGoesBack() {
        // Each of the five elements gets its own page: consent, stations, postal code, city and
        // rating.
        EMTForm form = new Gson().fromJson("{\"type\":\"NATIVE\",\"elements\":["
                + "{\"id\":\"consent\",\"type\":\"CHECKBOX\",\"token\":\"CONSENT\",\"label\":\"Consent\",\"choices\":[\"I agree to the terms\"]},"
                + "{\"id\":\"stations\",\"type\":\"CHECKBOX\",\"token\":null,\"label\":\"Stations\",\"choices\":[\"Internet Radio\",\"Radio\"]},"
                + "{\"id\":\"zip\",\"type\":\"TEXT\",\"token\":\"POSTAL_CODE\",\"label\":\"Postal code\"},"
                + "{\"id\":\"city\",\"type\":\"TEXT\",\"token\":null,\"label\":\"City\"},"
                + "{\"id\":\"stars\",\"type\":\"RATING\",\"label\":\"Stars\",\"choices\":[\"1\",\"2\",\"3\"]}]}", EMTForm.class);
        act.showFormView(form);
        EMHost.click(act, com.garvatec.core.R.id.form_checkBox);
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        ListView stations = act.findViewById(com.garvatec.core.R.id.form_listView);
        shadowOf(stations).performItemClick(0);
        shadowOf(stations).performItemClick(1);
        // Clicking the second station twice unchecks it again, so only the first one stays in the
        // value.
        shadowOf(stations).performItemClick(1);
        assertEquals("Internet Radio|", form.find("stations").value);
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        ((EditText) act.findViewById(com.garvatec.core.R.id.form_textBox)).setText("12345");
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        // Four pages in, the city page is showing.
        assertEquals("City", ((TextView) act.findViewById(com.garvatec.core.R.id.form_element_label)).getText().toString());

        // Each Back steps one page earlier and must restore what was entered there: the postal
        // code, then the station checks, then the consent box.
        act.onBackPressed();
        assertEquals("12345", ((EditText) act.findViewById(com.garvatec.core.R.id.form_textBox)).getText().toString());
        act.onBackPressed();
        stations = act.findViewById(com.garvatec.core.R.id.form_listView);
        assertTrue(stations.isItemChecked(0));
        assertFalse(stations.isItemChecked(1));
        act.onBackPressed();
        assertTrue(((CheckBox) act.findViewById(com.garvatec.core.R.id.form_checkBox)).isChecked());

        // Three clicks from the consent page lead back to the city page.
        for (int page = 0; page < 3; page++) EMHost.click(act, com.garvatec.core.R.id.form_button);
        ((EditText) act.findViewById(com.garvatec.core.R.id.form_textBox)).setText("Leeds");
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        // three stars for three choices: the middle one is the middle choice
        RatingBar stars = act.findViewById(com.garvatec.core.R.id.form_rate);
        // A touch at half the bar's width picks star 2 of 3; the star count equals the number of
        // choices.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, stars.getWidth() / 2f, 0, 0));
        assertEquals("2", form.find("stars").value);
        assertEquals(3, stars.getNumStars());
    }

    @Test
    public void verticalFormTakesAnswersWithoutTokenOrChoices() {
        // The HIDDEN element with id vertical_layout is the only difference from a paged form. The
        // checkbox must be reachable straight away even though the text element comes first.
        EMTForm form = new Gson().fromJson("{\"type\":\"NATIVE\",\"elements\":[{\"id\":\"vertical_layout\",\"type\":\"HIDDEN\"},"
                + "{\"id\":\"city\",\"type\":\"TEXT\",\"token\":null,\"label\":\"Your city\"},"
                + "{\"id\":\"agree\",\"type\":\"CHECKBOX\",\"token\":\"CONSENT\",\"label\":\"I agree\"}]}", EMTForm.class);
        act.showFormView(form);
        find(act.getWindow().getDecorView(), CheckBox.class).performClick();
        // A checkbox without choices stores YES when it is checked.
        assertEquals("YES", form.find("agree").value);
    }

    @Test
    public void verticalFormNamesTheMissingAnswer() {
        host.openReward(act, 5);
        // find returns the first shown Button in depth-first order, which is the form's submit.
        Button submit = (Button) find(act.getWindow().getDecorView(), Button.class);
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Submitting with the city empty must show a message that starts with that field's label.
        assertTrue(EMHost.lastMessage(), EMHost.lastMessage().startsWith("Your city"));
        ((EditText) find(act.getWindow().getDecorView(), EditText.class)).setText("Leeds");
        submit.performClick();
        host.settle();
        assertEquals("Leeds", answer(host.server.callsOf("submit").get(0).params, "city"));
        // The fake server then reports a balance of 540.
        assertEquals(540, host.server.getBalance(id));
    }

    /**
     * A depth-first, pre-order search that returns the first view of the given type that is shown,
     * or null when none is. Hidden views are skipped, but their children are still searched.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
