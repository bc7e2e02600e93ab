package com.android.installreferrer.api;

/** Stand-in (stubs/) for the Play install-referrer client. */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
