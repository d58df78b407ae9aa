/*
 * Stand-in for Google Play services (play-services-location): not served to this build, so this
 * class takes its place with the old static entry points the app calls (API, FusedLocationApi,
 * GeofencingApi). As in Play services, the calls need a connected client built with API, and the
 * app's location permission (SecurityException otherwise).
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationStandIn();

    public static final GeofencingApi GeofencingApi = new StandInGeofences.Api();

    private LocationServices() {
    }

    /** The client's context, once it is connected with API and the permission is granted. */
    static Context checkClient(GoogleApiClient client, boolean fineLocationRequired) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        if (!client.hasConnectedApi(API)) {
            throw new IllegalArgumentException("GoogleApiClient is not configured to use the LocationServices.API");
        }
        Context context = client.getContext();
        boolean fine = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && (fineLocationRequired || !coarse)) {
            throw new SecurityException("Client must have " + (fineLocationRequired
                    ? "ACCESS_FINE_LOCATION" : "ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION")
                    + " permission to perform this operation.");
        }
        return context;
    }
}
