package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

/** Stand-in (stubs/) for the Tapjoy SDK: the offer-wall service is not here, so it never connects. */
public class Tapjoy {

    public static void connect(Context context, String sdkKey, Hashtable<String, String> flags, TJConnectListener listener) {
        listener.onConnectFailure();
    }

    public static boolean isConnected() {
        return false;
    }

    public static void actionComplete(String actionId) {
    }
}
