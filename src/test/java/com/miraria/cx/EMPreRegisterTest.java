/*
 * Drives the pre-registration form for a chosen SIM country and checks two outcomes: what the form
 * refuses on the device, and what reaches the register call that host.server records. Each test
 * sets the country through preRegister, fills the text fields and spinners through EMHost helpers,
 * and clicks register. It then reads either the last message shown or the params of the recorded
 * register calls. Permissions are granted before every test, so the launch reaches the form
 * instead of stopping at the permission screen.
 */
package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.miraria.cx.activities.EMComScoreActivity;

import org.junit.Before;
import org.junit.Test;

/** Pre-registration per country: its own form, its checks, then register with the answers. */
public class EMPreRegisterTest extends EMHostTest {


    @Before
    public void setUp() throws Exception {
        host.grantPermissions();
    }

    /**
     * The SIM country is set before host.preRegister runs, so the form that gets built is that
     * country's; reversing the two calls would build the default country's form.
     */
    EMComScoreActivity preRegister(String country) {
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setSimCountryIso(country);
        return host.preRegister();
    }

    @Test
    public void britishFormChecksThePostcodeThenRegisters() {
        EMComScoreActivity act = preRegister("gb");
        ((EditText) act.findViewById(R.id.etBirthYear)).setText("1990");
        EMHost.select(act, R.id.spinner_gender, 1);
        EMHost.select(act, R.id.spinner_occupation, 1);
        EMHost.select(act, R.id.spinner_household_people, 2);
        EMHost.select(act, R.id.spinner_household_children, 1);
        ((EditText) act.findViewById(R.id.etPostalCode)).setText("12345");
        // A five-digit code fails the UK postcode check, so this first click shows the message and
        // sends nothing to the server.
        EMHost.click(act, R.id.button_register);
        assertEquals(act.getString(R.string.invalid_postal_code_uk), EMHost.lastMessage());
        ((EditText) act.findViewById(R.id.etPostalCode)).setText("SW1A 1AA");
        EMHost.click(act, R.id.button_register);
        host.settle();
        // Index 0 holds the corrected postcode, which shows that the refused attempt never
        // produced a register call.
        assertEquals("SW1A 1AA", host.server.callsOf("register").get(0).params.get("home_zip_code").getAsString());
    }

    @Test
    public void phoneOnAnotherCountrysPanelIsRefused() {
        // Registers once under the default country, so the server already knows this device when
        // the French register below is counted against it.
        host.register();
        // the user clears the app's data, and the phone's SIM is now French
        for (String prefs : new java.io.File(host.app.getDataDir(), "shared_prefs").list()) {
            // The .xml suffix is stripped because getSharedPreferences takes the base name; commit
            // writes synchronously, so the next launch sees empty preferences.
            host.app.getSharedPreferences(prefs.replace(".xml", ""), 0).edit().clear().commit();
        }
        // The wipe also cleared this key, which points the app at host.server, so it is written
        // back before launching again.
        host.app.getSharedPreferences("APP_DATA", 0).edit().putString("CONFIG_BASE_URL", host.server.getBaseUrl()).commit();
        EMComScoreActivity act = preRegister("fr");
        ((EditText) act.findViewById(R.id.etBirthYear)).setText("1990");
        EMHost.select(act, R.id.spinner_gender, 1);
        EMHost.select(act, R.id.spinner_region, 1);
        EMHost.click(act, R.id.button_register);
        host.settle();
        // Two calls in total: the first from host.register, the second refused with the
        // registered-to-another-group message.
        assertEquals(2, host.server.callsOf("register").size());
        assertEquals(act.getString(com.garvatec.core.R.string.user_registered_to_another_group), EMHost.lastMessage());
    }

    @Test
    public void canadianFormHasItsOwnFieldsEachWithChoices() {
        EMComScoreActivity act = preRegister("ca");
        ((EditText) act.findViewById(R.id.etBirthYear)).setText("1990");
        for (int id : new int[]{R.id.spinner_gender, R.id.spinner_region, R.id.spinner_household_income, R.id.spinner_child_language, R.id.spinner_home_language}) {
            EMHost.select(act, id, 1);
        }
        ((EditText) act.findViewById(R.id.etPostalCode)).setText("K1A 0B1");
        // The Canadian layout has no occupation spinner, unlike the British one, so findViewById
        // returns null.
        assertEquals(null, act.findViewById(R.id.spinner_occupation));
        EMHost.click(act, R.id.button_register);
        host.settle();
        assertEquals("K1A 0B1", host.server.callsOf("register").get(0).params.get("home_zip_code").getAsString());
    }

    @Test
    public void birthYearIsChecked() {
        EMComScoreActivity act = preRegister("us");
        ((EditText) act.findViewById(R.id.etBirthYear)).setText("1800");
        EMHost.select(act, R.id.spinner_gender, 2);
        EMHost.click(act, R.id.button_register);
        // A birth year of 1800 is refused on the device with the invalid birth year message.
        assertEquals(act.getString(R.string.invalid_birth_year), EMHost.lastMessage());
    }

    @Test
    public void regionIsNeededInGermany() {
        EMComScoreActivity german = preRegister("de");
        ((EditText) german.findViewById(R.id.etBirthYear)).setText("1990");
        EMHost.select(german, R.id.spinner_gender, 1);
        EMHost.click(german, R.id.button_register);
        // With no region chosen, the generic pre-registration answers message shows and register
        // is never called.
        assertEquals(german.getString(R.string.invalid_pre_reg_answers), EMHost.lastMessage());
        assertEquals(0, host.server.callsOf("register").size());
    }

    @Test
    public void germanWelcomeUsesItsOwnTexts() {
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        // Launches without pre-registering, so the welcome view is read as it appears with the
        // German SIM.
        EMComScoreActivity act = host.launch();
        assertEquals(act.getString(R.string.reg_welcome_de), ((TextView) act.findViewById(R.id.welcome)).getText().toString());
    }

    @Test
    public void spanishPreRegistrationRunsThroughTheFormViews() {
        EMComScoreActivity act = preRegister("es");
        // Walks the form pages until the summary table appears, capped at 20 pages so a form that
        // never ends fails the assertion instead of looping; a text box gets a year, otherwise the
        // spinner takes index 1.
        for (int page = 0; page < 20 && act.findViewById(com.garvatec.core.R.id.form_tableLayout) == null; page++) {
            if (act.findViewById(com.garvatec.core.R.id.form_textBox) != null) {
                ((EditText) act.findViewById(com.garvatec.core.R.id.form_textBox)).setText("1990");
            } else {
                EMHost.select(act, com.garvatec.core.R.id.form_spinner, 1);
            }
            EMHost.click(act, com.garvatec.core.R.id.form_button);
        }
        // This extra click submits from the summary page, giving exactly one register call.
        EMHost.click(act, com.garvatec.core.R.id.form_button);
        host.settle();
        assertEquals(1, host.server.callsOf("register").size());
        // A non-empty device id shows that the register answer was stored on the user device.
        assertTrue(act.getUserDevice().getUserDeviceId().length() > 0);
    }
}
