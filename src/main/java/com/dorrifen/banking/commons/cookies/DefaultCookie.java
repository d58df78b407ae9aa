package com.dorrifen.banking.commons.cookies;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Plain {@link Cookie} holding its attributes as given. The expiry is kept as text in
 * {@link Cookie#DATE_FORMAT}.
 */
public class DefaultCookie implements Cookie {

    private String name;
    private String value;
    private String domain;
    private String path;
    private String expires;
    private boolean secure;
    private boolean httpOnly;

    public DefaultCookie(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public DefaultCookie(final String name, final String value, final String domain) {
        this(name, value);
        this.domain = domain;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public void setValue(final String newValue) {
        this.value = newValue;
    }

    @Override
    public void setDomain(final String domain) {
        this.domain = domain;
    }

    @Override
    public void setPath(final String path) {
        this.path = path;
    }

    @Override
    public void setExpires(final String expires) {
        this.expires = expires;
    }

    /**
     * Formats the time in GMT; null clears the expiry. The caller's Calendar is not changed.
     */
    @Override
    public void setExpiresDateTime(final Calendar expires) {
        this.expires = formatExpires(expires);
    }

    /**
     * The time as expiry text in {@link Cookie#DATE_FORMAT}, in GMT; null for null. The Calendar is not changed.
     */
    public static String formatExpires(final Calendar expires) {
        if (expires == null) {
            return null;
        }
        final SimpleDateFormat dateFormat = new SimpleDateFormat(Cookie.DATE_FORMAT, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(expires.getTime());
    }

    @Override
    public void setSecure(final boolean isSecure) {
        this.secure = isSecure;
    }

    @Override
    public void setHttpOnly(final boolean isHttpOnly) {
        this.httpOnly = isHttpOnly;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getExpires() {
        return expires;
    }

    /**
     * Null when no expiry is set or the text is not in {@link Cookie#DATE_FORMAT}.
     */
    @Override
    public Calendar getExpiresDateTime() {
        return parseExpires(expires);
    }

    /**
     * The expiry text read in {@link Cookie#DATE_FORMAT} as a GMT Calendar; null when the text is null or not in
     * that format.
     */
    public static Calendar parseExpires(final String expires) {
        Calendar calendar = null;
        if (expires != null) {
            try {
                final SimpleDateFormat dateFormat = new SimpleDateFormat(Cookie.DATE_FORMAT, Locale.US);
                final Calendar parsed = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                parsed.setTime(dateFormat.parse(expires));
                calendar = parsed;
            } catch (ParseException ex) {
                calendar = null;
            }
        }
        return calendar;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    @Override
    public boolean isHttpOnly() {
        return httpOnly;
    }

    /**
     * "name=value", as sent in a Cookie request header.
     */
    @Override
    public String toRequestString() {
        return name + VALUE_SEPARATOR + value;
    }

    /**
     * The cookie as a Set-Cookie header value: name=value followed by the attributes that are
     * set, e.g. "a=1; Domain=.bank.example; Path=/; Secure".
     */
    @Override
    public String toResponseString() {
        return toResponseString(this, expires == null ? null : "Expires=" + expires);
    }

    /**
     * The cookie as a Set-Cookie header value: its request string, then Domain and Path when set, the lifetime
     * attribute ("Expires=..." or "Max-Age=...", none when null), Secure and HttpOnly when set.
     */
    public static String toResponseString(final Cookie cookie, final String lifetime) {
        final StringBuilder builder = new StringBuilder(cookie.toRequestString());
        if (cookie.getDomain() != null) {
            builder.append(PROPERTY_SEPARATOR).append(" Domain=").append(cookie.getDomain());
        }
        if (cookie.getPath() != null) {
            builder.append(PROPERTY_SEPARATOR).append(" Path=").append(cookie.getPath());
        }
        if (lifetime != null) {
            builder.append(PROPERTY_SEPARATOR).append(' ').append(lifetime);
        }
        if (cookie.isSecure()) {
            builder.append(PROPERTY_SEPARATOR).append(" Secure");
        }
        if (cookie.isHttpOnly()) {
            builder.append(PROPERTY_SEPARATOR).append(" HttpOnly");
        }
        return builder.toString();
    }

    /**
     * Same as {@link #toRequestString()}, so a {@link CookieMap} prints as a Cookie header.
     */
    @Override
    public String toString() {
        return toRequestString();
    }

}
