package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/** Stand-in (stubs/) for Google Play services: fused location handed on to the platform LocationManager. */
public class LocationServices {

    /**
     * A plain Object here, where Play services declares LocationServices.API as an Api with no
     * options.
     */
    public static final Object API = new Object();

    public static final FusedApi FusedLocationApi = new FusedApi();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    /** The newest fix of any enabled provider, or null when there is none. */
    static Location lastKnownLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public static class FusedApi {
        final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        public Location getLastLocation(GoogleApiClient client) {
            return lastKnownLocation(client.getContext());
        }

        /**
         * Returns nothing, unlike the Play services method, which returns a PendingResult of
         * Status.
         */
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener l = listeners.remove(listener);
            if (l != null) {
                ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(l);
            }
        }
    }
}
