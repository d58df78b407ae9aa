/*
 * Backs AbstractCookieManagerProxy with the process-wide WebView CookieManager, so cookies stored
 * from HTTP responses are shared with the app's WebViews. Every constructor ends by fetching that
 * singleton and enabling cookie acceptance, and the three hooks forward straight to it.
 */
package com.dorrifen.banking.android.commons.cookies;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.CookiePolicy;
import java.net.CookieStore;

public class WebkitCookieManagerProxy extends AbstractCookieManagerProxy {

    private final static String TAG = WebkitCookieManagerProxy.class.getSimpleName();

    private CookieManager cookieManager;


    public WebkitCookieManagerProxy() {
        this(null, CookiePolicy.ACCEPT_ALL);
    }

    public WebkitCookieManagerProxy(@NonNull final Context context) {
        super(null, CookiePolicy.ACCEPT_ALL);
        // Below Lollipop this also creates the CookieSyncManager. A null context skips that step.
        if (context != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }
        }
        setCookieManager();
    }

    public WebkitCookieManagerProxy(final CookieStore store, final CookiePolicy cookiePolicy) {
        super(null, cookiePolicy);
        setCookieManager();
    }

    @Override
    protected void setCookie(final String uri, final String value) {
        cookieManager.setCookie(uri, value);
    }

    @Override
    protected void removeAllCookie() {
        cookieManager.removeAllCookie();
    }

    @Override
    protected String getCookie(final String uri) {
        return cookieManager.getCookie(uri);
    }

    private void setCookieManager() {
        // getInstance returns the shared manager, so removeAllCookie also clears cookies seen by
        // every WebView in the app.
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }
}
