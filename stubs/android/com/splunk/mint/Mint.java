/*
 * Stand-in for the Splunk MINT Android SDK (com.splunk.mint): an outside crash and performance
 * reporting service that is not served to this build and can't be reached. This class takes its
 * place with only the calls the app makes: it logs what it is given (android.util.Log, tag "Mint")
 * and keeps the last of it (and the open transactions) so a caller can be observed. It installs
 * no crash handler and sends nothing.
 */
package com.splunk.mint;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class Mint {

    private static final String TAG = "Mint";

    private static String apiKey;
    private static boolean networkMonitoring = true;
    private static String userIdentifier;
    private static String lastEvent;
    private static Exception lastException;
    private static final Map<String, Long> openTransactions = new LinkedHashMap<>();

    private Mint() {
    }

    public static synchronized void initAndStartSession(Context context, String apiKey) {
        Mint.apiKey = apiKey;
        Log.d(TAG, "session started for " + (context == null ? null : context.getPackageName())
                + (networkMonitoring ? "" : ", network monitoring off"));
    }

    public static synchronized void disableNetworkMonitoring() {
        networkMonitoring = false;
        Log.d(TAG, "network monitoring disabled");
    }

    public static synchronized void setUserIdentifier(String userIdentifier) {
        Mint.userIdentifier = userIdentifier;
        Log.d(TAG, "user identifier: " + userIdentifier);
    }

    public static synchronized void logEvent(String event) {
        lastEvent = event;
        Log.d(TAG, "event: " + event);
    }

    public static synchronized void logException(Exception exception) {
        lastException = exception;
        Log.w(TAG, "handled exception", exception);
    }

    public static synchronized void logExceptionMessage(String key, String value, Exception exception) {
        lastException = exception;
        Log.w(TAG, "handled exception, " + key + ": " + value, exception);
    }

    public static synchronized void transactionStart(String name) {
        openTransactions.put(name, SystemClock.elapsedRealtime());
        Log.d(TAG, "transaction started: " + name);
    }

    public static synchronized void transactionStop(String name) {
        Long started = openTransactions.remove(name);
        Log.d(TAG, "transaction stopped: " + name + (started == null ? " (not started)"
                : " after " + (SystemClock.elapsedRealtime() - started) + " ms"));
    }

    public static synchronized void transactionCancel(String name, String reason) {
        Long started = openTransactions.remove(name);
        Log.d(TAG, "transaction cancelled: " + name + (started == null ? " (not started)" : "") + ", reason: " + reason);
    }

    /** The key of the last initAndStartSession, or null before it. */
    public static synchronized String getApiKey() {
        return apiKey;
    }

    public static synchronized String getUserIdentifier() {
        return userIdentifier;
    }

    public static synchronized String getLastEvent() {
        return lastEvent;
    }

    public static synchronized Exception getLastException() {
        return lastException;
    }

    /** The names of the transactions started and neither stopped nor cancelled. */
    public static synchronized Set<String> getOpenTransactions() {
        return new TreeSet<>(openTransactions.keySet());
    }
}
