package com.miraria.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.garvatec.core.crypto.EMCrypt;
import com.garvatec.core.util.EMInvitesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Library calls: the crypto round trip and the invite hash. */
@RunWith(RobolectricTestRunner.class)
public class EMLibraryTest {

    @Test
    public void cryptRoundTripAndInviteHash() throws Exception {
        String[] sealed = EMCrypt.encrypt("panel secret");
        assertNotEquals("panel secret", sealed[1]);
        assertEquals("panel secret", EMCrypt.decrypt(sealed[0], sealed[1]));
        // the first four hex digits of SHA-256("15550100199" + "12345"), worked out apart from the app
        assertEquals("4cde", EMInvitesUtil.getHashedInvitePhoneNumber("15550100199"));
    }
}
