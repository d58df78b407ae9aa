/*
 * Produces Cookie instances: newInstance returns the CookieFactory registered in CommonsRegistry,
 * or a DefaultCookieFactory when none is registered.
 */
package com.dorrifen.banking.commons.cookies;

import com.dorrifen.banking.commons.CommonsRegistry;

public abstract class CookieFactory {

    /**
     * Nothing is cached, so each call checks the registry again and may create a new
     * DefaultCookieFactory.
     */
    public static final CookieFactory newInstance() {
        CookieFactory cookieFactory;
        if (CommonsRegistry.INSTANCE.isRegistered(CookieFactory.class)) {
            cookieFactory = CommonsRegistry.INSTANCE.lookup(CookieFactory.class);
        } else {
            cookieFactory = new DefaultCookieFactory();
        }
        return cookieFactory;
    }

    public abstract Cookie newCookie(String name, String value);

    public abstract Cookie newCookie(String name, String value, String defaultDomain);

}
