/*
 * Contract behind CustomEventBus: it registers subscribers plainly or sticky, unregisters them,
 * and posts events plainly or sticky.
 */
package com.dorrifen.banking.commons.observer;

public interface PublisherProvider {

    void register(Subscriber subscriber);
    
    void registerSticky(Subscriber subscriber);
    
    void unregister(Subscriber subscriber);
    
    void post(Object event);
    
    void postSticky(Object event);
    
}
