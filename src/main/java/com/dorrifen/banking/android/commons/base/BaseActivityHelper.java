/*
 * Sends page-tracking requests to the TrackingProvider held by CommonsRegistry. Activities
 * implement OmnitureConfigurable to supply a tracking key, page name and name parameters;
 * trackPage reads them, lets an explicit override key win, and skips tracking when neither yields
 * a key. The String-based entry points bypass the interface and pass a key directly.
 */
package com.dorrifen.banking.android.commons.base;

import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.tracking.TrackingProvider;

import java.util.Map;

public class BaseActivityHelper {
    private static final String TAG = BaseActivityHelper.class.getSimpleName();

    public interface OmnitureConfigurable {
        public String getOmnitureTrackingKey();

        public String getOmniturePageName();

        public Map<String, String> getOmniturePageNameParams();
    }

    private BaseActivityHelper() {
    }

    public static <T extends OmnitureConfigurable> void trackPage(T activity) {
        trackPage(activity, null);
    }

    public static <T extends OmnitureConfigurable> void trackPage(T configurable, String trackingKeyOverrride) {
        if (configurable == null) {
            return;
        }

        String trackingKey;

        // Example: override "k" tracks under "k" with the configurable's page name and params;
        // with no override and a null key nothing is tracked.
        if (trackingKeyOverrride != null) {
            trackingKey = trackingKeyOverrride;
        } else {
            trackingKey = configurable.getOmnitureTrackingKey();
            if (trackingKey == null) {
                return;
            }
        }

        trackPageInternal(trackingKey, configurable.getOmniturePageName(), configurable.getOmniturePageNameParams());
    }

    /**
     * Track a page by its tracking key only.
     *
     * @param context the tracking key of the page; ignored if null.
     */
    public static void trackPageWithContext(String context) {
        if (context != null) {
            trackPageInternal(context, null);
        }
    }

    /**
     * The key goes to the provider without a null check, and no page name is sent.
     */
    public static void trackPage(String trackingKey, Map<String, String> pageNameParams) {
        trackPageInternal(trackingKey, null, pageNameParams);
    }

    private static void trackPageInternal(String trackingKey, String pageName) {
        trackPageInternal(trackingKey, pageName, null);
    }

    private static void trackPageInternal(String trackingKey, String pageName, Map<String, String> pageNameParams) {
        // The provider is looked up on every call; arguments go in the order key, params, name.
        TrackingProvider provider = CommonsRegistry.INSTANCE.lookup(TrackingProvider.class);
        provider.trackPage(trackingKey, pageNameParams, pageName);
    }
}
