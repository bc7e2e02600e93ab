/*
 * Calls library utilities directly on a bare Robolectric application, with no host or panel
 * server. One test seals and opens a text with EMCrypt and checks the invite hash against a known
 * value; the other writes preference values, sets last known fixes for two providers and checks
 * which one the lookup returns, then checks a German string lookup.
 */
package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.garvatec.core.crypto.EMCrypt;
import com.garvatec.core.util.EMInvitesUtil;
import com.garvatec.core.util.EMMasterUtil;
import com.miraria.cx.data_util.EMComScoreMasterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Library calls: the crypto round trip, the invite hash, the preference stores and the location lookup. */
@RunWith(RobolectricTestRunner.class)
public class EMLibraryTest {

    @Test
    public void cryptRoundTripAndInviteHash() throws Exception {
        // encrypt returns two parts: part 1 must differ from the plain text, and decrypt needs
        // both parts in the same order to restore it.
        String[] sealed = EMCrypt.encrypt("panel secret");
        assertNotEquals("panel secret", sealed[1]);
        assertEquals("panel secret", EMCrypt.decrypt(sealed[0], sealed[1]));
        // the first four hex digits of SHA-256("15550100199" + "12345"), worked out apart from the app
        assertEquals("4cde", EMInvitesUtil.getHashedInvitePhoneNumber("15550100199"));
    }

    @Test
    public void storesAreReadInTurnAndTheFreshestFixWins() {
        Application app = RuntimeEnvironment.getApplication();
        // what the meter keeps by app id is found, and a general value wins over the caller's default
        EMMasterUtil.setStringValueByAppId(app, "CONFIG_BASE_URL", "http://meter/");
        assertEquals("http://meter/", EMMasterUtil.getStringValueByAppIdAndDefault(app, "CONFIG_BASE_URL", ""));
        EMMasterUtil.setStringValue(app, "CONFIG_USERNAME", "panel");
        assertEquals("panel", EMMasterUtil.getStringValueByAppIdAndDefault(app, "CONFIG_USERNAME", "none"));

        // This test has no host, so it grants fine location itself before the lookup.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        // The GPS fix has time 1000 and the network fix 2000, so a lookup that favoured GPS would
        // return 1000; getting 2000 shows the newer fix wins across providers.
        Location old = new Location(LocationManager.GPS_PROVIDER);
        old.setTime(1000);
        Location fresh = new Location(LocationManager.NETWORK_PROVIDER);
        fresh.setTime(2000);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, old);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fresh);
        assertEquals(2000, EMMasterUtil.lookupLocation(app).getTime());

        // a German device keeps the plain text where no German one exists
        assertEquals(R.string.app_name, EMComScoreMasterUtils.getBcgGermanyStringResId(app, R.string.app_name, "DE"));
    }
}
