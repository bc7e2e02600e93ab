package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.garvatec.core.crypto.EMCrypt;
import com.garvatec.core.invites.EMInvite;
import com.garvatec.core.util.EMInvitesUtil;
import com.garvatec.core.util.EMMasterUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Library calls: the crypto round trip, the invite hash, and the server-key string lookups. */
@RunWith(RobolectricTestRunner.class)
public class EMLibraryTest {

    @Test
    public void cryptRoundTripAndInviteHash() throws Exception {
        String[] sealed = EMCrypt.encrypt("panel secret");
        assertNotEquals("panel secret", sealed[1]);
        assertEquals("panel secret", EMCrypt.decrypt(sealed[0], sealed[1]));
        String number = EMInvite.formatPhoneNumber("+1 (555) 010-0199");
        assertEquals("15550100199", number);
        assertEquals(EMInvitesUtil.getHashedInvitePhoneNumber(number), EMInvitesUtil.getHashedInvitePhoneNumber(number));
    }

    @Test
    public void serverKeysFindTheirStringsAndFallBack() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(c.getString(R.string.app_name), EMMasterUtil.getGermanString(c, "app_name"));
        assertEquals(c.getString(R.string.app_name), EMMasterUtil.getBurmeseString(c, "app_name"));
        assertEquals(c.getString(R.string.app_name), EMMasterUtil.getJapaneseString(c, "App Name"));
        assertNull(EMMasterUtil.getGermanString(c, "App Name"));
        assertNull(EMMasterUtil.getJapaneseString(c, "no such key"));
    }
}
