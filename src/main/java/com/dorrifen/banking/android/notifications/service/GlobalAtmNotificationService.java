/*
 * Turns a single location fix into a country code and raises a global ATM partner notification for
 * it, with NotificationHistory deciding whether that country is muted. On creation it checks
 * location permissions and registers NetworkStateReceiver, whose connected-network events schedule
 * a delayed location request through the shared handler and retrieveLocationRunnable. A found
 * location goes through onLocationUpdated, which reverse-geocodes it, checks and records history
 * for the country's key, notifies when GlobalPartners lists a partner, and stops the service. A
 * missing location or address, or a request timeout, reschedules through initiateLocationRequest
 * while retry() allows, with retryCount shared across all these paths.
 */
package com.dorrifen.banking.android.notifications.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;
import com.dorrifen.banking.android.commons.base.BaseActivityHelper;
import com.dorrifen.banking.android.locator.util.UserLocationRequester;
import com.dorrifen.banking.android.notifications.GlobalPartners;
import com.dorrifen.banking.android.notifications.NotificationHistory;
import com.dorrifen.banking.android.notifications.Notifications;
import com.dorrifen.banking.android.notifications.preferences.GlobalAtmNotificationKey;
import com.dorrifen.banking.commons.config.Config;
import com.dorrifen.banking.commons.store.Key;
import com.dorrifen.banking.commons.util.StringUtil;
import com.dorrifen.banking.permissions.PermissionUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Service is triggered by detecting isAirplaneMode is set to off or wifi is connected.
 * It will request current location and receive a single update to get user's current location and makes sure
 * global atm notification is only raised once.
 *
 * Step 1:  User Location is fetched.
 * Step 2:  If partner bank is available for the current location and atm notification is not already
 *          raised for current country then it will raise notification.
 *          Current location is tracked with country code to make sure notification is raised once.
 */
public class GlobalAtmNotificationService extends Service {

    private static final String TAG = GlobalAtmNotificationService.class.getName();

    /**
     * Expiry of each location request (3 minutes) and the Google API connect timeout (10 seconds),
     * both given to the builder in getRequestParams.
     */
    private static final long LOCATION_REQUEST_EXPIRY = TimeUnit.MINUTES.toMillis(3);
    private static final long LOCATION_REQUEST_TIMEOUT = TimeUnit.SECONDS.toMillis(10);

    @VisibleForTesting
    static final int MAX_RETRIES = 3;

    /**
     * Fixed id, so raiseNotification replaces the earlier global ATM notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 100;

    /**
     * Page name reported to BaseActivityHelper each time a partner notification is raised.
     */
    private static final String PLIST_KEY_TRAVEL_NOTIFICATION_ATM_NOTIFIED = "TravelNotificationATMNotified";

    /**
     * Multiplied by retryCount in initiateLocationRequest, so delays run 0, 3, 6 and 9 minutes for
     * counts 0 to 3.
     */
    private static final long RETRY_INTERVAL = TimeUnit.MINUTES.toMillis(3);

    /**
     * Number of requests started so far. The shown code only increments it, so it keeps growing
     * across network events for the life of this service instance.
     */
    private int retryCount = 0;


    @VisibleForTesting
    Geocoder geocoder;

    @VisibleForTesting
    GlobalPartners globalPartners;

    @VisibleForTesting
    Handler handler;

    @VisibleForTesting
    UserLocationRequester locationRequester;

    @VisibleForTesting
    NetworkStateReceiver networkStateReceiver;

    @VisibleForTesting
    UserLocationRequester.RequestParams params;

    /**
     * Created once and reused, so handler.removeCallbacks can find and cancel the pending post.
     */
    @VisibleForTesting
    Runnable retrieveLocationRunnable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        super.onCreate();

