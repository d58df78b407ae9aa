package com.dorrifen.banking.commons.observer;

/**
 * Event subscriber interface. 
 *
 * @param <T> the event type
 */
public interface Subscriber<T> {

    /**
     * Called with each delivered event. The type of T is not checked when a raw Subscriber is
     * registered.
     */
    void onEvent(T event);
    
}
