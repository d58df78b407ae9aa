/*
 * No-op TrackingProvider: every tracking, loading and activity hook has an empty body, so calls
 * record nothing and return immediately. One lazily created instance is handed out through a
 * synchronized accessor, and the private constructor keeps other code from making more.
 */
package com.dorrifen.banking.commons.tracking;

import java.util.Map;

/**
 * Default implementation of the TrackingProvider interface.
 */
public class DefaultTrackingProvider implements TrackingProvider {

    /**
     * Holds the one instance; stays null until the first getInstance call creates it.
     */
    private static TrackingProvider trackingProvider;

    private DefaultTrackingProvider() {
    }

    /**
     * Returns the shared default tracking provider instance.
     */
    public static synchronized TrackingProvider getInstance() {
        // Synchronization makes concurrent first callers share one creation instead of racing to
        // build two instances.
        if (trackingProvider == null) {
            trackingProvider = new DefaultTrackingProvider();
        }
        return trackingProvider;
    }

    @Override
    public void loadTrackingEvents() {

    }

    @Override
    public void loadTrackingConfiguration() {

    }

    @Override
    public void trackPage(String trackingKey, Map<String, String> pageNameParams, String pageName) {

    }

    @Override
    public void startActivity() {

    }

    @Override
    public void stopActivity() {

    }

    @Override
    public void trackClickToCall(String description, String name, String number) {

    }

    @Override
    public void trackAppLoginTime(long loginTime, String loginType) {

    }

    @Override
    public void trackAppLoginTimeout(String loginType) {

    }

    /**
     * Empty body: the online flag is ignored, so tracking is neither enabled nor disabled here.
     */
    @Override
    public void toogleTracking(boolean isOnline) {

    }

    @Override
    public void trackTeamDetails(String city, String state, String name, boolean isLandingEvent) {

    }

    @Override
    public void trackATMDetails(String city, String state, String name, String atmId, boolean isLandingEvent) {

    }

    @Override
    public void trackBranchDetails(String city, String state, String name, boolean isLandingEvent) {

    }
}
