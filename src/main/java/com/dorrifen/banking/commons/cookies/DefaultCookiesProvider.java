/*
 * CookiesProvider backed by a java.net CookieManager. Cookies are stored under one fixed URI, and
 * only their name and value are copied into HttpCookie objects. Reads turn every stored HttpCookie
 * back into a DefaultCookie, again with name and value only. The sync methods do nothing.
 */
package com.dorrifen.banking.commons.cookies;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

public class DefaultCookiesProvider implements CookiesProvider {

    /**
     * A null store makes CookieManager use its default in-memory store; ACCEPT_ALL accepts cookies
     * from any server.
     */
    private CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    @Override
    public CookieManager getDefaultCookieManager() {
        return this.manager;
    }

    @Override
    public void clear(final boolean withSync) {
        if (this.manager != null) {
            this.manager.getCookieStore().removeAll();
        }
    }
    
    @Override
    public void addCookie(final Cookie cookie) {
        if (this.manager != null) {
            this.manager.getCookieStore().add(URI.create(".bank.example"), new HttpCookie(cookie.getName(), cookie.getValue()));
        }
    }

    @Override
    public void addCookies(final Collection<Cookie> cookies) {
        if (this.manager != null) {
            for (final Cookie cookie : cookies) {
                this.manager.getCookieStore().add(URI.create(".bank.example"), new HttpCookie(cookie.getName(), cookie.getValue()));
            }
        }
    }

    @Override
    public Collection<Cookie> getCookies(final String uri) {
        Collection<Cookie> wbcCookies;
        if (this.manager != null) {
            final CookieStore store = this.manager.getCookieStore();
            final Collection<HttpCookie> httpCookies = store.getCookies();
            wbcCookies = formatHttpCookietoWbc(httpCookies);
        } else {
            wbcCookies = new ArrayList<Cookie>();
        }
        return wbcCookies;
    }

    private Collection<Cookie> formatHttpCookietoWbc(final Collection<HttpCookie> httpCookies) {
        final Collection<Cookie> wbcCookies = new ArrayList<Cookie>();
        for (final HttpCookie httpCookie : httpCookies) {
            final Cookie wbcCookie = new DefaultCookie(httpCookie.getName(), httpCookie.getValue());
            wbcCookies.add(wbcCookie);
        }
        return wbcCookies;
    }

    @Override
    public void startSync() {

    }

    @Override
    public void stopSync() {

    }

    @Override
    public void initialiseSyncManager() {

    }

}
