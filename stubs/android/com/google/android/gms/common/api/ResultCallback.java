/*
 * Stand-in for Google Play services (play-services-base): not served to this build. Receives the
 * result of a PendingResult on the main thread.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
