package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in (stubs/) for Google Play services: fused location handed on to the platform LocationManager. */
public class FusedLocationProviderClient {
    private final Context context;
    private final Map<LocationCallback, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        return Task.forResult(LocationServices.lastKnownLocation(context));
    }

    /**
     * Registers every provider enabled at this call at the request's interval; the real client
     * fuses sources and honors priority.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        android.location.LocationListener l = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }
        };
        listeners.put(callback, l);
        for (String provider : manager().getProviders(true)) {
            manager().requestLocationUpdates(provider, request.interval, 0f, l, looper);
        }
        return Task.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener l = listeners.remove(callback);
        if (l != null) {
            manager().removeUpdates(l);
        }
        return Task.forResult(null);
    }
}
