package com.tapjoy;

/** Stand-in (stubs/) for the Tapjoy SDK: connection outcome. */
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
