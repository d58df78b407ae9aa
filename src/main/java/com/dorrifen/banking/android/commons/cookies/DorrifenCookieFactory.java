/*
 * Creates DefaultCookie instances with path "/". The two-argument form fixes the domain to a
 * built-in bank domain, while the three-argument form passes the caller's domain to the
 * constructor.
 */
package com.dorrifen.banking.android.commons.cookies;

import com.dorrifen.banking.commons.cookies.Cookie;
import com.dorrifen.banking.commons.cookies.CookieFactory;
import com.dorrifen.banking.commons.cookies.DefaultCookie;

public class DorrifenCookieFactory extends CookieFactory {

    @Override
    public Cookie newCookie(String name, String value) {
        DefaultCookie cookie = new DefaultCookie(name, value);
        cookie.setDomain(".mybank.example");
        cookie.setPath("/");
        return cookie;
    }

    @Override
    public Cookie newCookie(String name, String value, String domain) {
        DefaultCookie cookie = new DefaultCookie(name, value, domain);
        cookie.setPath("/");
        return cookie;
    }
}
