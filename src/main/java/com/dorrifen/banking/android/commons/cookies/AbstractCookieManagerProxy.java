/*
 * Adapts a subclass's string-based cookie store, reached through the getCookie, setCookie and
 * removeAllCookie hooks, to java.net.CookieManager's put/get header exchange and to the app's
 * Cookie objects. Response cookie headers enter the store through setCookie. get builds one Cookie
 * request header from getCookie. clear wipes the store. When not removing everything, it first
 * saves a fixed set of named cookies and two values that CookieUtil extracts from the base URI's
 * cookie string, then writes them back.
 */
package com.dorrifen.banking.android.commons.cookies;

import com.dorrifen.banking.commons.cookies.Cookie;
import com.dorrifen.banking.commons.cookies.CookieUtil;
import com.dorrifen.banking.commons.cookies.Cookies;
import com.dorrifen.banking.commons.util.StringUtil;
import com.dorrifen.banking.services.SecurityContext;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractCookieManagerProxy extends CookieManager implements CookieManagerProxy {

    /**
     * These cookies survive clear(false). They are looked up for the SecurityContext base URI.
     */
    private static final List<String> cookiesNamesToPersist = Arrays.asList("s_wbc-ti", "s_pers_bt", "s_pers_wp");

    private CookieUtil cookieUtil = new CookieUtil();

    public AbstractCookieManagerProxy() {
        this(null, CookiePolicy.ACCEPT_ALL);
    }

    public AbstractCookieManagerProxy(final CookieStore store, final CookiePolicy cookiePolicy) {
        super(null, cookiePolicy);
    }

    @Override
    public void clear(final boolean removeAll) {
        List<Cookie> cookiesToRestore = new ArrayList<Cookie>();

        String pmDataCookie = null;
        String pmData2Cookie = null;

        URI baseUri = SecurityContext.INSTANCE.getBaseUri();

        // Saved values must be read before removeAllCookie, which would otherwise erase them.
        if (!removeAll && (baseUri != null)) {
            cookiesToRestore = Cookies.getCookies(baseUri.toString(), cookiesNamesToPersist);
            String cookie = getCookie(baseUri.toString());
            pmDataCookie = cookieUtil.extractPMDataCookie(cookie);
            pmData2Cookie = cookieUtil.extractPMData2Cookie(cookie);
        }

        removeAllCookie();

        if (!removeAll && (baseUri != null)) {
            String formatedPMDataCookie = cookieUtil.formatPMDataCookie(pmDataCookie);
            // A null result from formatting means there is nothing to restore, so that cookie is
            // not set.
            if (formatedPMDataCookie != null) {
                setCookie(baseUri.toString(), formatedPMDataCookie);
            }
            String formatedPMData2Cookie = cookieUtil.formatPMData2Cookie(pmData2Cookie);
            if (formatedPMData2Cookie != null) {
                setCookie(baseUri.toString(), formatedPMData2Cookie);
            }
        }

        // The list is non-empty only when removeAll was false and baseUri was non-null, so baseUri
        // is never null inside this loop.
        for (Cookie cookie : cookiesToRestore) {
            this.setCookie(baseUri.toString(), getFormatedCookieValue(cookie));
        }
    }

    private String getFormatedCookieValue(final Cookie cookie) {
        // Writes only name=value, so restored cookies carry no domain, path or other attributes.
        return cookie.getName() + "=" + cookie.getValue();
    }

    @Override
    public void addCookie(final Cookie cookie) {
        // Passes the cookie's domain as the URI and its response-string form as the value.
        setCookie(cookie.getDomain(), cookie.toResponseString());
    }

    @Override
    public void addCookies(final Collection<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            addCookie(cookie);
        }
    }

    @Override
    public Collection<Cookie> getCookies(final String uri) {
        String cookieHeader = getCookie(uri);
        // Turns the store's single cookie string for the URI into Cookie objects.
        return cookieUtil.parseRequestHeader(cookieHeader);
    }


    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // Null arguments are ignored here, whereas get throws on them.
        if (  (uri == null) || (responseHeaders == null) ) return;

        String url = uri.toString();

        // Save cookies from url
        setCookies(url, responseHeaders, "Set-Cookie2");
        // Looks up the two exact header names first.
        setCookies(url, responseHeaders, "Set-Cookie");

        // This scan also matches names in any letter case, such as "set-cookie". It skips the null
        // key that HttpURLConnection uses for the status line.
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            String headerKey = entry.getKey();

            if (headerKey == null) continue;

            if (isCookieHeader(headerKey)) {
                for (String headerValue : entry.getValue()) {
                    setCookie(url, headerValue);
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        if (uri == null || requestHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }

        // Holds only a "Cookie" entry, and stays empty when the store has nothing for the URI.
        Map<String, List<String>> res = new HashMap<>();

        // Return stored cookies
        String cookie = getCookie(uri.toString());
        if (cookie != null) {
            res.put("Cookie", Arrays.asList(cookie));
        }

        return res;
    }

    private boolean isCookieHeader(String headerKey) {
        return StringUtil.equalsIgnoreCase(headerKey, "Set-Cookie2") || StringUtil.equalsIgnoreCase(headerKey, "Set-Cookie");
    }

    private void setCookies(String url, Map<String, List<String>> headers, String headerName) {
        List<String> cookieHeaders = headers.get(headerName);
        if (cookieHeaders != null) {
            for (String headerValue : cookieHeaders) {
                setCookie(url, headerValue);
            }
        }
    }

    protected abstract String getCookie(final String uri);

    protected abstract void setCookie(final String uri, final String value);

    protected abstract void removeAllCookie();

}
