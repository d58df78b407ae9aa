/*
 * Stand-in for Google Play services (play-services-base): not served to this build, so this small
 * class takes its place with only the members the app calls. The outcome of connecting a
 * GoogleApiClient; the stand-in device always has Play services, so it hands out SUCCESS.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    /** The connection timed out while waiting for Play services. */
    public static final int TIMEOUT = 14;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + "}";
    }
}
