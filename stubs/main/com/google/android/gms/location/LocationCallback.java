package com.google.android.gms.location;

/** Stand-in (stubs/) for Google Play services: location updates for FusedLocationProviderClient. */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
