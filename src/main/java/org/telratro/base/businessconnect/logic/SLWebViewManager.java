/*
 * Keeps one process-wide manager that owns a single WebView and preloads the configured
 * mobile-banking URL into it, so the view can be handed out later already loaded. getInstance
 * builds the manager on its first call and otherwise swaps in the newest context, which any later
 * WebView creation uses. preloadMobileBankingWebView creates the view if needed, starts the load
 * and installs a client whose onPageFinished sets the loaded and loading flags and notifies the
 * registered listener. releaseWebViews drops the view and the instance, so the next getInstance
 * starts over with reset flags and no listener.
 */
package org.telratro.base.businessconnect.logic;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrifen.banking.commons.config.Config;

import org.telratro.ng.recipe.environment.Environment;

/**
 * Class responsible for preloading the mobile banking web view
 *
 */
public class SLWebViewManager {

    private static final String TAG = SLWebViewManager.class.getSimpleName();

    public interface WebPreloadListener {
        void webLoaded();
    }

    /**
     * Becomes true only in onPageFinished, and is reset to false only when preload creates a new
     * view, so reloading an existing view leaves it true while isMobileBankingLoading is also
     * true.
     */
    private boolean isMobileBankingLoaded;
    private boolean isMobileBankingLoading = false;
    private static SLWebViewManager mInstance;
    private Context mContext;

    private WebPreloadListener mobileBankingListener;

    private WebView webMobileBanking;

    private SLWebViewManager(Context ctx) {
        mContext = ctx;
    }

    public static SLWebViewManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new SLWebViewManager(ctx);
        } else {
            // Replacing the context here means a WebView created later uses the most recently
            // passed context, not the first one.
            mInstance.mContext = ctx;
        }
        return mInstance;
    }

    public void preloadMobileBankingWebView() {
        if (webMobileBanking == null) {
            isMobileBankingLoaded = false;
            webMobileBanking = new WebView(mContext);

            WebSettings settings = webMobileBanking.getSettings();

            settings.setAppCacheEnabled(true);
        }

        // The URL is loaded on every call, even when the view already exists, so a second call
        // reloads the page. The loading flag is cleared when the page finishes.
        webMobileBanking.loadUrl(Config.get("kSLMobileBankingPreloadURL"));
        isMobileBankingLoading = true;

        // The client is replaced on each preload call. Returning false lets the WebView load the
        // new URL itself rather than handing it to the app.
        webMobileBanking.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Environment.logDebug(TAG, "");
                Environment.logDebug(TAG, "another url is about to load: " + url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Environment.logDebug(TAG, "");
                Environment.logDebug(TAG, "web view finished loading, url is: " + url);
                isMobileBankingLoaded = true;
                isMobileBankingLoading = false;
                // The listener is read when the page finishes, so one registered after preload
                // started is still notified.
                if (mobileBankingListener != null) {
                    mobileBankingListener.webLoaded();
                }
            }
        });
    }

    /**
     * Only one listener is held; a new call replaces the previous one, and null stops
     * notifications.
     */
    public void setMobileBankingLoadListener(WebPreloadListener listener) {
        this.mobileBankingListener = listener;
    }

    public boolean isMobileBankingLoaded() {
        return isMobileBankingLoaded;
    }

    public boolean isMobileBankingLoading() {
        return isMobileBankingLoading;
    }

    public WebView getMobileBankingWebView() {
        // A view created here gets none of the preload setup and leaves both flags unchanged, so
        // isMobileBankingLoaded stays false for it.
        if (webMobileBanking == null) {
            webMobileBanking = new WebView(mContext);
        }
        return webMobileBanking;
    }

    public static void releaseWebViews() {
        if (mInstance != null) {
            mInstance.webMobileBanking = null;
            mInstance = null;
        }
    }

}
