package com.google.android.gms.safetynet;

/** Stand-in (stubs/) for Google Play services: the reCAPTCHA answer. */
public interface SafetyNetApi {

    class RecaptchaTokenResponse {
        private final String token;

        RecaptchaTokenResponse(String token) {
            this.token = token;
        }

        public String getTokenResult() {
            return token;
        }
    }
}
