package com.google.android.gms.location;

import android.location.Location;

/** Stand-in (stubs/) for Google Play services: location updates. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
