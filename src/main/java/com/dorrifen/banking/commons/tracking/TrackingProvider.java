package com.dorrifen.banking.commons.tracking;

import java.util.Map;

/**
 * This is an interface, which should be implemented to interact with analytics providers.
 */
public interface TrackingProvider {

    /**
     * Hook to load the tracking events.
     */
    void loadTrackingEvents();

    /**
     * Hook to load the tracking configuration.
     */
    void loadTrackingConfiguration();

    /**
     * A tracking operation should be supported for tracking a page view using a tracking key and other information
     * that may be required to retrieve the page name.
     *
     * @param trackingKey    used to lookup the pageName
     * @param pageNameParams name params that can be used when making a call to retrieve the page name
     * @param pageName       page name
     */
    void trackPage(String trackingKey, Map<String, String> pageNameParams, String pageName);

    /**
     * Start tracking an activity.
     */
    void startActivity();

    /**
     * Stops tracking an activity.
     */
    void stopActivity();

    /**
     * Track a click to call event.
     *
     * @param description Event description
     * @param name        Name
     * @param number      contact number
     */
    void trackClickToCall(String description, String name, String number);

    /**
     * Tracks the login time.
     *
     * @param loginTime login time
     * @param loginType login type
     */
    void trackAppLoginTime(long loginTime, String loginType);

    /**
     * Tracks the login timeout.
     *
     * @param loginType login type
     */
    void trackAppLoginTimeout(String loginType);

    /**
     * Toggle tracking.
     *
     * @param isOnline whether online
     */
    void toogleTracking(final boolean isOnline);

    /**
     * method to track team details.
     *
     * @param city           city
     * @param state          state
     * @param name           name
     * @param isLandingEvent whether this is a landing event
     */
    void trackTeamDetails(String city, String state, String name, boolean isLandingEvent);

    /**
     * method to track ATM details.
     * @param city           city
     * @param state          state
     * @param name           name
     * @param atmId          ATM id
     * @param isLandingEvent whether this is a landing event
     */
    void trackATMDetails(String city, String state, String name, String atmId, boolean isLandingEvent);

    /**
     * method to track Branch details.
     * @param city           city
     * @param state          state
     * @param name           name
     * @param isLandingEvent whether this is a landing event
     */
    void trackBranchDetails(String city, String state, String name, boolean isLandingEvent);
}
