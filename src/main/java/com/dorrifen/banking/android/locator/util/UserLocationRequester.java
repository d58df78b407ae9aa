/*
 * Fetches the user's location once and reports it through abstract callbacks that subclasses
 * implement. getCurrentUserLocation builds and blocking-connects a Play services client on a
 * background executor. The connected client is stored in mGoogleApiClient and used to request one
 * fused location update. Either that update or a delayed fallback reading the last known location
 * goes to sendLocationEvent. Every outcome passes through disconnect, which cancels the fallback,
 * releases the client and reports a DisconnectReason.
 */
package com.dorrifen.banking.android.locator.util;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.services.ServiceLocator;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public abstract class UserLocationRequester implements LocationListener {

    private static final String TAG = "UserLocationRequester";


    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this object; the expiry runnable runs there.
     */
    private Handler mHandler = new Handler();

    /**
     * Set only after a successful connection and cleared by disconnect. The expiry runnable checks
     * it to see whether a request is still live.
     */
    private GoogleApiClient mGoogleApiClient = null;

    /**
     * Result of connecting a GoogleApiClient.
     * <p/>
     * On success it holds the connected GoogleApiClient.
     * <p/>
     * On failure it holds the DisconnectReason.
     */
    private static class ConnectedApiResult {
        /**
         * Only one of the two fields is set, depending on which constructor is used. onPostExecute
         * identifies success by a non-null googleApiClient.
         */
        private GoogleApiClient googleApiClient;
        private DisconnectReason disconnectReason;

        public ConnectedApiResult(GoogleApiClient googleApiClient) {
            this.googleApiClient = googleApiClient;
        }

        public ConnectedApiResult(DisconnectReason disconnectReason) {
            this.disconnectReason = disconnectReason;
        }
    }

    private class GetConnectedGoogleApiClient extends AsyncTask<Void, Void, ConnectedApiResult> {

        /**
         * Held weakly so a pending connection does not keep its context alive; cleared once the
         * result is delivered.
         */
        WeakReference<Context> contextRef;
        private final RequestParams requestParams;

        public GetConnectedGoogleApiClient(Context context, RequestParams requestParams) {
            this.contextRef = new WeakReference<>(context);
            this.requestParams = requestParams;
        }

        @Override
        protected ConnectedApiResult doInBackground(Void... params) {
            Context context = contextRef.get();

            // If the context has already been collected, no client is built and the result reports
            // API_FAILURE.
            if (context == null) {
                return new ConnectedApiResult(DisconnectReason.API_FAILURE);
            }

            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .build();

            // Blocks this background thread until the client connects or the connect timeout
            // passes (3000 ms by default).
            ConnectionResult connectionResult = googleApiClient.blockingConnect(requestParams.googleApiConnectTimeout, TimeUnit.MILLISECONDS);

            if (connectionResult.isSuccess() && googleApiClient.isConnected()) {
                return new ConnectedApiResult(googleApiClient);
            } else {
                DisconnectReason reason;
                // Only a TIMEOUT error code maps to TIMEOUT; every other failure code becomes
                // API_FAILURE.
                switch (connectionResult.getErrorCode()) {
                    case ConnectionResult.TIMEOUT:
                        reason = DisconnectReason.TIMEOUT;
                        break;
                    default:
                        reason = DisconnectReason.API_FAILURE;
                }
                return new ConnectedApiResult(reason);
            }
        }

        @Override
        protected void onPostExecute(ConnectedApiResult connectedApiResult) {

            contextRef.clear();

            // Runs on the main thread, from which the location request is then made.
            if (connectedApiResult.googleApiClient == null) {
                // Handle API failure
                disconnect(connectedApiResult.disconnectReason);
            } else {
                // Got the connected Google API client instance
                mGoogleApiClient = connectedApiResult.googleApiClient;

                getCurrentUserLocationInternal(requestParams);
            }

        }
    }

    public static class RequestParams {
        private final long googleApiConnectTimeout;
        private final long expirationDuration;
        private final int locationAccuracy;

        private RequestParams(Builder builder) {
            googleApiConnectTimeout = builder.googleApiConnectTimeout;
            expirationDuration = builder.expirationDuration;
            locationAccuracy = builder.locationAccuracy;
        }

        public static class Builder {

            /**
             * The defaults are 3000 ms to connect, a 3000 ms request lifetime and high-accuracy
             * priority.
             */
            private long googleApiConnectTimeout = 3000;

            private long expirationDuration = 3000;

            private int locationAccuracy = LocationRequest.PRIORITY_HIGH_ACCURACY;

            public Builder setGoogleApiConnectTimeout(long googleApiConnectTimeout) {
                this.googleApiConnectTimeout = googleApiConnectTimeout;
                return this;
            }

            public Builder setExpirationDuration(long expirationDuration) {
                this.expirationDuration = expirationDuration;
                return this;
            }

            public Builder setLocationAccuracy(int locationAccuracy) {
                this.locationAccuracy = locationAccuracy;
                return this;
            }

            public RequestParams build() {
                return new RequestParams(this);
            }
        }
    }

    public void getCurrentUserLocation(Context context, RequestParams requestParams) {
        GetConnectedGoogleApiClient getConnectedGoogleApiClient = new GetConnectedGoogleApiClient(context, requestParams);
        // Returns at once: the connection runs on the shared parallel executor, and results arrive
        // through the abstract callbacks.
        getConnectedGoogleApiClient.executeOnExecutor(ServiceLocator.INSTANCE.getParallelExecutorService());
    }

    /**
     * Request a single location update from the fused location API.
     * If no update arrives before the request expires, the last known location is used instead.
     */
    private void getCurrentUserLocationInternal(final RequestParams requestParams) {

        onSearchStart();

        long requestTimeout = requestParams.expirationDuration;

        PendingResult<com.google.android.gms.common.api.Status> result;

        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(requestParams.locationAccuracy);
        // Asks for at most one update, and the request lapses after expirationDuration
        // milliseconds.
        mLocationRequest.setNumUpdates(1);
        mLocationRequest.setExpirationDuration(requestTimeout);

        try {
            result = LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            result.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                @Override
                public void onResult(com.google.android.gms.common.api.Status status) {
                    if (!status.isSuccess()) {
                        Log.debug(TAG, "requestLocationUpdates failed.");
                        // A failed request is reported as TIMEOUT, not API_FAILURE.
                        disconnect(DisconnectReason.TIMEOUT);
                    }
                }
            });
        } catch (SecurityException e) {
            Log.error(TAG, "getLocationInternal. Error", e);
            disconnect(DisconnectReason.API_FAILURE);
        }

        // Kill the attempt to get the location after a period of time
        // Expected to be called once LocationRequest.setExpirationDuration has elapsed
        mHandler.postDelayed(mLocationRequestExpiredRunnable, 150L + requestTimeout);
    }

    // Called when the attempt to get updated GPS coordinates times out
    private final Runnable mLocationRequestExpiredRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips everything once disconnect has run, so an earlier location or failure is not
            // followed by a second result.
            if (mGoogleApiClient != null) {
                Log.debug(TAG, "Failed to update GPS location, using last known location.");
                Location lastKnownLocation = null;
                try {
                    // getLastLocation can return null, and that null is passed on to
                    // onLocationFound.
                    lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    sendLocationEvent(lastKnownLocation);
                } catch (SecurityException e) {
                    Log.error(TAG, "getLocationInternal. Error", e);
                    disconnect(DisconnectReason.API_FAILURE);
                }
            }
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        Log.debug(TAG, "onLocationChanged. ");


        // Remove the callback for expiration as we got a location update before the expiration
        mHandler.removeCallbacks(mLocationRequestExpiredRunnable);

        sendLocationEvent(location);
    }

    private void sendLocationEvent(Location lastKnownLocation) {
        // Disconnect runs first, so subclasses receive onDisconnect(SUCCESS) before
        // onLocationFound.
        disconnect(DisconnectReason.SUCCESS);

        onLocationFound(lastKnownLocation);
    }

    private void disconnect(DisconnectReason disconnectReason) {

        // Cancelling here covers every failure path, so the fallback cannot fire after a
        // disconnect.
        mHandler.removeCallbacks(mLocationRequestExpiredRunnable);

        Log.debug(TAG, "removeLocationApiClient");
        if (mGoogleApiClient != null) {
            // Removes this listener before dropping the client. Nulling the field makes a repeated
            // disconnect skip this block, though onDisconnect is still called.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }

        onDisconnect(disconnectReason);
    }

    /**
     * Called on the main thread just before the location request is made.
     */
    public abstract void onSearchStart();

    /**
     * Can receive null when the fallback finds no last known location.
     */
    public abstract void onLocationFound(Location location);

    /**
     * Receives SUCCESS when a location is delivered, and TIMEOUT or API_FAILURE on the failure
     * paths.
     */
    public abstract void onDisconnect(DisconnectReason disconnectReason);

    /**
     * Available reasons for disconnecting the GoogleApiClient
     */
    public enum DisconnectReason {
        SUCCESS,
        TIMEOUT,
        API_FAILURE
    }


}
