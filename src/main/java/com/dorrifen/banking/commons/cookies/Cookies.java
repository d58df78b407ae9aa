/*
 * Static facade that forwards storage, clearing and sync calls to a CookiesProvider looked up in
 * CommonsRegistry on first use and cached in a static field. Lookups by name work on the
 * collection the provider returns for a URI, match names exactly and take the first hit.
 * formatRequestHeader builds the header string itself and may recode request verification token
 * values through a registered Base64Wrapper, which changes the cookies passed in.
 */
package com.dorrifen.banking.commons.cookies;

import com.dorrifen.banking.commons.CommonsRegistry;

import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Cookies {

    /**
     * Name of the request verification token; formatRequestHeader matches cookie names that start
     * with this same literal.
     */
    public static final String PARAM_REQUESTVALIDATOR = "__RequestVerificationToken";

    private static CookiesProvider provider;
    /**
     * CookieManager cached from the first getDefaultCookieManager call; later calls return it
     * without asking the provider again.
     */
    private static CookieManager manager;

    private Cookies() {
    }

    private static CookiesProvider getProvider() {
        if (Cookies.provider == null) {
            provider = CommonsRegistry.INSTANCE.lookup(CookiesProvider.class);
        }
        return provider;
    }

    public static CookieManager getDefaultCookieManager() {
        if (Cookies.manager == null) {
            Cookies.manager = Cookies.getProvider().getDefaultCookieManager();
        }
        return Cookies.manager;
    }

    public static void clear(final boolean withSync) {
        Cookies.getProvider().clear(withSync);
    }

    public static void addCookie(final Cookie cookie) {
        Cookies.getProvider().addCookie(cookie);
    }

    public static void addCookies(final Collection<Cookie> cookies) {
        Cookies.getProvider().addCookies(cookies);
    }

    public static Collection<Cookie> getCookies(final String uri) {
        return Cookies.getProvider().getCookies(uri);
    }
    
    /**
     * Returns the first cookie for the URI whose name matches exactly, case-sensitively, or null
     * when none does.
     */
    public static Cookie getCookie(final String uri, final String name) {
    	final Collection<Cookie> cookies = getCookies(uri);
    	return getCookieByName(cookies, name);
    }

    /**
     * name must not be null, since equals is called on it.
     */
    private static Cookie getCookieByName(final Collection<Cookie> cookies, final String name) {
    	for (final Cookie cookie : cookies) {
    		if (name.equals(cookie.getName())) {
    			return cookie;
    		}
    	}
    	return null;
    }

    /**
     * The result follows the order of names, not the provider's order. Names without a match are
     * skipped, and a name listed twice adds its cookie twice.
     */
    public static List<Cookie> getCookies(final String uri, final List<String> names) {
    	final Collection<Cookie> cookies = getCookies(uri);
    	final List<Cookie> cookiesOfInterest = new ArrayList<Cookie>(names.size());
    	for (final String name : names) {
    		final Cookie cookie = getCookieByName(cookies, name);
    		if (cookie != null) {
    			cookiesOfInterest.add(cookie);
            }
        }
    	return cookiesOfInterest;
    }
    
    /**
     * Formats a <code>Collection</code> of <code>Cookie</code> to the format required for a request header,
     * i.e. a String composed of name=value elements separated by semicolons.
     */
    public static String formatRequestHeader(final Collection<Cookie> cookies) {
        // Each cookie is prefixed with ';' and the first character is removed afterwards, so
        // request strings x and y give x;y with no leading separator and no spaces. Null or empty
        // input yields an empty string.
        String header;
        if (cookies == null || cookies.isEmpty()) {
            header = "";
        } else {
            final StringBuffer headerBuffer = new StringBuffer();
            for (final Cookie cookie : cookies) {
                // The name is trimmed and matched by prefix, so a name such as
                // __RequestVerificationToken_abc also triggers recoding.
                if (cookie.getName().trim().startsWith("__RequestVerificationToken")) {
                    // Recode the request verification token value through the registered Base64Wrapper, if any
                    final Base64Wrapper base64Wrapper = CommonsRegistry.INSTANCE.lookup(Base64Wrapper.class);
                    if (base64Wrapper != null) {
                        final String recodedValue = base64Wrapper.recodeCookieValue(cookie.getValue());
                        // Save recoded value if not null
                        if (recodedValue != null) {
                            // setValue changes the caller's cookie, so formatting the same
                            // collection twice recodes its value twice.
                            cookie.setValue(recodedValue);
                        }
                    }
                }
                headerBuffer.append(';').append(cookie.toRequestString());
            }
            header = headerBuffer.deleteCharAt(0).toString();
        }
        return header;
    }

    /**
     * Not implemented; always returns null.
     */
    public static Collection<Cookie> parseRequestHeader(final String cookie) {
        return null;
    }

    /**
     * Not implemented; always returns null.
     */
    public static String formatResponseHeader(final Collection<Cookie> cookies) {
        return null;
    }

    /**
     * Not implemented; always returns null.
     */
    public static Collection<Cookie> parseResponseHeader(final String cookie) {
        return null;
    }

    /**
     * The sync methods only delegate; DefaultCookiesProvider implements them as empty methods.
     */
    public static void startSync() {
        getProvider().startSync();
    }

    public static void stopSync() {
        getProvider().stopSync();
    }

    public static void initialiseSyncManager() {
        getProvider().initialiseSyncManager();
    }

}
