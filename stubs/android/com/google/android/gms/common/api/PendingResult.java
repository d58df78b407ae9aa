/*
 * Stand-in for Google Play services (play-services-base): not served to this build. A result that
 * an API call hands back; see PendingResults for the ones the stand-in APIs make.
 */
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    /** The callback runs on the main thread, also when it is set from another thread. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
