package com.garvatec.core.util;

import com.garvatec.core.crypto.CryptLib;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class EMInvitesUtil {

    /**
     * Converts phone number to a salted SHA-256 hash
     * @param invitePhoneNumber
     * @return hashed user invite phone number
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    public static String getHashedInvitePhoneNumber(String invitePhoneNumber) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The suffix is part of the hashed input, so values made with a different suffix will
        // never match.
        String key = "12345";
        return CryptLib.SHA256(invitePhoneNumber + key, 4);
    }


}
