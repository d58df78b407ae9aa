package com.dorrifen.banking.commons.http;

import com.dorrifen.banking.commons.cookies.Cookie;
import com.dorrifen.banking.commons.cookies.DefaultCookie;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * {@link Cookie} over a {@link java.net.HttpCookie}; changes go to the wrapped cookie. An expiry
 * set here is kept as text in {@link Cookie#DATE_FORMAT} and given to the wrapped cookie as its
 * max age.
 */
public class JavaHttpCookie implements Cookie {

    private HttpCookie httpCookie;
    private String expires;

    public JavaHttpCookie(final HttpCookie httpCookie) {
        this.httpCookie = httpCookie;
    }

    /**
     * Wraps each cookie of the list, in its order.
     */
    public static Collection<Cookie> asJavaHttpCookie(final List<HttpCookie> httpCookies) {
        final Collection<Cookie> cookies = new ArrayList<Cookie>(httpCookies.size());
        for (final HttpCookie httpCookie : httpCookies) {
            cookies.add(new JavaHttpCookie(httpCookie));
        }
        return cookies;
    }

    /**
     * An HttpCookie cannot be renamed, so the wrapped cookie is replaced by a copy under the new
     * name.
     */
    @Override
    public void setName(final String name) {
        final HttpCookie renamed = new HttpCookie(name, httpCookie.getValue());
        renamed.setDomain(httpCookie.getDomain());
        renamed.setPath(httpCookie.getPath());
        renamed.setMaxAge(httpCookie.getMaxAge());
        renamed.setSecure(httpCookie.getSecure());
        renamed.setHttpOnly(httpCookie.isHttpOnly());
        renamed.setVersion(httpCookie.getVersion());
        httpCookie = renamed;
    }

    @Override
    public void setValue(final String newValue) {
        httpCookie.setValue(newValue);
    }

    @Override
    public void setDomain(final String domain) {
        httpCookie.setDomain(domain);
    }

    @Override
    public void setPath(final String path) {
        httpCookie.setPath(path);
    }

    /**
     * Null makes it a session cookie; a date past now makes it expired; text that is not in
     * {@link Cookie#DATE_FORMAT} is kept but leaves the max age as it was.
     */
    @Override
    public void setExpires(final String expires) {
        this.expires = expires;
        if (expires == null) {
            httpCookie.setMaxAge(-1);
        } else {
            final Calendar expiresDateTime = getExpiresDateTime();
            if (expiresDateTime != null) {
                final long seconds = (expiresDateTime.getTimeInMillis() - System.currentTimeMillis()) / 1000;
                httpCookie.setMaxAge(Math.max(seconds, 0));
            }
        }
    }

    @Override
    public void setExpiresDateTime(final Calendar expires) {
        setExpires(DefaultCookie.formatExpires(expires));
    }

    @Override
    public void setSecure(final boolean isSecure) {
        httpCookie.setSecure(isSecure);
    }

    @Override
    public void setHttpOnly(final boolean isHttpOnly) {
        httpCookie.setHttpOnly(isHttpOnly);
    }

    @Override
    public String getName() {
        return httpCookie.getName();
    }

    @Override
    public String getValue() {
        return httpCookie.getValue();
    }

    @Override
    public String getDomain() {
        return httpCookie.getDomain();
    }

    @Override
    public String getPath() {
        return httpCookie.getPath();
    }

    /**
     * The expiry set through this wrapper, null if none was set.
     */
    @Override
    public String getExpires() {
        return expires;
    }

    @Override
    public Calendar getExpiresDateTime() {
        return DefaultCookie.parseExpires(expires);
    }

    @Override
    public boolean isSecure() {
        return httpCookie.getSecure();
    }

    @Override
    public boolean isHttpOnly() {
        return httpCookie.isHttpOnly();
    }

    /**
     * "name=value", as sent in a Cookie request header.
     */
    @Override
    public String toRequestString() {
        return getName() + VALUE_SEPARATOR + getValue();
    }

    /**
     * The cookie as a Set-Cookie header value. Without an expiry set here, a max age of the
     * wrapped cookie is given as Max-Age.
     */
    @Override
    public String toResponseString() {
        final String lifetime;
        if (expires != null) {
            lifetime = "Expires=" + expires;
        } else if (httpCookie.getMaxAge() >= 0) {
            lifetime = "Max-Age=" + httpCookie.getMaxAge();
        } else {
            lifetime = null;
        }
        return DefaultCookie.toResponseString(this, lifetime);
    }

    @Override
    public String toString() {
        return toRequestString();
    }

}
