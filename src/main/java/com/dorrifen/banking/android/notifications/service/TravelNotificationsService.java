/*
 * Reacts to geofencing events from the base travel service. On an entry transition it stops
 * location polling and records the event in NotificationHistory. It then builds a travel
 * notification from this service's manifest meta-data, posts it and records an analytics page
 * view. Every other transition type is only logged as an error.
 */
package com.dorrifen.banking.android.notifications.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorrifen.banking.android.commons.base.BaseActivityHelper;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.notifications.NotificationHistory;
import com.dorrifen.banking.android.notifications.Notifications;
import com.dorrifen.banking.android.notifications.geofence.TravelNotificationsHelper;

import java.util.List;

public class TravelNotificationsService extends BaseTravelNotificationsService {
    private static final String TAG = TravelNotificationsService.class.getName();
    /**
     * The fully qualified class name, so the ComponentName built in sendNotification points at
     * this service's own manifest entry.
     */
    private static final String COMPONENT_NAME = TAG;
    /**
     * A fixed id, so a later entry replaces the notification already on screen instead of adding a
     * second one.
     */
    private static final int NOTIFICATION_ID = 200;

    // Analytics Constants
    private static final String PLIST_KEY_TRAVEL_NOTIF_OVERSEAS_NOTIFIED = "TravelNotificationOverseasNotified";

    public TravelNotificationsService() {
        super(TAG);
    }

    /**
     * Only GEOFENCE_TRANSITION_ENTER leads to a notification. The region id comes from the first
     * triggering geofence, or stays empty when that list is empty.
     */
    @Override
    void handleTravelNotificationEvent(GeofencingEvent geofencingEvent) {
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {

            // Log the transition type and the id of the first geofence that was matched
            List<Geofence> triggeringGeofences =  geofencingEvent.getTriggeringGeofences();
            String regionId = "";
            if (triggeringGeofences.size() > 0) {
                Geofence geofence = triggeringGeofences.get(0);
                regionId = geofence.getRequestId();
            }
            Log.d(TAG, "Geofence entered. " + regionId);

            // Location polling ends as soon as the region is entered, before the notification is
            // built.
            TravelNotificationsHelper.INSTANCE.stopPollingForLocation(this);
            sendNotification(regionId);
        } else {
            // Any transition other than entering the region is only logged.
            Log.e(TAG, getString(R.string.geofence_transition_invalid_type, geofenceTransition, ""));
        }
    }

    private void sendNotification(String regionId) {
        Log.d(TAG, "sendNotification. geofenceId: " + regionId);

        // The history is updated before the try block, so the event is recorded even when the
        // service lookup below fails.
        NotificationHistory.updateTravelNotificationEvent();
        try {
            ComponentName cn = new ComponentName(this, COMPONENT_NAME);
            // GET_META_DATA makes the returned info carry the service's manifest meta-data, which
            // getTravelNotification receives.
            ComponentInfo ci = getPackageManager().getServiceInfo(
                    cn, PackageManager.GET_META_DATA);

            Notification notification = Notifications.getTravelNotification(this, ci, regionId);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID, notification);

            BaseActivityHelper.trackPageWithContext(PLIST_KEY_TRAVEL_NOTIF_OVERSEAS_NOTIFIED);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
