package org.telratro.base.businessconnect.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.telratro.base.businessconnect.R;
import org.telratro.ng.recipe.base.FragmentBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.manager.WebViewManager;
import org.telratro.ng.recipe.util.AppInternalLinkage;

/**
 * Right panel of the product listing. It shows a product's detail page in a web view, and its
 * Apply Now button opens the product's apply page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProductsRightFragment extends FragmentBase
	implements View.OnClickListener {

	private static final String TAG = ProductsRightFragment.class.getSimpleName();

	/**
	 * Argument keys for the detail and apply URLs.
	 */
	public static final String ARG_PRODUCT_DETAIL_URL = "productDetailUrl";
	public static final String ARG_PRODUCT_APPLY_URL = "productApplyUrl";
	private WebView webView;
	private View waitLayer;
	private Button mBtnApplyNow;
	/**
	 * Stays false until the first onPageFinished. It decides whether link navigation stays in this
	 * web view or leaves it.
	 */
	private boolean isFirstPageLoaded;
	private String mUrlDetailPage;
	private String mUrlApplyPage;




	// ============================================== Life Cycle Methods Start.



	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Both URLs come from the fragment arguments. Either one may be null, and so may the whole
		// bundle.
		final Bundle bundle = getArguments();
		if (bundle != null) {
			Environment.logDebug(TAG, "Received urls send from savedInstanceState");
			mUrlDetailPage = bundle.getString(ARG_PRODUCT_DETAIL_URL);
			mUrlApplyPage = bundle.getString(ARG_PRODUCT_APPLY_URL);

		} else {
			Environment.logDebug(TAG, "savedInstanceState URLs parameters is null");
		}

		// Inflate the layout for this fragment.
		final View theView = inflater.inflate(R.layout.fragment_product_listing_right, null);

		this.webView = (WebView)theView.findViewById(R.id.webview_prod_list_details);
		this.waitLayer = (RelativeLayout)theView.findViewById(R.id.webview_prod_list_details_layer_wait);
		this.waitLayer.setOnClickListener(this);

		this.mBtnApplyNow = (Button)theView.findViewById(R.id.btn_apply);
		this.mBtnApplyNow.setOnClickListener(this);

		WebViewManager.setupWebView(this.webView, this.getActivity(), new WebViewManager.WebViewEventListener() {


			/**
			 	Once the first page has loaded, further links are opened in the external browser;
			 	until then they load in the current web view.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {

				boolean result = true;
				if (ProductsRightFragment.this.isFirstPageLoaded) {
					Environment.logDebug(TAG, "open url:[" + url + "] in external browser [" + webview + "].");
					// The target URL is escaped because it travels as the value of the uri query
					// parameter of the VIEW link.
					AppInternalLinkage.handleLink(AppInternalLinkage.Linkage.VIEW.getLink() + "?uri=" + AppInternalLinkage.CharEncoding.escape(url));
				} else {
					result = false;
					Environment.logDebug(TAG, "open url:[" + url + "] in current browser [" + webview + "].");
				}  // endOf if.

				return result;
			}  // endOf method.



			@Override
			public boolean shouldOverrideKeyEvent(WebView webview, KeyEvent event) {
				return false;
			}  // endOf method.




			@Override
			public boolean onUnhandledKeyEvent(WebView webview, KeyEvent event) {
				return false;
			}  // endOf method.



			@Override
			public boolean onTooManyRedirects(WebView webview, Message cancelMsg, Message continueMsg) {
				return false;
			}  // endOf method.



			@Override
			public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				return false;
			}  // endOf method.



			@Override
			public boolean onScaleChanged(WebView webview, float oldScale, float newScale) {
				return false;
			}  // endOf method.



			@Override
			public boolean onRequestFocus(WebView webview) {
				return false;
			}  // endOf method.



			@Override
			public boolean onReceivedTouchIconUrl(WebView webview, String url, boolean precomposed) {
				return false;
			}  // endOf method.



			@Override
			public boolean onReceivedTitle(WebView webview, String title) {
				return false;
			}  // endOf method.



			@Override
			public boolean onReceivedSslError(WebView webview, SslErrorHandler handler, SslError error) {
				return false;
			}  // endOf method.



			@Override
			public boolean onReceivedLoginRequest(WebView webview, String realm, String account, String args) {
				return false;
			}  // endOf method.



			@Override
			public boolean onReceivedIcon(WebView webview, Bitmap icon) {
				return false;
			}  // endOf method.



			@Override
			public boolean onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler handler, String host, String realm) {
				return false;
			}  // endOf method.



			// Hides the wait layer on a load error, so the panel does not stay blocked.
			@Override
			public boolean onReceivedError(WebView webview, int errCode, String description, String errUrl) {
				ProductsRightFragment.this.enableWait(false);
				return true;
			}  // endOf method.



			@Override
			public boolean onProgressChanged(WebView webview, int newProgress) {
				return false;
			}  // endOf method.



			@Override
			public boolean onPageStarted(WebView webview, String url, Bitmap favicon) {
				// The wait layer goes up at every page start. It comes down only in onPageFinished
				// or onReceivedError.
				ProductsRightFragment.this.enableWait(true);
				return true;
			}  // endOf method.



			@Override
			public boolean onPageFinished(WebView webview, String url) {
				// Hide Apply buttons on Credit Card and Personal lOan offers on General Banking - Products & Services – Credit Card & Personal Banking page.
				hideApplyButtons(webview);
				// From here on, shouldOverrideUrlLoading sends every link out of this web view.
				ProductsRightFragment.this.isFirstPageLoaded = true;
				ProductsRightFragment.this.enableWait(false);
				return true;
			}  // endOf method.



			@Override
			public boolean onLoadResource(WebView webview, String url) {
				return false;
			}  // endOf method.



			@Override
			public boolean onJsTimeout() {
				return false;
			}  // endOf method.



			@Override
			public boolean onJsPrompt(WebView webview, String url, String message, String defaultValue, JsPromptResult result) {
				return false;
			}  // endOf method.



			@Override
			public boolean onJsConfirm(WebView webview, String url, String message, JsResult result) {
				return false;
			}  // endOf method.



			@Override
			public boolean onJsBeforeUnload(WebView webview, String url, String message, JsResult result) {
				return false;
			}  // endOf method.



			@Override
			public boolean onJsAlert(WebView webview, String url, String message, JsResult result) {
				return false;
			}  // endOf method.



			@Override
			public boolean onHideCustomView() {
				return false;
			}  // endOf method.



			@Override
			public boolean onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				return false;
			}  // endOf method.



			@Override
			public boolean onGeolocationPermissionsHidePrompt() {
				return false;
			}  // endOf method.



			@Override
			public boolean onFormResubmission(WebView webview, Message dontResend, Message resend) {
				return false;
			}  // endOf method.



			@Override
			public boolean onExceededDatabaseQuota(String url, String databaseIdentifier, long current, long estimatedSize, long total, WebStorage.QuotaUpdater quotaUpdater) {
				return false;
			}  // endOf method.



			@Override
			public boolean onCreateWindow(WebView webview, boolean dialog, boolean userGesture, Message resultMsg) {
				return false;
			}  // endOf method.



			@Override
			public boolean onConsoleMessage(String message, int lineNumber, String sourceId) {
				return false;
			}  // endOf method.



			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return false;
			}  // endOf method.



			@Override
			public boolean onCloseWindow(WebView webview) {
				return false;
			}  // endOf method.



			@Override
			public boolean doUpdateVisitedHistory(WebView webview, String url, boolean isReload) {
				return false;
			}  // endOf method.



		}, null);   //    endOf setupWebView



		// The detail page loads on creation only when both URLs were given. Otherwise
		// showDetailsPage has to be called later.
		if ((mUrlDetailPage != null) && (mUrlApplyPage != null)) {
			showDetailsPage(mUrlDetailPage, mUrlApplyPage);
		}

		return  theView;
	}  // endOf method.





	// ============================================== Life Cycle Methods End. 



	/**
	 * Hides Apply buttons on Credit Card and Personal lOan offers on General Banking - Products & Services – Credit Card & Personal Banking page.
	 *
     * @param webview the web view showing the product page
     */
	private void hideApplyButtons(WebView webview) {

		// Each element is hidden by its own script. If one id is missing, that script fails alone
		// and the other element is still hidden.
		webview.loadUrl("javascript:{document.getElementById('ccapp').style.display = 'none'};");
		webview.loadUrl("javascript:{document.getElementById('plapp').style.display = 'none'};");
	}  //    endOf method.



	@Override
	public void onClick(View view) {

		if (view == mBtnApplyNow) {
			// The apply link is opened only for a non-null, non-empty URL.
			if (this.mUrlApplyPage !=null && mUrlApplyPage.length()>0) {
				AppInternalLinkage.handleLink(AppInternalLinkage.getWebLinkage(mUrlApplyPage));
			}
		} else if (view == waitLayer) {
			// consume touch event so Webview can't be touched when waitlayer is shown.
		}
	}  // endOf method.





	/**
	 * Stores both URLs, even when the detail URL is null, and then loads the detail page. The web
	 * view must already exist, so this has to run after createView.
	 */
	public void showDetailsPage(String urlDetailPage, String urlApplyPage) {

		Environment.logDebug(TAG, "Product detail:" + urlDetailPage + ", \nProduction apply:" + urlApplyPage);
		mUrlDetailPage = urlDetailPage;
		mUrlApplyPage = urlApplyPage;
		if (mUrlDetailPage != null) {
			this.webView.loadUrl(mUrlDetailPage);
		}  // endOf if.

	}  // endOf method.





	/**
	 * Display "Wait" page on top.
	 *
	 * @param isShown show or hide the wait layer
	 */
	private void enableWait(boolean isShown) {

		// Web view callbacks may arrive off the UI thread, so the visibility change is posted to
		// it. If the fragment is detached, getActivity returns null, and the resulting exception
		// is caught and logged.
		try {
			this.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isShown) {
						ProductsRightFragment.this.waitLayer.setVisibility(View.VISIBLE);
					} else {
						ProductsRightFragment.this.waitLayer.setVisibility(View.GONE);
					}  //    endOf if.
				}

			});
		} catch(Throwable throwable) {
			Environment.logError(throwable);
		}  //    endOf try.

	}  //    endOf method.





}
