/*
 * Part of the stand-in for Google Play services (play-services-location): the device's geofence
 * store, which Play services keeps out of the app's reach. LocationServices.GeofencingApi adds and
 * removes here; test code reads the store (geofences, geofencesOf) and stands in for the device
 * crossing a fence (trigger), which sends the fence's PendingIntent with the event extras that
 * GeofencingEvent.fromIntent reads.
 *
 * Kept as Play services keeps them: a geofence added again under the same request id replaces the
 * old one; at most 100 geofences and 5 PendingIntents (GEOFENCE_TOO_MANY_* otherwise, nothing
 * added); a geofence is gone once its expiration duration has passed; a PendingIntent that has been
 * cancelled takes its geofences with it. On adding, the request's initial trigger is applied to the
 * device's newest last-known location (LocationManager): a fence it is inside triggers ENTER (with
 * INITIAL_TRIGGER_ENTER), one it is outside triggers EXIT (with INITIAL_TRIGGER_EXIT).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class StandInGeofences {

    private static final String TAG = "GeofencingApi";
    private static final int MAX_GEOFENCES = 100;
    private static final int MAX_PENDING_INTENTS = 5;

    private static final class Entry {
        final CircularGeofence geofence;
        final PendingIntent pendingIntent;
        final long expiresAt;

        Entry(CircularGeofence geofence, PendingIntent pendingIntent, long now) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE : now + geofence.expirationDuration;
        }
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();

    private StandInGeofences() {
    }

    /** Every geofence the device keeps now. */
    public static synchronized List<Geofence> geofences() {
        dropExpired();
        List<Geofence> result = new ArrayList<>();
        for (Entry entry : ENTRIES) {
            result.add(entry.geofence);
        }
        return result;
    }

    /** The geofences kept for this PendingIntent (PendingIntent.equals). */
    public static synchronized List<Geofence> geofencesOf(PendingIntent pendingIntent) {
        dropExpired();
        List<Geofence> result = new ArrayList<>();
        for (Entry entry : ENTRIES) {
            if (entry.pendingIntent.equals(pendingIntent)) {
                result.add(entry.geofence);
            }
        }
        return result;
    }

    /** Forgets every geofence, as a reboot of the device does. */
    public static synchronized void clear() {
        ENTRIES.clear();
    }

    /**
     * The device crosses the kept geofence with this request id: if the geofence watches this
     * transition, its PendingIntent is sent with the event. False when there is no such geofence,
     * it does not watch the transition, or its PendingIntent has been cancelled.
     */
    public static boolean trigger(Context context, String requestId, int transition) {
        Entry entry;
        synchronized (StandInGeofences.class) {
            dropExpired();
            entry = entry(requestId);
        }
        if (entry == null || (entry.geofence.transitionTypes & transition) == 0) {
            return false;
        }
        List<CircularGeofence> triggering = new ArrayList<>();
        triggering.add(entry.geofence);
        return send(context, entry.pendingIntent, transition, triggering);
    }

    static synchronized Geofence find(String requestId) {
        Entry entry = entry(requestId);
        return entry == null ? null : entry.geofence;
    }

    private static Entry entry(String requestId) {
        for (Entry entry : ENTRIES) {
            if (entry.geofence.requestId.equals(requestId)) {
                return entry;
            }
        }
        return null;
    }

    private static void dropExpired() {
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Entry> it = ENTRIES.iterator(); it.hasNext(); ) {
            if (it.next().expiresAt <= now) {
                it.remove();
            }
        }
    }

    private static boolean send(Context context, PendingIntent pendingIntent, int transition,
                                List<CircularGeofence> geofences) {
        Intent fillIn = GeofencingEvent.fillIn(transition, geofences);
        try {
            Log.d(TAG, "geofence transition " + transition + " " + geofences);
            pendingIntent.send(context, 0, fillIn);
            return true;
        } catch (PendingIntent.CanceledException e) {
            Log.d(TAG, "PendingIntent cancelled, its geofences are removed");
            synchronized (StandInGeofences.class) {
                removeAll(pendingIntent);
            }
            return false;
        }
    }

    private static void removeAll(PendingIntent pendingIntent) {
        for (Iterator<Entry> it = ENTRIES.iterator(); it.hasNext(); ) {
            if (it.next().pendingIntent.equals(pendingIntent)) {
                it.remove();
            }
        }
    }

    private static synchronized int add(GeofencingRequest request, PendingIntent pendingIntent) {
        dropExpired();
        List<CircularGeofence> added = new ArrayList<>();
        Set<String> addedIds = new LinkedHashSet<>();
        for (Geofence geofence : request.getGeofences()) {
            added.add((CircularGeofence) geofence);
            addedIds.add(geofence.getRequestId());
        }
        Set<PendingIntent> pendingIntents = new LinkedHashSet<>();
        pendingIntents.add(pendingIntent);
        int kept = 0;
        for (Entry entry : ENTRIES) {
            if (!addedIds.contains(entry.geofence.requestId)) {
                kept++;
                pendingIntents.add(entry.pendingIntent);
            }
        }
        if (kept + addedIds.size() > MAX_GEOFENCES) {
            return GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES;
        }
        if (pendingIntents.size() > MAX_PENDING_INTENTS) {
            return GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS;
        }
        long now = SystemClock.elapsedRealtime();
        for (CircularGeofence geofence : added) {
            ENTRIES.remove(entry(geofence.requestId));
            ENTRIES.add(new Entry(geofence, pendingIntent, now));
        }
        return 0;
    }

    private static void initialTrigger(Context context, GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location device = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (device == null || location.getTime() > device.getTime())) {
                device = location;
            }
        }
        if (device == null) {
            return;
        }
        List<CircularGeofence> entered = new ArrayList<>();
        List<CircularGeofence> exited = new ArrayList<>();
        for (Geofence geofence : request.getGeofences()) {
            CircularGeofence circle = (CircularGeofence) geofence;
            boolean inside = circle.contains(device);
            if (inside && (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                    && (circle.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                entered.add(circle);
            } else if (!inside && (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0
                    && (circle.transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                exited.add(circle);
            }
        }
        if (!entered.isEmpty()) {
            send(context, pendingIntent, Geofence.GEOFENCE_TRANSITION_ENTER, entered);
        }
        if (!exited.isEmpty()) {
            send(context, pendingIntent, Geofence.GEOFENCE_TRANSITION_EXIT, exited);
        }
    }

    /** LocationServices.GeofencingApi. */
    static final class Api implements GeofencingApi {

        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, final GeofencingRequest request,
                                                  final PendingIntent pendingIntent) {
            final Context context = LocationServices.checkClient(client, true);
            int statusCode = add(request, pendingIntent);
            Log.d(TAG, "addGeofences " + request.getGeofences() + ": " + statusCode);
            if (statusCode == 0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initialTrigger(context, request, pendingIntent);
                    }
                });
            }
            return PendingResults.immediatePendingResult(new Status(statusCode));
        }

        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
            LocationServices.checkClient(client, false);
            synchronized (StandInGeofences.class) {
                removeAll(pendingIntent);
            }
            Log.d(TAG, "removeGeofences of " + pendingIntent);
            return PendingResults.immediatePendingResult(new Status(0));
        }
    }
}
