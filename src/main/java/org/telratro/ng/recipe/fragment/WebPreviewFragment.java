/*
 * Hosts a WebView that loads a configured URL with GET or POST, and lets a pluggable
 * SpecialUrlHandler react to URLs that contain configured substrings. The URL, request method,
 * parameters, substrings and handler are set before createView runs. createView builds the view
 * once, wires WebViewManager callbacks to the progress bar and the four handle methods, then loads
 * the URL. Each handle method passes the first matching substring to the handler and returns its
 * answer, or false when nothing matches or no handler is set. onBack lets the hosting code step
 * back through the WebView history.
 */
package org.telratro.ng.recipe.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.lang.reflect.Constructor;
import java.net.URI;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.base.FragmentBase;
import org.telratro.ng.recipe.base.HttpBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.event.SpecialUrlHandler;
import org.telratro.ng.recipe.manager.WebViewManager;

/**
 * Fragment for WebView preview
 * 
 */
@SuppressLint("ValidFragment")
public class WebPreviewFragment extends FragmentBase {
    /**
     * Fragment id
     */
    public static final char WPF = '7';

    /**
     * Cached root view; createView inflates and loads only while this is null, so a recreated view
     * reuses the existing WebView without reloading.
     */
    private View frgmentContainer;
    private String url;
    /**
     * Substrings tested with contains against each URL; the first match in array order decides
     * which substring is passed to the handler.
     */
    private String[] specialUrls;
    private SpecialUrlHandler specialUrlHandler;
    private WebView mWebView;
    private ProgressBar progress;
    private String requestParams;
    /**
     * Only GET builds a query string; any other value, null included, makes setUrl post the
     * parameters as the request body.
     */
    private HttpBase.HttpTransport.METHOD requestMethod;

    public WebPreviewFragment() {
    }

    /**
     * The handler is given as a class name and created by reflection; a failure leaves it null,
     * which turns off all special URL handling.
     */
    public WebPreviewFragment(String url, String specialUrls, String specialUrlHandler) {
        this.url = url;
        setSpecialUrls(specialUrls);
        setSpecialUrlHandler(specialUrlHandler);
    }

