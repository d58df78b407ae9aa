/*
 * Gathers the cookies named in an operation's JSON into one CookieMap. The PLAB key is bound to
 * setPlab, and getCookies returns the map's values.
 */
package com.dorrifen.banking.authentication.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dorrifen.banking.commons.cookies.Cookie;
import com.dorrifen.banking.commons.cookies.CookieMap;

import java.util.Collection;

public class GatekeeperCookies {
    private CookieMap cookies = new CookieMap();

    private void setChecker(Checker checker) {
        cookies.put(checker);
    }

    @JsonProperty("PLAB")
    public void setPlab(PLAB plab) {
        cookies.put(plab);
    }

    public Collection<Cookie> getCookies() {
        return cookies.values();
    }
}
