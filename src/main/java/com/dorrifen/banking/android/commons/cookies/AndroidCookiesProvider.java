/*
 * Delegates CookiesProvider cookie calls to one manager that is both a java.net.CookieManager and
 * a CookieManagerProxy, and handles WebView cookie persistence by API level. Below Lollipop,
 * initialiseSyncManager must run before startSync or stopSync, because those call
 * CookieSyncManager.getInstance. From Lollipop on, startSync flushes the WebView CookieManager and
 * the other two methods do nothing.
 */
package com.dorrifen.banking.android.commons.cookies;

import android.os.Build;
import android.webkit.CookieSyncManager;

import com.dorrifen.banking.android.commons.base.ApplicationBase;
import com.dorrifen.banking.commons.cookies.Cookie;
import com.dorrifen.banking.commons.cookies.CookiesProvider;

import java.net.CookieManager;
import java.util.Collection;

/**
 * The intersection bound lets the same object serve as the default manager and as the proxy.
 */
public class AndroidCookiesProvider<T extends CookieManager & CookieManagerProxy> implements CookiesProvider {

    private T manager;

    public AndroidCookiesProvider(final T manager) {
        this.manager = manager;
    }

    @Override
    public CookieManager getDefaultCookieManager() {
        return manager;
    }

    @Override
    public void clear(final boolean removeAll) {
        manager.clear(removeAll);
    }

    @Override
    public void addCookie(final Cookie cookie) {
        manager.addCookie(cookie);
    }

    @Override
    public void addCookies(final Collection<Cookie> cookies) {
        manager.addCookies(cookies);
    }

    @Override
    public Collection<Cookie> getCookies(final String uri) {
        return manager.getCookies(uri);
    }

    @Override
    public void startSync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // flush writes the WebView cookies to persistent storage.
            android.webkit.CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().startSync();
        }
    }

    @Override
    public void stopSync() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    public void initialiseSyncManager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(ApplicationBase.getApplication());
        }
    }


}
