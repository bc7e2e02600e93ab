package com.google.android.gms.common.api;

/** Stand-in (stubs/) for Google Play services: status codes and their names. */
public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int ERROR = 13;

    public static String getStatusCodeString(int statusCode) {
        return statusCode == SUCCESS ? "SUCCESS" : statusCode == ERROR ? "ERROR" : "unknown status code: " + statusCode;
    }
}
