/*
 * Stand-in for Adobe's legacy ADMS AppMeasurement library for Android
 * (com.adobe.adms.measurement): an outside analytics service that is not served to this build and
 * can't be reached. This class takes its place with only the calls the app makes. It keeps the
 * variables it is given as Adobe names them (eVarN, propN, hierN, listN, channel, appState,
 * events, products, ...) until clearVars(); each track call makes a hit of those variables, the
 * call's own variables and the context data (persistent context data beneath the call's), logs it
 * (android.util.Log, tag "ADMS") and keeps it as the last hit. While offline (setOffline) hits
 * wait, up to the offline hit limit, if offline tracking is on (dropped otherwise), and go out,
 * i.e. are logged as sent, on setOnline(). Nothing leaves the device.
 */
package com.adobe.adms.measurement;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ADMS_Measurement {

    private static final String TAG = "ADMS";
    /**
     * getVersion always answers this fixed text, where the Adobe library reports its own version.
     */
    private static final String VERSION = "stand-in";

    private static ADMS_Measurement instance;

    private Context context;
    private String reportSuiteIds;
    private String trackingServer;
    private boolean debugLogging;
    private boolean ssl;
    private boolean online = true;
    private boolean offlineTrackingEnabled;
    private int offlineHitLimit = 1000;
    private int offlineThrottleDelay;
    private int lifecycleSessionTimeout;
    private String visitorID;
    private final Map<String, Object> vars = new LinkedHashMap<>();
    private final Map<String, Object> persistentContextData = new LinkedHashMap<>();
    private final List<Map<String, Object>> offlineHits = new ArrayList<>();
    private Map<String, Object> lastHit;
    private int hitsSent;

    private ADMS_Measurement() {
    }

    public static synchronized ADMS_Measurement sharedInstance() {
        if (instance == null) {
            instance = new ADMS_Measurement();
        }
        return instance;
    }

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        ADMS_Measurement measurement = sharedInstance();
        measurement.keepContext(context);
        return measurement;
    }

    public synchronized void configureMeasurement(String reportSuiteIds, String trackingServer) {
        this.reportSuiteIds = reportSuiteIds;
        this.trackingServer = trackingServer;
        Log.d(TAG, "configured: report suites " + reportSuiteIds + ", server " + trackingServer);
    }

    public String getVersion() {
        return VERSION;
    }

    public synchronized String getVisitorID() {
        if (visitorID == null) {
            visitorID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        }
        return visitorID;
    }

    public synchronized void setVisitorID(String visitorID) {
        this.visitorID = visitorID;
        Log.d(TAG, "visitorID=" + visitorID);
    }

    public synchronized void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
    }

    public synchronized void setSSL(boolean ssl) {
        this.ssl = ssl;
    }

    public synchronized void setLifecycleSessionTimeout(int seconds) {
        this.lifecycleSessionTimeout = seconds;
    }

    public synchronized void setOfflineTrackingEnabled(boolean enabled) {
        this.offlineTrackingEnabled = enabled;
    }

    public synchronized void setOfflineHitLimit(int limit) {
        this.offlineHitLimit = limit;
    }

    public synchronized void setOfflineThrottleDelay(int millis) {
        this.offlineThrottleDelay = millis;
    }

    public synchronized void setOffline() {
        online = false;
        Log.d(TAG, "offline");
    }

    public synchronized void setOnline() {
        online = true;
        Log.d(TAG, "online, sending " + offlineHits.size() + " waiting hits");
        for (Map<String, Object> hit : offlineHits) {
            send(hit);
        }
        offlineHits.clear();
    }

    public synchronized void startActivity(Context context) {
        keepContext(context);
        Log.d(TAG, "activity started: " + (context == null ? null : context.getClass().getSimpleName()));
    }

    public synchronized void stopActivity() {
        Log.d(TAG, "activity stopped");
    }

    public void setEvar(int number, String value) {
        setVar("eVar" + number, value);
    }

    public void setProp(int number, String value) {
        setVar("prop" + number, value);
    }

    public void setHier(int number, String value) {
        setVar("hier" + number, value);
    }

    public void setListVar(int number, String value) {
        setVar("list" + number, value);
    }

    public void setAppSection(String value) {
        setVar("appSection", value);
    }

    public void setAppState(String value) {
        setVar("appState", value);
    }

    public void setChannel(String value) {
        setVar("channel", value);
    }

    public void setCurrencyCode(String value) {
        setVar("currencyCode", value);
    }

    public void setEvents(String value) {
        setVar("events", value);
    }

    public void setProducts(String value) {
        setVar("products", value);
    }

    public void setTransactionID(String value) {
        setVar("transactionID", value);
    }

    public void setLinkTrackVars(String value) {
        setVar("linkTrackVars", value);
    }

    public void setLinkTrackEvents(String value) {
        setVar("linkTrackEvents", value);
    }

    public synchronized void setPersistentContextData(Hashtable<String, Object> contextData) {
        persistentContextData.clear();
        if (contextData != null) {
            persistentContextData.putAll(contextData);
        }
    }

    public synchronized void clearVars() {
        vars.clear();
    }

    public void track() {
        hit("track", null, null, null);
    }

    public void track(Hashtable<String, Object> contextData) {
        hit("track", null, contextData, null);
    }

    public void track(Hashtable<String, Object> contextData, Hashtable<String, Object> variables) {
        hit("track", null, contextData, variables);
    }

    public void trackAppState(String appState) {
        hit("trackAppState", appState, null, null);
    }

    public void trackAppState(String appState, Hashtable<String, Object> contextData) {
        hit("trackAppState", appState, contextData, null);
    }

    public void trackEvents(String events) {
        hit("trackEvents", events, null, null);
    }

    public void trackEvents(String events, Hashtable<String, Object> contextData) {
        hit("trackEvents", events, contextData, null);
    }

    public void trackLink(String linkURL, String linkType, String linkName,
                          Hashtable<String, Object> contextData, Hashtable<String, Object> variables) {
        Hashtable<String, Object> linkVars = new Hashtable<>();
        if (variables != null) {
            linkVars.putAll(variables);
        }
        if (linkURL != null) {
            linkVars.put("linkURL", linkURL);
        }
        if (linkType != null) {
            linkVars.put("linkType", linkType);
        }
        if (linkName != null) {
            linkVars.put("linkName", linkName);
        }
        hit("trackLink", linkName, contextData, linkVars);
    }

    /** The variable (e.g. "eVar6", "prop39", "channel") as set now, or null. */
    public synchronized Object getVar(String name) {
        return vars.get(name);
    }

    /**
     * The last hit: "call" (track, trackAppState, trackEvents, trackLink), "name" (its state,
     * events or link name), the variables, and "contextData"; null before the first.
     */
    public synchronized Map<String, Object> getLastHit() {
        return lastHit;
    }

    /** How many hits have gone out (not waiting offline, not dropped). */
    public synchronized int getHitsSent() {
        return hitsSent;
    }

    /** Keeps the application context of the context given, if any. */
    private void keepContext(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private synchronized void setVar(String name, String value) {
        if (value == null) {
            vars.remove(name);
        } else {
            vars.put(name, value);
        }
        if (debugLogging) {
            Log.d(TAG, name + "=" + value);
        }
    }

    private synchronized void hit(String call, String name, Hashtable<String, Object> contextData,
                                  Hashtable<String, Object> variables) {
        Map<String, Object> hit = new LinkedHashMap<>(vars);
        if (variables != null) {
            hit.putAll(variables);
        }
        Map<String, Object> data = new LinkedHashMap<>(persistentContextData);
        if (contextData != null) {
            data.putAll(contextData);
        }
        hit.put("call", call);
        if (name != null) {
            hit.put("name", name);
        }
        hit.put("contextData", Collections.unmodifiableMap(data));
        lastHit = Collections.unmodifiableMap(hit);
        if (online) {
            send(lastHit);
        } else if (offlineTrackingEnabled) {
            if (offlineHits.size() >= offlineHitLimit && !offlineHits.isEmpty()) {
                offlineHits.remove(0);
            }
            offlineHits.add(lastHit);
            Log.d(TAG, "offline, hit waits: " + lastHit);
        } else {
            Log.d(TAG, "offline, hit dropped: " + lastHit);
        }
    }

    /**
     * The hit is only counted and logged here; the Adobe library sends it over the network to the
     * tracking server.
     */
    private void send(Map<String, Object> hit) {
        hitsSent++;
        Log.d(TAG, (ssl ? "https://" : "http://") + trackingServer + " [" + reportSuiteIds + "] visitor "
                + getVisitorID() + ": " + hit);
    }
}
