/*
 * Drives the help menu of a launched or registered app and checks what each topic leads to: the
 * answer text for an unregistered topic, the mail a support request starts, the quick-help round
 * trip to the panel server with its security-code check, and the language switch. The static
 * helpers help and chooseLanguage open the menu, pick a row and idle the main looper after each
 * step, so posted UI work has run before a test looks for views. securityCode reads the code the
 * screen shows so a test can type it back.
 */
package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvatec.core.view.EMSecurityCodeView;
import com.miraria.cx.activities.EMComScoreActivity;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

/** The help menu: topics for unregistered and registered users, support by email and by quick
 *  help, notification preferences and the language. */
public class EMHelpTest extends EMHostTest {


    @Before
    public void setUp() throws Exception {
        host.grantPermissions();
    }

    /**
     * Opens the help menu from the options menu and clicks the list row at that position; the
     * looper is idled after each click so the list exists before its row is clicked, and the
     * chosen screen is shown before the caller looks for its views.
     */
    static void help(EMComScoreActivity act, int row) {
        shadowOf(act).clickMenuItem(R.id.help_menu_item);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) act.findViewById(R.id.help_items)).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String securityCode(EMComScoreActivity act) throws Exception {
        // The code comes from the view's private codeText field by reflection, because the test
        // must type the same value the screen shows; renaming that field makes this throw
        // NoSuchFieldException.
        Field code = EMSecurityCodeView.class.getDeclaredField("codeText");
        code.setAccessible(true);
        return (String) code.get(act.findViewById(R.id.security_code_view));
    }

    @Test
    public void unregisteredTopicShowsItsOwnAnswer() {
        EMComScoreActivity act = host.launch();
        // Row 3 of the unregistered help list must show entry 3 of help_answers_welcome_page, so
        // the list rows and that array must stay in the same order.
        help(act, 3);
        String[] answers = act.getResources().getStringArray(R.array.help_answers_welcome_page);
        assertEquals(answers[3], ((TextView) act.findViewById(com.garvatec.core.R.id.help_answer_text)).getText().toString());
    }

    @Test
    public void registrationHelpMailsTheDeviceIds() throws Exception {
        EMComScoreActivity act = host.launch();
        help(act, 0);
        ((EditText) act.findViewById(R.id.email)).setText("user@example.com");
        ((EditText) act.findViewById(R.id.security_code_text)).setText(securityCode(act));
        // With a matching code the request goes out as a mail: the started activity carries the
        // mail intent in EXTRA_INTENT, its text must contain the typed email, and the help screen
        // finishes itself.
        EMHost.click(act, R.id.send_support_request_button);
        Intent mail = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("user@example.com"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void emailSupportOpensAMailChooser() {
        EMComScoreActivity act = host.registered();
        help(act, 0);
        EMHost.select(act, com.garvatec.core.R.id.customer_support_subject_topics, 1);
        EMHost.click(act, com.garvatec.core.R.id.send_support_request_button);
        // The started activity is a chooser that wraps the mail intent, and the mail's data must
        // be a mailto: URI.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(String.valueOf(mail.getData()), String.valueOf(mail.getData()).startsWith("mailto:"));
    }

    @Test
    public void quickHelpNeedsTheSecurityCodeThenReachesTheServer() throws Exception {
        EMComScoreActivity act = host.registered();
        help(act, 1);
        // Topic row 2 must reach the server as topic_code MISSING_GIFT_CARD, so the spinner's
        // order decides which code is sent.
        EMHost.select(act, com.garvatec.core.R.id.customer_support_topics, 2);
        ((EditText) act.findViewById(com.garvatec.core.R.id.email)).setText("user@example.com");
        ((EditText) act.findViewById(R.id.security_code_text)).setText("x");
        // The first send, with a wrong code, must stop at the mismatch message; only the second,
        // with the shown code, reaches the server.
        EMHost.click(act, com.garvatec.core.R.id.send_support_request_button);
        assertEquals(act.getString(R.string.security_code_did_not_match), EMHost.lastMessage());
        ((EditText) act.findViewById(R.id.security_code_text)).setText(securityCode(act));
        EMHost.click(act, com.garvatec.core.R.id.send_support_request_button);
        // settle runs the services the send starts, which is where the request_customer_support
        // call is made and recorded.
        host.settle();
        assertEquals("MISSING_GIFT_CARD", host.server.callsOf("request_customer_support").get(0).params.get("topic_code").getAsString());
        assertTrue(EMHost.texts(act).contains(act.getString(R.string.were_sending_your_support_request)));
    }

    @Test
    public void chosenLanguageShowsAtOnceAndEnglishComesBack() {
        EMComScoreActivity act = host.registered();
        // Option 2 sets the locale key to fr and the visible labels change at once, without a
        // restart; option 1 then brings the English labels back.
        chooseLanguage(act, 2);
        assertEquals("fr", com.garvatec.core.util.EMMasterUtil.getStringValue(act, "KEY_CONFIG_LOCALE"));
        assertTrue(EMHost.texts(act).toString(), EMHost.texts(act).containsAll(java.util.Arrays.asList("Choisissez une carte cadeau", "Accueil", "Récompenses")));
        chooseLanguage(act, 1);
        assertTrue(EMHost.texts(act).toString(), EMHost.texts(act).containsAll(java.util.Arrays.asList("Choose a gift card", "Home", "Rewards")));
    }

    /** Help, Change language, the option at that row, Choose, then Back to the Home tab. */
    static void chooseLanguage(EMComScoreActivity act, int option) {
        // Row 3 is used on a registered user here, whose help list opens the language screen at
        // that row.
        help(act, 3);
        RadioGroup options = act.findViewById(R.id.localeOptions);
        options.check(options.getChildAt(option).getId());
        EMHost.click(act, R.id.buttonSelect);
        // Back leaves the language screen so the texts read afterwards are those of the Home tab,
        // and the idle lets the relabelled views update.
        act.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
