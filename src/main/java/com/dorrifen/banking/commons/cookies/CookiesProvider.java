/*
 * Contract that Cookies delegates to for the cookie manager, storage, lookup by URI, clearing and
 * sync control.
 */
package com.dorrifen.banking.commons.cookies;

import java.net.CookieManager;
import java.util.Collection;

public interface CookiesProvider {

    CookieManager getDefaultCookieManager();

    void clear(boolean withSync);

    void addCookie(Cookie cookie);

    void addCookies(Collection<Cookie> cookies);

    Collection<Cookie> getCookies(String uri);

    void startSync();

    void stopSync();

    void initialiseSyncManager();

}
