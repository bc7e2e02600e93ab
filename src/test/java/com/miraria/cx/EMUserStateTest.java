/*
 * Drives the screens a sync can demand of a registered user. syncWith sets a state and an optional
 * action on host.server, refreshes and settles. Each test then presses the screen's button and
 * checks the server calls and the return to the home view, which is recognised by its balance
 * field.
 */
package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;


import org.junit.Test;

/** User-state screens that the server asks for, and the error screen's Try again. */
public class EMUserStateTest extends EMRegisteredTest {

    void syncWith(String state, String action) {
        host.server.setUserState(id, state, action);
        act.onHandleRefresh();
        host.settle();
    }

    @Test
    public void captchaIsCheckedThenTheAppSyncs() {
        syncWith("state_verify_captcha", null);
        assertTrue(EMHost.texts(act).contains(act.getString(R.string.user_state_verify)));
        // Counted after the state screen is up, so only the sync that follows the captcha is
        // measured.
        int syncs = host.server.callsOf("sync").size();
        EMHost.click(act, com.garvatec.core.R.id.tryAgainButton);
        host.settle();
        String token = host.server.callsOf("captcha_check").get(0).params.get("user_response_token").getAsString();
        // The token that is sent starts with the captcha_api string.
        assertTrue(token, token.startsWith(act.getString(R.string.captcha_api)));
        assertEquals(syncs + 1, host.server.callsOf("sync").size());
        assertTrue(act.findViewById(com.garvatec.core.R.id.balance_in_currency) != null);
    }

    @Test
    public void bannedUserIsAskedToRemoveTheApp() {
        syncWith("banned_user", null);
        assertTrue(EMHost.texts(act).contains(act.getString(R.string.user_banned)));
        EMHost.click(act, com.garvatec.core.R.id.tryAgainButton);
        Intent remove = shadowOf(act).getNextStartedActivity();
        // Try again on the banned screen starts an activity whose data is this app's package: URI.
        assertEquals("package:" + act.getPackageName(), String.valueOf(remove.getData()));
    }

    @Test
    public void customViewIsCompletedWhenTheUserComesBack() {
        // The action string is split on |, and its second part, Read it, becomes the button text.
        syncWith("state_custom_view", "web_url|Read it|Please read our news|about:blank");
        assertEquals("Read it", ((Button) act.findViewById(com.garvatec.core.R.id.tryAgainButton)).getText().toString());
        EMHost.click(act, com.garvatec.core.R.id.tryAgainButton);
        // Coming back from the page counts as completion, which gives one completed_user_state
        // call and returns to the home view.
        act.onBackPressed();
        host.settle();
        assertEquals(1, host.server.callsOf("completed_user_state").size());
        assertTrue(act.findViewById(com.garvatec.core.R.id.balance_in_currency) != null);
    }

    @Test
    public void errorScreenTriesAgain() {
        // While away is set, the sync fails and the connection message shows; clearing it lets Try
        // again sync once.
        host.server.away = true;
        EMHost.click(act, com.garvatec.core.R.id.sync_button);
        host.settle();
        assertTrue(EMHost.texts(act).contains(act.getString(R.string.we_are_having_trouble_connecting)));
        host.server.away = false;
        int syncs = host.server.callsOf("sync").size();
        EMHost.click(act, com.garvatec.core.R.id.tryAgainButton);
        host.settle();
        assertEquals(syncs + 1, host.server.callsOf("sync").size());
        assertTrue(act.findViewById(com.garvatec.core.R.id.balance_in_currency) != null);
    }

    @Test
    public void syncAnswerWithoutDataShowsTheErrorScreen() {
        Bundle result = new Bundle();
        result.putString("METHOD", "sync");
        result.putString("RESULT", "{\"result\":1}");
        // An answer with result 1 and no data goes straight into onReceiveResult with code 2,
        // which leads to the error screen.
        act.onReceiveResult(2, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EMHost.texts(act).toString(), EMHost.texts(act).contains(act.getString(R.string.we_have_encountered_an_error)));
    }
}
