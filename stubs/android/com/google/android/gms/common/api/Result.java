/*
 * Stand-in for Google Play services (play-services-base): not served to this build. The result of
 * an API call, delivered through a PendingResult.
 */
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
