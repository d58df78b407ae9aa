/*
 * Keeps cookies by name in insertion order. Because it is a LinkedHashMap, a later cookie with the
 * same name replaces the earlier one but keeps the earlier one's position. Some methods store the
 * given Cookie objects as they are, while others create new cookies from a name and value through
 * CookieFactory.newInstance().
 */
package com.dorrifen.banking.commons.cookies;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class CookieMap extends LinkedHashMap<String, Cookie> {

    /**
     * Only the name and value carry over: a new cookie is created, so the argument's domain, path,
     * expiry and flags are lost.
     */
    public void put(final Cookie cookie) {
        this.put(cookie.getName(), cookie.getValue());
    }

    public void put(final String name, final String value) {
        this.put(name, CookieFactory.newInstance().newCookie(name, value));
    }

    /**
     * Both addAll overloads that take Cookie objects store those same instances; an empty input
     * adds nothing.
     */
    public void addAll(final Collection<Cookie> cookies) {
        for (final Cookie cookie : cookies) {
            this.put(cookie.getName(), cookie);
        }
    }

    public void addAll(final Cookie[] cookies) {
        for (final Cookie cookie : cookies) {
            this.put(cookie.getName(), cookie);
        }
    }

    public void addAll(final Map<String, String> cookies) {
        for (final Map.Entry<String, String> entry : cookies.entrySet()) {
            this.put(entry.getKey(), CookieFactory.newInstance().newCookie(entry.getKey(), entry.getValue()));
        }
    }

    public void remove(final Cookie cookie) {
        this.remove(cookie.getName());
    }

    public void removeAll(final Collection<Cookie> cookies) {
        for (final Cookie cookie : cookies) {
            this.remove(cookie.getName());
        }
    }

    public void removeAll(final Cookie[] cookies) {
        for (final Cookie cookie : cookies) {
            this.remove(cookie.getName());
        }
    }

    /**
     * For two cookies whose toString gives x and y, the builder holds x;y; and dropping the last
     * character yields x;y. An empty map gives an empty string.
     */
    @Override
    public String toString() {
        String string;
        if (this.isEmpty()) {
            string = "";
        } else {
            final StringBuilder builder = new StringBuilder();
            for (final Cookie cookie : this.values()) {
                builder.append(cookie.toString()).append(";");
            }
            builder.deleteCharAt(builder.length() - 1);
            string = builder.toString();
        }
        return string;
    }

}