        // Created before the permission check, so stopPendingLocationRequest in onDestroy has a
        // handler even when the service stops at once. It runs callbacks on the thread calling
        // onCreate, the main thread.
        handler = new Handler();
        // Without both location permissions the service stops before registering
        // NetworkStateReceiver. networkStateReceiver then stays null, so onDestroy skips
        // unregistering.
        if (PermissionUtils.isPermissionsGranted(this, "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION")) {
            registerNetStateBroadcast();
        } else {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start intents carry no work here. START_STICKY asks the system to recreate the service
        // if its process is killed, and onCreate then registers the receiver again.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind()");
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Cancels any delayed request so retrieveLocationRunnable does not run after the service
        // is gone.
        stopPendingLocationRequest();
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
        }
        super.onDestroy();
    }

    private void registerNetStateBroadcast() {
        networkStateReceiver = new NetworkStateReceiver();
        // Connectivity changes reach NetworkStateReceiver, the only starter of location requests
        // apart from the retry paths.
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Log.d(TAG, "Connectivity state broadcast registered.");
    }

    /**
     * Wait for RETRY_INTERVAL * retryCount, then initiate location request.
     */
    @VisibleForTesting
    void initiateLocationRequest() {
        // Removing the pending post first keeps at most one queued run of
        // retrieveLocationRunnable, so repeated network events do not stack requests.
        stopPendingLocationRequest();
        // Example: the first call with retryCount 0 posts with no delay; after two started
        // requests retryCount is 2 and the next run waits 6 minutes.
        handler.postDelayed(getRetrieveLocationRunnable(), retryCount * RETRY_INTERVAL);
    }

    @VisibleForTesting
    void stopPendingLocationRequest() {
        if (handler != null && retrieveLocationRunnable != null) {
            handler.removeCallbacks(retrieveLocationRunnable);
        }
    }

    @VisibleForTesting
    Runnable getRetrieveLocationRunnable() {
        if (retrieveLocationRunnable == null) {
            retrieveLocationRunnable = new Runnable() {
                public void run() {
                    // Increment now, just before request.
                    retryCount++;
                    // Because retryCount rises as the request starts, retry() in a later callback
                    // sees a count that includes this attempt.
                    getLocationRequester().getCurrentUserLocation(GlobalAtmNotificationService.this, getRequestParams());
                }
            };
        }
        return retrieveLocationRunnable;
    }

    @VisibleForTesting
    UserLocationRequester.RequestParams getRequestParams() {
        if (params == null) {
            // Built once and reused for every attempt, with balanced power accuracy.
            params = new UserLocationRequester.RequestParams.Builder()
                    .setExpirationDuration(LOCATION_REQUEST_EXPIRY)
                    .setGoogleApiConnectTimeout(LOCATION_REQUEST_TIMEOUT)
                    .setLocationAccuracy(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .build();
        }
        return params;
    }

    public UserLocationRequester getLocationRequester() {
        if (locationRequester == null) {
            // Created lazily. A found location goes to onLocationUpdated; only a TIMEOUT
            // disconnect schedules another try, and other reasons are only logged.
            locationRequester = new UserLocationRequester() {
                @Override
                public void onSearchStart() {}

                @Override
                public void onLocationFound(Location userLocation) {
                    onLocationUpdated(userLocation);
                }

                @Override
                public void onDisconnect(DisconnectReason disconnectReason) {
                    Log.d(TAG, "onDisconnect. disconnectReason: " + disconnectReason);
                    switch(disconnectReason) {
                        case TIMEOUT: {
                            if(retry()){
                                initiateLocationRequest();
                            }
                            break;
                        }
                    }
                }
            };
        }
        return locationRequester;
    }

    @VisibleForTesting
    boolean retry() {
        // Example: after the third request retryCount is 3 and a retry is allowed; after the
        // fourth it is 4 and it is not.
        return retryCount <= MAX_RETRIES;
    }

    @VisibleForTesting
    void onLocationUpdated(Location userLocation) {
        // Address stays null when the location is null or geocoding fails, which sends control to
        // the retry block at the end.
        Address address = null;

        if (userLocation != null) {
            Log.d(TAG, "onLocationUpdated(), Latitude: " + userLocation.getLatitude() + " Longitude: " + userLocation.getLongitude());

            address = getAddress(userLocation);

            if (address != null) {
                final String countryCode = StringUtil.toUpperCase(address.getCountryCode());
                Log.d(TAG, "Country code fetched: " + countryCode);

                final Calendar now = GregorianCalendar.getInstance();
                // The key name is the prefix plus the code, so a code of FR gives a name ending in
                // GlobalAtmNotification.FR in the notifications history store.
                Key key = new GlobalAtmNotificationKey(countryCode);
                // A muted country is logged and skipped, but the service still stops below, so no
                // retry follows.
                if (NotificationHistory.isGlobalAtmNotificationMuted(now, key)) {
                    Log.d(TAG, "Notification is muted for country: " + countryCode);
                } else {

                    // The event is recorded before the partner lookup, so it is stored even for a
                    // country with no partner.
                    NotificationHistory.updateEvent(now, key);

                    // check if global partner is available for current location or not, if available raise notification else not.
                    globalPartners = getGlobalPartners();
                    if (globalPartners.isPartnerAvailable(countryCode)) {
                        Log.d(TAG, "Global partner available");
                        // Passes the application context; raiseNotification shows nothing if
                        // getPartner returns null.
                        raiseNotification(getApplicationContext(), countryCode, globalPartners.getPartner(countryCode));
                        BaseActivityHelper.trackPageWithContext(PLIST_KEY_TRAVEL_NOTIFICATION_ATM_NOTIFIED);
                    } else {
                        Log.d(TAG, "Global partner not available for country" + address.getCountryName());
                    }
                }
                // Stopping here covers every case that has an address, so the block below runs
                // only when the location or address is missing.
                stopSelf();
            }
        }

        // Missing data reschedules while retry() allows; once the attempts are used up, the
        // service stops.
        if (userLocation == null || address == null) {
            if (retry()) {
                initiateLocationRequest();
            } else {
                stopSelf();
            }
        }
    }

    @VisibleForTesting
    GlobalPartners getGlobalPartners() {
        // Loaded once per service instance. If load() reports failure, the local config is
        // initialised and loading is tried a second time.
        if (globalPartners == null) {
            // Fall back to the local config if the partners could not be loaded.
            globalPartners = new GlobalPartners();
            if (!globalPartners.load()) {
                Config.initLocalConfig();
                globalPartners.load();
            }
        }
        return globalPartners;
    }

    @VisibleForTesting
    Geocoder getGeocoder() {
        if (geocoder == null) {
            geocoder = new Geocoder(this, Locale.getDefault());
        }
        return geocoder;
    }

    private Address getAddress(Location userLocation) {
        Address address = null;
        List<Address> addresses = null;

        geocoder = getGeocoder();
        if (userLocation != null) {
            try {
                // Asks for at most one address. I/O and invalid-coordinate failures are logged and
                // leave addresses null.
                addresses = geocoder.getFromLocation(userLocation.getLatitude(), userLocation.getLongitude(), 1);
            } catch (IOException ioException) {
                // Catch network or other I/O problems
                Log.e(TAG, "service not available", ioException);
            } catch (IllegalArgumentException illegalArgumentException) {
                // Catch invalid latitude or longitude values
                Log.e(TAG, "invalid lat long used. Latitude = " + userLocation.getLatitude() + ", Longitude = " + userLocation.getLongitude(), illegalArgumentException);
            }
        }

        // Handle addresses
        if (addresses == null || addresses.isEmpty()) {
            // Nothing
        } else {
            // The single requested address is used; a null or empty list makes the method return
            // null.
            address = addresses.get(0);
        }
        return address;
    }

    /**
     * Build and raise a global ATM partner available notification for the user.
     *
     * @param countryCode
     * @param globalPartnerBank
     */
    public void raiseNotification(Context context, String countryCode, String globalPartnerBank) {
        // Get the component info, so we can populate the pending intent
        ComponentName name = new ComponentName(this.getApplicationContext(), this.getClass().getName());
        // Looks up this service's own ComponentInfo with meta-data for
        // Notifications.getGlobalAtmNotification. A NameNotFoundException is logged and no
        // notification is shown.
        try {
            ComponentInfo componentInfo = this.getApplicationContext()
                    .getPackageManager()
                    .getServiceInfo(name, PackageManager.GET_META_DATA);

            // Any null argument or component info skips the notification without logging.
            if (context != null && componentInfo != null && countryCode != null && globalPartnerBank != null) {
                // A Locale with an empty language and this country yields the country's display
                // name in the default locale, e.g. FR becomes France under an English default.
                String newCountryName = new Locale("", countryCode).getDisplayName();
                String titleText = buildNotificationText(context, newCountryName, com.dorrifen.banking.android.locator.R.string.notification_title_global_atm);
                String contentText = buildNotificationText(context, globalPartnerBank, com.dorrifen.banking.android.locator.R.string.notification_text_global_atm);
                Notification notification = Notifications.getGlobalAtmNotification(context, componentInfo, titleText, contentText, newCountryName);
                NotificationManager manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
                // Removes the previous global ATM notification before showing this one.
                manager.cancel(NOTIFICATION_ID);
                manager.notify(NOTIFICATION_ID, notification);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * @return the formatted string resource, or an empty string if there is no context or filler text.
     */
    public static String buildNotificationText(Context context, String placeholderText, @StringRes int stringResourceId) {
        String notificationString = "";

        // The resource template is formatted with the placeholder as its single argument.
        if (context != null && !TextUtils.isEmpty(placeholderText)) {
            String templateString = context.getResources().getString(stringResourceId);

            notificationString = String.format(templateString, placeholderText);
        }

        return notificationString;
    }

    /**
     * Checking Airplane Mode state
     *
     * @param context
     * @return true if Airplane mode ON.
     */
    public static boolean isAirplaneModeOn(Context context) {
        // Before API 17 (JELLY_BEAN_MR1) the setting is read from Settings.System, and later from
        // Settings.Global. A missing value defaults to 0, which reads as off.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                ? Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0
                : Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    @VisibleForTesting
    class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Received network change state");

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Only a connected active network triggers a request; a null active network is
            // ignored.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.isConnected()) {
                    Log.d(TAG, "Network is active");
                    initiateLocationRequest();
                }
            }
        }
    }
}
