package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

/**
 * Stand-in (stubs/) for the Play install-referrer client: it answers as the store does for an install that came from no campaign, unless a test
 * has set another referrer.
 */
public class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
    }

    private static String referrer = "utm_source=google-play&utm_medium=organic";

    /** For tests only: the referrer of the next installs. */
    public static void setInstallReferrerForTest(String installReferrer) {
        referrer = installReferrer;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Answers OK at once within this call; the real client binds to the Play Store and calls back
     * later.
     */
    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        return new ReferrerDetails(referrer);
    }

    public void endConnection() {
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
