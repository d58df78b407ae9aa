/*
 * Describes a cookie with name, value, domain, path, expiry and Secure and HttpOnly flags, plus
 * its request and response string forms. The nested Builder collects these attributes. Its build
 * method creates the cookie through CookieFactory.newInstance() and then applies each attribute
 * with a setter, so the concrete cookie type depends on the factory registered at build time.
 * Expiry can be given as a ready string or as a Calendar, which the builder turns into a string in
 * DATE_FORMAT.
 */
package com.dorrifen.banking.commons.cookies;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public interface Cookie {

    /**
     * Separators between a cookie name and its value and between cookie attributes.
     */
    char VALUE_SEPARATOR = '=';
    char PROPERTY_SEPARATOR = ';';
    /**
     * The pattern gives day name, dd-MMM-yyyy, 24-hour time and zone. Builder.expires(Calendar)
     * formats it in GMT, and day and month names are in English.
     */
    String DATE_FORMAT = "E, dd-MMM-yyyy HH:mm:ss z";

    void setName(String name);

    void setValue(String newValue);

    void setDomain(String domain);

    void setPath(String path);

    void setExpires(String expires);

    void setExpiresDateTime(Calendar expires);

    void setSecure(boolean isSecure);

    void setHttpOnly(boolean isHttpOnly);

    String getName();

    String getValue();

    String getDomain();

    String getPath();

    String getExpires();

    Calendar getExpiresDateTime();

    boolean isSecure();

    boolean isHttpOnly();

    String toRequestString();

    String toResponseString();

    /**
     * Fields that are never set stay null or false and are passed to the cookie's setters as they
     * are.
     */
    class Builder {

        private String name;
        private String value;
        private String domain;
        private String path;
        private String expires;
        private boolean secure;
        private boolean httpOnly;

        public Builder(final String name, final String value) {
            this.name = name;
            this.value = value;
        }

        /**
         * The domain is kept like any other attribute and applied through setDomain in build; it
         * is not passed to the three-argument factory method.
         */
        public Builder(final String name, final String value, final String domain) {
            this.name = name;
            this.value = value;
            this.domain = domain;
        }

        public Builder domain(final String domain) {
            this.domain = domain;
            return this;
        }

        public Builder path(final String path) {
            this.path = path;
            return this;
        }

        public Builder expires(final String expires) {
            this.expires = expires;
            return this;
        }

        /**
         * As a side effect, the caller's Calendar is switched to GMT. For a calendar at 14:00 in a
         * +02:00 zone, the same instant formats as 12:00:00 GMT. A null argument leaves any
         * earlier expires value in place.
         */
        public Builder expires(final Calendar expires) {
            if (expires != null) {
                expires.setTimeZone(TimeZone.getTimeZone("GMT"));
                SimpleDateFormat dateFormat = new SimpleDateFormat(Cookie.DATE_FORMAT, Locale.US);
                dateFormat.setCalendar(expires);
                this.expires = dateFormat.format(expires.getTime());
            }
            return this;
        }

        public Builder secure(final boolean isSecure) {
            this.secure = isSecure;
            return this;
        }

        public Builder httpOnly(final boolean isHttpOnly) {
            this.httpOnly = isHttpOnly;
            return this;
        }

        /**
         * A factory is obtained afresh on each build. The expiry is applied as a string through
         * setExpires; setExpiresDateTime is not called here.
         */
        public Cookie build() {
            final Cookie cookie = CookieFactory.newInstance().newCookie(this.name, this.value);
            cookie.setDomain(this.domain);
            cookie.setPath(this.path);
            cookie.setExpires(this.expires);
            cookie.setSecure(this.secure);
            cookie.setHttpOnly(this.httpOnly);
            return cookie;
        }
    }
}
