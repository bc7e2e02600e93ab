/*
 * Exercises a registered user's rewards: opening rewards by their list index, the native form with
 * its confirm screen and submit, the rewards that take other paths, redeeming with its balance
 * debit, and the history list. Steps go through EMHost helpers, and results are checked against
 * the calls and balances that host.server keeps for the device id.
 */
package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.Test;

/** Rewards tab, reward detail, the native form and its submit, then history and redeem. */
public class EMRewardsTest extends EMRegisteredTest {

    @Test
    public void answeredFormIsSubmittedAndCredited() {
        // Reward 0 is a native form, and opening it fetches the form exactly once.
        host.openReward(act, 0);
        assertEquals(1, host.server.callsOf("get_form").size());
        // Spinner index 2 is the choice the server records as Every day for q1.
        EMHost.select(act, com.garvatec.core.R.id.form_spinner, 2);
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        ((EditText) act.findViewById(com.garvatec.core.R.id.form_textBox)).setText("20");
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        // Back from the confirm screen edits the last answer
        act.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) act.findViewById(com.garvatec.core.R.id.form_textBox)).setText("30");
        // After Back the earlier answer 20 is replaced with 30, so the submit carries only the
        // edited value.
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        // The first click confirms the answer and the second submits from the confirm screen.
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        host.settle();
        assertEquals(1, host.server.callsOf("submit").size());
        assertEquals("Every day", EMFormsTest.answer(host.server.callsOf("submit").get(0).params, "q1"));
        assertEquals("30", EMFormsTest.answer(host.server.callsOf("submit").get(0).params, "q2"));
        // 550 is the 500 from register plus the 50 this form credits.
        assertEquals(550, host.server.getBalance(id));
        // Fetching the same form again after submitting gets the already-completed message.
        com.garvatec.core.rest.EMRestMethods.getForm(act, "101");
        host.settle();
        assertEquals(act.getString(R.string.did_you_already_complete_reward), EMHost.lastMessage());
    }

    @Test
    public void facebookRewardAsksForTheLogin() {
        // The reward at index 3 shows the login-required text and the auth button instead of a
        // form.
        host.openReward(act, 3);
        assertEquals(act.getString(com.garvatec.core.R.string.fb_login_required_for_reward),
                ((android.widget.TextView) act.findViewById(com.garvatec.core.R.id.loginText)).getText().toString());
        assertTrue(act.findViewById(com.garvatec.core.R.id.authButton).isShown());
    }

    @Test
    public void inviteUpgradeAndPluginRewardsTakeTheirOwnWay() {
        // Index 2 reads invites, index 6 asks for an app update, and index 7 starts the plugin
        // package with the user id. None of them fetches a form, and showRootView between them
        // returns to the list.
        host.openReward(act, 2);
        assertEquals(1, host.server.callsOf("read_invites").size());
        act.showRootView();
        host.openReward(act, 6);
        assertEquals("Update the app to get this reward.", EMHost.lastMessage());
        act.showRootView();
        host.openReward(act, 7);
        android.content.Intent plugin = shadowOf(act).getNextStartedActivity();
        assertEquals("com.example.tvplugin", plugin.getPackage());
        assertEquals(id, plugin.getStringExtra("KEY_USERID"));
        assertEquals(0, host.server.callsOf("get_form").size());
        // showRewardPage with a plugin package name starts that package as well.
        act.showRewardPage("com.example.tvplugin", "TV plugin", "90");
        assertEquals("com.example.tvplugin", shadowOf(act).getNextStartedActivity().getPackage());
    }

    /**
     * Runs a complete redeem: switch to tab 1 and back to tab 0, pick the first retailer and
     * product, enter an email and finish.
     */
    void redeem() {
        act.showRootView();
        EMHost.tab(act, 1);
        EMHost.tab(act, 0);
        EMHost.select(act, com.garvatec.core.R.id.retailer_spinner, 1);
        EMHost.select(act, com.garvatec.core.R.id.product_spinner, 1);
        EMHost.click(act, com.garvatec.core.R.id.redeemButton);
        ((EditText) act.findViewById(com.garvatec.core.R.id.email)).setText("user@example.com");
        EMHost.click(act, com.garvatec.core.R.id.finish_button);
        host.settle();
    }

    @Test
    public void redeemDebitsAndThenFailsOnTheBalance() {
        redeem();
        // The first redeem takes the whole 500 balance down to 0, and the redeem status view
        // appears.
        assertEquals(0, host.server.getBalance(id));
        assertTrue(EMHost.texts(act).toString(), act.findViewById(com.garvatec.core.R.id.redeem_status) != null);
        // A second redeem still reaches the server but fails on the empty balance, which stays at
        // 0 and shows the country's failed text.
        redeem();
        assertEquals(2, host.server.callsOf("redeem").size());
        assertEquals(0, host.server.getBalance(id));
        assertEquals(act.getRewardTypeByCountry("REDEEM_FAILED_MSG"),
                ((android.widget.TextView) act.findViewById(com.garvatec.core.R.id.redeem_status)).getText().toString());
    }

    @Test
    public void historyRowOpensTheTransaction() {
        EMHost.tab(act, 2);
        ListView list = act.findViewById(R.id.history_items);
        // The first history row is the registration's transaction, with id 1 and the title New
        // User Reward.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        String transId = ((android.widget.TextView) act.findViewById(com.garvatec.core.R.id.transId)).getText().toString();
        assertTrue(transId, transId.endsWith(": 1"));
        assertTrue(EMHost.texts(act).contains("New User Reward"));
    }
}
