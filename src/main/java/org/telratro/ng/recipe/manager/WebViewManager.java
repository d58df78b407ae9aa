/*
 * Sets up an Android WebView by turning on scripting, storage, caching and zoom, exposing
 * caller-supplied Java objects to page JavaScript, and installing a WebViewClient and a
 * WebChromeClient. Most callbacks of those two clients are routed to one WebViewEventListener. The
 * listener's boolean result decides whether the framework's default handling still runs.
 * DefaultWebViewEventListener is a base that callers can subclass so they only override the events
 * they care about. setupWebView is the single entry point, and both clients close over the
 * listener passed to it.
 */
package org.telratro.ng.recipe.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public class WebViewManager {

	public static final char WV = 0xe6;

	/**
	 * Event hooks routed from the WebView clients built in setupWebView. For the methods that
	 * setupWebView forwards, returning true means the listener has handled the event, so the
	 * wrapper skips or replaces the default WebView behaviour. Returning false lets the default
	 * run.
	 */
	public interface WebViewEventListener {
		boolean onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater);

		boolean onFormResubmission(WebView view, Message dontResend, Message resend);

		boolean onLoadResource(WebView webview, String url);

		boolean onPageFinished(WebView webview, String url);

		boolean onPageStarted(WebView view, String url, Bitmap favicon);

		boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl);

		boolean onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler handler, String host, String realm);

		boolean onReceivedLoginRequest(WebView view, String realm, String account, String args);

		boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

		/**
		 * When this returns true, the wrapping WebViewClient returns true at once and never asks
		 * its superclass.
		 */
		boolean shouldOverrideUrlLoading(WebView view, String url);

		boolean onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg);

		boolean onUnhandledKeyEvent(WebView view, KeyEvent event);

		boolean onJsAlert(WebView view, String url, String message, JsResult result);

		/**
		 * Legacy console form; the wrapping WebChromeClient calls it after the default handler and
		 * ignores its result.
		 */
		boolean onConsoleMessage(String message, int lineNumber, String sourceID);

		boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result);

		boolean onJsConfirm(WebView view, String url, String message, JsResult result);

		boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

		boolean onJsTimeout();

		boolean onProgressChanged(WebView view, int newProgress);

		boolean onReceivedIcon(WebView view, Bitmap icon);

		boolean onReceivedTitle(WebView view, String title);

		boolean onReceivedTouchIconUrl(WebView view, String url, boolean precomposed);

		boolean onRequestFocus(WebView view);

		boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

		boolean onHideCustomView();

		boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

		boolean doUpdateVisitedHistory(WebView view, String url, boolean isReload);

		boolean onScaleChanged(WebView view, float oldScale, float newScale);

		boolean shouldOverrideKeyEvent(WebView view, KeyEvent event);

		boolean onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

		boolean onGeolocationPermissionsHidePrompt();

		boolean onCloseWindow(WebView view);

		/**
		 * Called before the default console handler; the wrapper ignores the result and returns
		 * the superclass value instead.
		 */
		boolean onConsoleMessage(ConsoleMessage message);
	}

	/**
	 * No-op listener for subclassing: each method reports the event as unhandled, so the WebView
	 * default applies unless a subclass overrides it.
	 */
	public static class DefaultWebViewEventListener implements WebViewEventListener {
		public boolean onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			return false;
		}

		public boolean onFormResubmission(WebView view, Message dontResend, Message resend) {
			return false;
		}

		public boolean onLoadResource(WebView webview, String url) {
			return false;
		}

		public boolean onPageFinished(WebView webview, String url) {
			return false;
		}

		public boolean onPageStarted(WebView view, String url, Bitmap favicon) {
			return false;
		}

		public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			return false;
		}

		public boolean onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler handler, String host, String realm) {
			return false;
		}

		public boolean onReceivedLoginRequest(WebView view, String realm, String account, String args) {
			return false;
		}

		public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			return false;
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		/**
		 * The only method in this class that returns true, so the default reports redirect events
		 * as handled.
		 */
		public boolean onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
			return true;
		}

		public boolean onUnhandledKeyEvent(WebView view, KeyEvent event) {
			return false;
		}

		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return false;
		}

		public boolean onConsoleMessage(String message, int lineNumber, String sourceID) {
			return false;
		}

		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			return false;
		}

		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return false;
		}

		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return false;
		}

		public boolean onJsTimeout() {
			return false;
		}

		public boolean onProgressChanged(WebView view, int newProgress) {
			return false;
		}

		public boolean onReceivedIcon(WebView view, Bitmap icon) {
			return false;
		}

		public boolean onReceivedTitle(WebView view, String title) {
			return false;
		}

		public boolean onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			return false;
		}

		public boolean onRequestFocus(WebView view) {
			return false;
		}

		public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			return false;
		}

		public boolean onHideCustomView() {
			return false;
		}

		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			return false;
		}

		public boolean doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			return false;
		}

		public boolean onScaleChanged(WebView view, float oldScale, float newScale) {
			return false;
		}

		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return false;
		}

		public boolean onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			return false;
		}

		public boolean onGeolocationPermissionsHidePrompt() {
			return false;
		}

		@Override
		public boolean onCloseWindow(WebView view) {
			return false;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage message) {
			return false;
		}
	}
	
	/**
	 * Applies the settings and installs both clients on webView; context must be non-null because
	 * its cache directory is read. webEventListener and jsAPIConfigs may be null. The listener is
	 * captured by the anonymous clients below, so it stays in use for the life of the WebView.
	 */
	public static void setupWebView(WebView webView, Context context, final WebViewEventListener webEventListener, Map<String, Object> jsAPIConfigs) {
		WebSettings ws = webView.getSettings();
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setLightTouchEnabled(true);
		ws.setDomStorageEnabled(true);

		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB application-cache limit.
		ws.setAppCacheMaxSize(1024 * 1024 * 8);
		// The app's private cache directory serves as the application-cache store; the path is set
		// before the cache is enabled.
		String appCachePath = context.getCacheDir().getAbsolutePath();
		ws.setAppCachePath(appCachePath);
		ws.setAppCacheEnabled(true);
		
		ws.setAllowFileAccess(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setJavaScriptEnabled(true);
		ws.setGeolocationEnabled(true);

		// A scale of 0 leaves the starting zoom level to the WebView's own default.
		webView.setInitialScale(0);
		webView.setKeepScreenOn(true);

		// A null map simply exposes no objects; each entry makes its value reachable from page
		// JavaScript as a global named by its key.
		if(jsAPIConfigs!=null) {
			for(String key: jsAPIConfigs.keySet()) {
				// Objects added here take effect for pages loaded after this call, so callers
				// should load content only once setup is done.
				webView.addJavascriptInterface(jsAPIConfigs.get(key), key);
			}			
		}	
		
		// Each void override below runs the superclass default when there is no listener, or when
		// the listener returns false. Returning true suppresses the default.
		WebViewClient wvClient = new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Trace: with a null listener the right-hand test is true and super runs. With a
				// listener returning false, the left-hand test is true and super runs. With a
				// listener returning true, both tests fail and nothing else happens.
				if ((webEventListener != null && !webEventListener.onPageStarted(view, url, favicon))||webEventListener==null) {
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if ((webEventListener != null && !webEventListener.onPageFinished(view, url))||webEventListener==null) {
					super.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				if ((webEventListener != null && !webEventListener.onReceivedHttpAuthRequest(view, handler, host, realm))||webEventListener==null) {
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				if ((webEventListener != null && !webEventListener.doUpdateVisitedHistory(view, url, isReload))||webEventListener==null) {
					super.doUpdateVisitedHistory(view, url, isReload);
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				if ((webEventListener != null && !webEventListener.onLoadResource(view, url))||webEventListener==null) {
					super.onLoadResource(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if ((webEventListener != null && !webEventListener.onReceivedError(view, errorCode, description, failingUrl))||webEventListener==null) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// A listener that returns true here skips the default SSL handling, so it becomes
				// responsible for calling proceed or cancel on the handler itself.
				if ((webEventListener != null && !webEventListener.onReceivedSslError(view, handler, error))||webEventListener==null) {
					super.onReceivedSslError(view, handler, error);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// If the listener returns true, the load is reported as overridden and WebView
				// does not load the URL. Otherwise the superclass decides.
				return (webEventListener != null && webEventListener.shouldOverrideUrlLoading(view, url)) ? true : super.shouldOverrideUrlLoading(view, url);
			}
		};

		webView.setWebViewClient(wvClient);

		// Unlike the WebViewClient above, the void overrides here call the superclass only when a
		// listener exists and returns false. With a null listener those defaults do not run. The
		// boolean overrides fall back to super when the listener is null or returns false.
		WebChromeClient wcClient = new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Returning true tells WebView the dialog is handled, so whoever returned true
				// must settle the JsResult. Otherwise the page's script stays blocked waiting.
				return (webEventListener != null && webEventListener.onJsAlert(view, url, message, result)) ? true : super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				// The default runs first and the listener afterwards; the listener's return value
				// has no effect here.
				super.onConsoleMessage(message, lineNumber, sourceID);
				if(webEventListener != null){
					webEventListener.onConsoleMessage(message, lineNumber, sourceID);
				}
				
			}
			
			// The listener is notified, but the value returned to WebView always comes from the
			// superclass. The listener cannot mark the message as consumed.
			public boolean onConsoleMessage(ConsoleMessage message) {
				if (webEventListener != null) {
					webEventListener.onConsoleMessage(message);
				}
				return super.onConsoleMessage(message);
			};
			
			@Override
			public void onCloseWindow(WebView view) {
				// A listener returning true keeps the default close handling from running.
				if (webEventListener != null && !webEventListener.onCloseWindow(view)) {
					super.onCloseWindow(view);
				}
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// True from the listener is passed straight to WebView as the result. The listener
				// must then supply the new WebView through resultMsg.
				return (webEventListener != null && webEventListener.onCreateWindow(view, isDialog, isUserGesture, resultMsg)) ? true : super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
			}

			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// The quotaUpdater is passed to the listener as is; if the listener returns true,
				// updating the quota is its job.
				if (webEventListener != null && !webEventListener.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater)) {
					super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
				}
			}

			@Override
			public void onGeolocationPermissionsHidePrompt() {
				if (webEventListener != null && !webEventListener.onGeolocationPermissionsHidePrompt()) {
					super.onGeolocationPermissionsHidePrompt();
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// A listener returning true must answer the prompt through callback itself;
				// otherwise the superclass handles the request.
				if (webEventListener != null && !webEventListener.onGeolocationPermissionsShowPrompt(origin, callback)) {
					super.onGeolocationPermissionsShowPrompt(origin, callback);
				}
			}

			@Override
			public void onHideCustomView() {
				if (webEventListener != null && !webEventListener.onHideCustomView()) {
					super.onHideCustomView();
				}
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				return (webEventListener != null && webEventListener.onJsBeforeUnload(view, url, message, result)) ? true : super.onJsBeforeUnload(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				// Same pattern as onJsAlert: true from the listener means it must confirm or
				// cancel the JsResult.
				return (webEventListener != null && webEventListener.onJsConfirm(view, url, message, result)) ? true : super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				// A listener returning true must settle the JsPromptResult, possibly with
				// defaultValue or user input.
				return (webEventListener != null && webEventListener.onJsPrompt(view, url, message, defaultValue, result)) ? true : super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public boolean onJsTimeout() {
				// When the listener returns true the result is true; otherwise the superclass
				// supplies the result.
				return (webEventListener != null && webEventListener.onJsTimeout()) ? true : super.onJsTimeout();
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress is the load percentage reported by WebView; the default runs only
				// after a listener declines it.
				if (webEventListener != null && !webEventListener.onProgressChanged(view, newProgress)) {
					super.onProgressChanged(view, newProgress);
				}
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				if (webEventListener != null && !webEventListener.onReceivedIcon(view, icon)) {
					super.onReceivedIcon(view, icon);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (webEventListener != null && !webEventListener.onReceivedTitle(view, title)) {
					super.onReceivedTitle(view, title);
				}
			}

			@Override
			public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
				if (webEventListener != null && !webEventListener.onReceivedTouchIconUrl(view, url, precomposed)) {
					super.onReceivedTouchIconUrl(view, url, precomposed);
				}
			}

			@Override
			public void onRequestFocus(WebView view) {
				if (webEventListener != null && !webEventListener.onRequestFocus(view)) {
					super.onRequestFocus(view);
				}
			}

			@Override
			public void onShowCustomView(View view, final android.webkit.WebChromeClient.CustomViewCallback callback) {
				// A listener returning true takes charge of showing the view and later calling
				// callback when it is dismissed.
				if (webEventListener != null && !webEventListener.onShowCustomView(view, callback)) {
					super.onShowCustomView(view, callback);
				}
			}
		};

		// The chrome client is installed last; from here on, both clients route events to the
		// listener captured above.
		webView.setWebChromeClient(wcClient);		
	}
	
}
