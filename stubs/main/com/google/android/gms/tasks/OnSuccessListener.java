package com.google.android.gms.tasks;

/** Stand-in (stubs/) for Google Play services: task listener. */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
