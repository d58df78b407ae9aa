/*
 * Cookie operations expressed in the app's Cookie type. The flag on clear selects full removal or
 * keeping selected cookies.
 */
package com.dorrifen.banking.android.commons.cookies;

import com.dorrifen.banking.commons.cookies.Cookie;

import java.util.Collection;

public interface CookieManagerProxy {

    void clear(final boolean removeAll);

    void addCookie(final Cookie cookie);

    void addCookies(final Collection<Cookie> cookies);

    Collection<Cookie> getCookies(final String uri);

}
