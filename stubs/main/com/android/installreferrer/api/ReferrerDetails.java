package com.android.installreferrer.api;

/** Stand-in (stubs/) for the Play install-referrer client: the referrer of this install. */
public class ReferrerDetails {
    private final String referrer;

    ReferrerDetails(String referrer) {
        this.referrer = referrer;
    }

    public String getInstallReferrer() {
        return referrer;
    }
}
