package com.google.android.gms.tasks;

/** Stand-in (stubs/) for Google Play services: task listener. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