    // enables remote WebView debugging outside production on API 19 and above
    private void enableWebContentDebugging() {
        if (!Environment.getInstance().isProduction()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            	WebView.setWebContentsDebuggingEnabled(true);
            }
		}
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (frgmentContainer == null) {
            frgmentContainer = inflater.inflate(R.layout.fragment_web_preview, container, false);

            mWebView = (WebView) frgmentContainer.findViewById(R.id.web_preview);
            progress = (ProgressBar) frgmentContainer.findViewById(R.id.web_preview_progress);
            
            enableWebContentDebugging();

            // The listener keeps the progress bar in step with loading: it is shown when a page
            // starts, updated with each progress value, and hidden on finish or error.
            WebViewManager.setupWebView(mWebView, getActivity(), new WebViewManager.DefaultWebViewEventListener() {
                @Override
                public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    progress.setVisibility(View.GONE);
                    return handleSpecialOnPageErrored(failingUrl);
                }

                @Override
                public boolean onPageStarted(WebView view, String url, Bitmap favicon) {
                    progress.setVisibility(View.VISIBLE);
                    return handleSpecialOnPageStarted(url);
                }

                @Override
                public boolean onPageFinished(WebView view, String url) {
                    progress.setVisibility(View.GONE);
                    return handleSpecialOnPageFinished(url);
                }

                @Override
                public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    if (Environment.getInstance().isTest()) {
                        handler.proceed();
                        return true;
                    }

                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return handleShouldOverrideUrlLoading(url);
                }

                @Override
                public boolean onProgressChanged(WebView view, int newProgress) {
                    progress.setProgress(newProgress);
                    return true;
                }
            }, null);

            // Loads the URL given before the view existed; a load through setUrl needs mWebView,
            // which exists only from this point on.
            setUrl(url, true);
        }

        return frgmentContainer;
    }

    /**
     * Returns the handler's decision for the first substring found in the URL. With no match, no
     * substrings or no handler, it returns false.
     */
    private boolean handleShouldOverrideUrlLoading(String url) {
        if (url != null && specialUrls != null && specialUrlHandler != null) {
            for (String s : specialUrls) {
                if (url.contains(s)) {
                    return specialUrlHandler.shouldOverrideUrl(url, s, mWebView);
                }
            }
        }
        return false;
    }

    /**
     * This and the two hooks below follow the same first-match rule as
     * handleShouldOverrideUrlLoading; they differ only in which handler method receives the URL,
     * the substring and the WebView.
     */
    private boolean handleSpecialOnPageStarted(String url) {
        if (url != null && specialUrls != null && specialUrlHandler != null) {
            for (String s : specialUrls) {
                if (url.contains(s)) {
                    return specialUrlHandler.preLoadHandle(url, s, mWebView);
                }
            }
        }

        return false;
    }

    private boolean handleSpecialOnPageFinished(String url) {
        if (url != null && specialUrls != null && specialUrlHandler != null) {
            for (String s : specialUrls) {
                if (url.contains(s)) {
                    return specialUrlHandler.postLoadHandle(url, s, mWebView);
                }
            }
        }

        return false;
    }

    private boolean handleSpecialOnPageErrored(String url) {
        if (url != null && specialUrls != null && specialUrlHandler != null) {
            for (String s : specialUrls) {
                if (url.contains(s)) {
                    return specialUrlHandler.errorHandle(url, s, mWebView);
                }
            }
        }

        return false;
    }

    /**
     * Returns true when the WebView had history and went back, so the caller need not handle the
     * back press. Returns false otherwise, including before the view exists.
     */
    public boolean onBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return false;
    }

    /**
     * Appends requestParams with "&" when the URL already has a query and with "?" otherwise. For
     * example, "host/p?a=1" with params "b=2" gives "host/p?a=1&b=2", and "host/p" gives
     * "host/p?b=2". With no params the URL is returned unchanged; with params but no URL the
     * result is null.
     */
    public String getFullUrl() {
        if (requestParams == null) {
            return url;
        } else if (url != null) {
            if (url.contains("?")) {
                return url + "&" + requestParams;
            } else {
                return url + "?" + requestParams;
            }
        }

        return null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        setUrl(url, false);
    }

    /**
     * The URL is always stored; loading also needs load to be true, a non-null URL and a created
     * WebView.
     */
    public void setUrl(String url, boolean load) {
        this.url = url;
        if (load && this.url != null) {
            if (requestMethod == HttpBase.HttpTransport.METHOD.GET) {
                mWebView.loadUrl(getFullUrl());
            } else {
                try {
                    URI uri = new URI(url);
                    URI uriWithoutQuery = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), null, null);
                    CookieSyncManager csm = CookieSyncManager.createInstance(mWebView.getContext());
                    CookieManager cookieManager = CookieManager.getInstance();

                    // Keeps only the scheme, user info, host and port, giving the origin on which
                    // the cookie is set.
                    URI uriWithoutSchemeAndPath = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), null, null, null);

                    // The version cookie is set only when a special URL handler exists, because
                    // the handler supplies its value.
                    if (specialUrlHandler != null) {
                        cookieManager.setCookie(uriWithoutSchemeAndPath.toString(), getAppVersionCookie() + "; secure");
                    }

                    // Flushes the cookie store before the post request is made.
                    csm.sync();
                    // post body is sent utf-8 encoded
                    mWebView.postUrl(uriWithoutQuery.toString(), requestParams.getBytes("utf-8"));
                } catch (Throwable e) {
                    // Any failure, such as a malformed URL, is logged and the page is not loaded.
                    Environment.logError(e);
                }
            }
        }
    }
    
    // app version cookie supplied by the special URL handler
    private String getAppVersionCookie() {
    	return specialUrlHandler.getAppVersionCookie(false);
    }

    public String[] getSpecialUrls() {
        return specialUrls;
    }

    public void setSpecialUrls(String[] specialUrls) {
        this.specialUrls = specialUrls;
    }

    /**
     * Splits on newlines, giving one substring per line. An empty line in the middle becomes an
     * empty substring, which contains treats as matching every URL.
     */
    public void setSpecialUrls(String specialUrls) {
        if (specialUrls != null) {
            this.specialUrls = specialUrls.split("\n");
        } else {
            this.specialUrls = null;
        }
    }

    public SpecialUrlHandler getSpecialUrlHandler() {
        return specialUrlHandler;
    }

    public void setSpecialUrlHandler(SpecialUrlHandler specialUrlHandler) {
        this.specialUrlHandler = specialUrlHandler;
    }

    @SuppressWarnings("unchecked")
    public void setSpecialUrlHandler(String specialUrlHandler) {
        try {
            Class<SpecialUrlHandler> handlerClass = (Class<SpecialUrlHandler>) Class.forName(specialUrlHandler);
            Constructor<SpecialUrlHandler> constructor = handlerClass.getDeclaredConstructor();
            if (constructor != null) {
                this.specialUrlHandler = constructor.newInstance();
            }
        } catch (Throwable e) {
            Environment.logWarning(Environment.APPLICATION_LOG_TAG, e);
            this.specialUrlHandler = null;
        }
    }

    public HttpBase.HttpTransport.METHOD getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(HttpBase.HttpTransport.METHOD requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(String requestParams) {
        this.requestParams = requestParams;
    }
}
