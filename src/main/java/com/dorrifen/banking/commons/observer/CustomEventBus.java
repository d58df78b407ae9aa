/*
 * Static event bus that forwards registration, unregistration and posting, both plain and sticky,
 * to one PublisherProvider fetched lazily from CommonsRegistry and cached.
 */
package com.dorrifen.banking.commons.observer;

import com.dorrifen.banking.commons.CommonsRegistry;

public class CustomEventBus {

    private static PublisherProvider publisherProvider;
    
    /** Hide utility class constructor. */
    private CustomEventBus() {
        // constructor should not be visible
    }
    
    private static PublisherProvider getPublisherProvider() {
        if (null == publisherProvider) {
            // A new DefaultPublisherProvider is built and passed along with the interface on this
            // first lookup, whether or not the registry ends up returning it.
            publisherProvider = CommonsRegistry.INSTANCE.lookup(PublisherProvider.class, new DefaultPublisherProvider());
        }
        return publisherProvider;
    }
    
    public static void register(final Subscriber subscriber) {
        getPublisherProvider().register(subscriber);
    }
    
    public static void registerSticky(final Subscriber subscriber) {
        getPublisherProvider().registerSticky(subscriber);
    }
    
    public static void unregister(final Subscriber subscriber) {
        getPublisherProvider().unregister(subscriber);
    }
    
    public static void post(final Object event) {
        getPublisherProvider().post(event);
    }

    public static void postSticky(final Object event) {
        getPublisherProvider().postSticky(event);
    }
}
