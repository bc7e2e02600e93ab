/*
 * Checks what EMCoreUserDevice keeps from sync data that Gson parses from small JSON strings, and
 * that printing the data leaves secrets out. deviceWith creates a device on the Robolectric
 * application and feeds it one sync answer.
 */
package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.garvatec.core.model.EMTSyncData;
import com.garvatec.core.model.EMTUserProfile;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the user device keeps of the server's sync data. */
@RunWith(RobolectricTestRunner.class)
public class EMSyncDataTest {

    Context context = RuntimeEnvironment.getApplication();

    EMCoreUserDevice deviceWith(String syncJson) {
        EMCoreUserDevice device = EMCoreUserDevice.create(context);
        device.processSyncData(new Gson().fromJson(syncJson, EMTSyncData.class));
        return device;
    }

    @Test
    public void removalFlagClearsTheCustomReward() {
        EMMasterUtil.setBoolValue(context, "KEY_ACR_CUSTOM_REWARD", true);
        // The flag arrives as the string 1 and clears a preference that was set to true; reading
        // it with a default of true proves it was stored as false.
        deviceWith("{\"userDeviceId\":\"1\",\"shouldRemoveCustomReward\":\"1\"}");
        assertFalse(EMMasterUtil.getBoolValue(context, "KEY_ACR_CUSTOM_REWARD", true));
    }

    @Test
    public void firstVersionCodeStandsOnItsOwn() {
        assertEquals("120", deviceWith("{\"userFirstVersionCode\":\"120\"}").getUserFirstVersionCode());
        // A sync carrying only a user state leaves the first version code at user_state_unknown,
        // so the two fields do not mix.
        assertEquals("user_state_unknown", deviceWith("{\"userState\":\"banned_user\"}").getUserFirstVersionCode());
    }

    @Test
    public void printedDataKeepsThePasswordAndTokenOut() {
        // The token and passwords use distinct marked values, so any leak shows up in the
        // assertion message.
        String printed = new Gson().fromJson("{\"token\":\"tok-7\",\"password\":\"pw-7\"}", EMTSyncData.class).toString();
        EMTUserProfile profile = new EMTUserProfile();
        profile.setPw("pw-8");
        printed += profile;
        assertFalse(printed, printed.contains("tok-7") || printed.contains("pw-7") || printed.contains("pw-8"));
    }

    @Test
    public void deviceOutsideTheRegionListHasNoOperators() {
        // jp is outside the region list, so the device's operators stay null.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("jp");
        assertNull(EMCoreUserDevice.create(context).getOperators());
    }
}
