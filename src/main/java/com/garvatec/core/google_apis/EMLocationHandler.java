/*
 * Wraps a Google Play services client for fused location. createGoogleApi builds the client with
 * this object as its connection and failure listener, and starts connecting. After that,
 * getGooglesLastKnowLocation can read the last cached fix. Queries and update removal only reach
 * the fused API while the client reports itself connected; before that they return null or do
 * nothing.
 */
package com.garvatec.core.google_apis;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class EMLocationHandler implements GoogleApiClient.ConnectionCallbacks, LocationListener, GoogleApiClient.OnConnectionFailedListener {

    LocationRequest                             mLocationRequest        = null;
    GoogleApiClient                             mGoogleApiClient        = null;

    Location                                    mLastLocation           = null;

    public EMLocationHandler() {

    }

    public void createGoogleApi(Context context) {
        buildGoogleApiClient(context);
    }

    public synchronized Location getGooglesLastKnowLocation() {
        Location mLastLocation = null;
        // Only a connected client is asked; getLastLocation can also return null, for example
        // when no fix is cached yet.
        if ( mGoogleApiClient != null && mGoogleApiClient.isConnected() )
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        return mLastLocation;
    }

    /**
     * Synchronized with getGooglesLastKnowLocation, so a query sees either no client or a fully
     * built one; connect() is asynchronous and its outcome arrives later through onConnected or
     * onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Fetches the most recent location available, which may be null.
        getGooglesLastKnowLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Builds the request only once. Both intervals are 10 * 60 * 1000 = 600000 ms, ten minutes,
     * and PRIORITY_NO_POWER delivers fixes only when other clients cause them.
     */
    protected void createLocationRequest() {
        if ( mLocationRequest == null ) {
            mLocationRequest = new LocationRequest();
            // Sets the desired interval for active location updates.
            mLocationRequest.setInterval( 10 * 60 * 1000);

            // Sets the fastest rate for active location updates.
            mLocationRequest.setFastestInterval( 10 * 60 * 1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);
        }
    }

    /**
     * When there is no client or it is not connected, this returns without doing anything.
     */
    public void stopLocationUpdates() {
        if ( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onLocationChanged(Location location) {
    }

}
