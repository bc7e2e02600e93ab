package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/** Stand-in (stubs/) for Google Play services: a batch of locations. */
public class LocationResult {
    private final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
