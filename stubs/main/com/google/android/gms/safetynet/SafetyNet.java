package com.google.android.gms.safetynet;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

/** Stand-in (stubs/) for Google Play services: reCAPTCHA answers a token made for the site key of each request. */
public class SafetyNet {

    public static SafetyNet getClient(Context context) {
        return new SafetyNet();
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        if (siteKey == null || siteKey.isEmpty()) {
            return Task.forException(new ApiException(CommonStatusCodes.ERROR));
        }
        // No challenge is shown; the real call may show one first.
        return Task.forResult(new SafetyNetApi.RecaptchaTokenResponse(siteKey + ":" + UUID.randomUUID()));
    }
}
