/*
 * Drives the example plugin activity under Robolectric along one path: the terms view it opens on,
 * a survey pushed over it from form JSON, Back popping that survey, then the back menu item
 * finishing the activity.
 */
package com.miraria.cx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garvatec.core.model.EMTForm;
import com.garvatec.core.view.form.EMPluginFormWebView;
import com.garvatec.core.view.form.EMPluginTosWebView;
import com.google.gson.Gson;
import com.miraria.cx.EMHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plugin base through the example plugin activity: its views, Back and the menu. */
@RunWith(RobolectricTestRunner.class)
public class EMPluginTest {

    @Test
    public void surveyOverTermsThenBackAndTheBackMenu() {
        EMExamplePluginActivity act = Robolectric.buildActivity(EMExamplePluginActivity.class).setup().get();
        assertTrue(act.getPluginViewStack().getCurrentView() instanceof EMPluginTosWebView);
        // The test expects the hidden url element's value to be the page the form web view loads.
        act.showSurvey(new Gson().fromJson("{\"elements\":[{\"id\":\"url\",\"type\":\"HIDDEN\",\"value\":\"about:blank#survey\"},"
                + "{\"id\":\"content_id\",\"type\":\"HIDDEN\",\"value\":\"7\"}]}", EMTForm.class));
        assertTrue(act.getPluginViewStack().getCurrentView() instanceof EMPluginFormWebView);
        android.webkit.WebView web = act.findViewById(com.garvatec.core.R.id.webview);
        assertEquals("about:blank#survey", shadowOf(web).getLastLoadedUrl());
        // Location is expected to be granted for the loaded page's address without its fragment,
        // and refused for another site.
        assertTrue(EMHost.locationGranted(web, "about:blank"));
        assertFalse(EMHost.locationGranted(web, "https://elsewhere.example/"));
        // Back pops only the survey; the terms view stays beneath it.
        act.onBackPressed();
        assertTrue(act.getPluginViewStack().getCurrentView() instanceof EMPluginTosWebView);
        shadowOf(act).clickMenuItem(com.garvatec.core.R.id.back_menu_item);
        assertTrue(act.isFinishing());
    }
}
