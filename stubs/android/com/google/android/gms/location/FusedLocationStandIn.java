/*
 * Part of the stand-in for Google Play services (play-services-location): the fused location
 * handing on to Android's LocationManager. The last location is the newest last-known fix of the
 * enabled providers; updates come from the enabled provider that suits the request's priority
 * (GPS first for high accuracy, network first otherwise), on the caller's looper, and stop after
 * the request's number of fixes or expiration duration. With no provider enabled the request
 * succeeds and no fix comes, as on a device with location off.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FusedLocationStandIn implements FusedLocationProviderApi {

    private static final String TAG = "FusedLocationApi";

    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    private final class Registration implements android.location.LocationListener, Runnable {
        final LocationManager locationManager;
        final LocationListener listener;
        final Handler handler;
        int updatesLeft;

        Registration(LocationManager locationManager, LocationListener listener, Looper looper, int numUpdates) {
            this.locationManager = locationManager;
            this.listener = listener;
            this.handler = new Handler(looper);
            this.updatesLeft = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            // A numUpdates of zero or less still lets one fix through in this stub, while Play
            // services rejects such a value in setNumUpdates with IllegalArgumentException.
            if (--updatesLeft <= 0) {
                remove(listener);
            }
            listener.onLocationChanged(fused(location));
        }

        /** The request has expired. */
        @Override
        public void run() {
            Log.d(TAG, "location request expired");
            remove(listener);
        }
    }

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = locationManager(LocationServices.checkClient(client, false));
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        Log.d(TAG, "getLastLocation: " + newest);
        return newest == null ? null : fused(newest);
    }

    @Override
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager locationManager = locationManager(LocationServices.checkClient(client, false));
        remove(listener);
        String provider = provider(locationManager, request.priority);
        Log.d(TAG, "requestLocationUpdates priority " + request.priority + " from provider " + provider);
        if (provider != null) {
            // A thread without a looper falls back to the main looper in this stub, whereas Play
            // services throws IllegalStateException for a listener request made off a looper
            // thread.
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            Registration registration = new Registration(locationManager, listener, looper, request.numUpdates);
            synchronized (registrations) {
                registrations.put(listener, registration);
            }
            // Every fix is requested, with no minimum time or distance, whereas Play services
            // spaces fixes by the request's interval.
            locationManager.requestLocationUpdates(provider, 0L, 0f, registration, looper);
            if (request.expirationDuration != Long.MAX_VALUE) {
                registration.handler.postDelayed(registration, Math.max(0L, request.expirationDuration));
            }
        }
        return PendingResults.immediatePendingResult(new Status(0));
    }

    @Override
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationServices.checkClient(client, false);
        remove(listener);
        return PendingResults.immediatePendingResult(new Status(0));
    }

    private void remove(LocationListener listener) {
        Registration registration;
        synchronized (registrations) {
            registration = registrations.remove(listener);
        }
        if (registration != null) {
            registration.handler.removeCallbacks(registration);
            registration.locationManager.removeUpdates(registration);
        }
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static String provider(LocationManager locationManager, int priority) {
        List<String> enabled = locationManager.getProviders(true);
        String[] preferred = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : preferred) {
            if (enabled.contains(provider)) {
                return provider;
            }
        }
        return null;
    }

    private static Location fused(Location location) {
        Location fused = new Location(location);
        fused.setProvider("fused");
        return fused;
    }
}
