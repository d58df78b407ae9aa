/*
 * Factory that CookieFactory.newInstance falls back to when none is registered; each call returns
 * a new DefaultCookie built from the given arguments.
 */
package com.dorrifen.banking.commons.cookies;

public class DefaultCookieFactory extends CookieFactory {

    @Override
    public Cookie newCookie(final String name, final String value) {
        return new DefaultCookie(name, value);
    }

    @Override
    public Cookie newCookie(final String name, final String value, final String defaultDomain) {
        return new DefaultCookie(name, value, defaultDomain);
    }

}
