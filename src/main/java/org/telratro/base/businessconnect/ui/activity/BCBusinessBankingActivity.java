package org.telratro.base.businessconnect.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.eventlistener.BusinessBankingInAppSpecialUrlHandler;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.base.businessconnect.util.Utils;
import org.telratro.base.businessconnect.util.Values;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.base.HttpBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.manager.WebViewManager;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.json.JSONObject;

/**
 * This is the Business banking mobile activity which contains cash management mobile, and this application is basically
 * a web page activity. It displays the web page which handles the cash management mobile related operations.
 * 
 */
public class BCBusinessBankingActivity extends BCActivityBase {
    /** The log tag. */
    private static final String TAG = BCBusinessBankingActivity.class.getSimpleName();
    
    /** The internet user id */
    private String strUserID;

    /** The web view which is used to load the web page. */
    private WebView mWebView;
    
    /** The url */
    private String url;
    
    /** The request method, just GET method. */
    private HttpBase.HttpTransport.METHOD requestMethod = HttpBase.HttpTransport.METHOD.GET;

    /** The request parameters. */
    private String requestParams;
    
    @Override
    protected int getContentLayout() {
        return R.layout.business_banking_view;
    }

    @Override
    protected void onViewCreate(Bundle savedInstance) {
        super.onViewCreate(savedInstance);
        
        // Set screen title.
        setScreenTitle(getResources().getString(R.string.business_banking_mobile));

        AnalyticsManager.track(CURRENT_ACTIVITY, "BusinessLogin");
        
        // Get the user id.
        Intent intent = this.getIntent();
        // The user id may be absent; the logon page is then loaded without pre-filling the field.
        strUserID = intent.getStringExtra("BB_KEY_USER_ID");
        Environment.logVerbose(TAG, "inputed user id = " + strUserID);

        // Set the web view and settings.
        mWebView = (WebView) findViewById(R.id.web_preview);

        // This is enabled only outside production and on API 19 or later, where the static method
        // exists.
        enableWebContentDebugging();

        WebSettings webSettings = mWebView.getSettings();
        // Lets the loaded pages use localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);

        // Set up web view.
        WebViewManager.setupWebView(mWebView, this, new WebViewManager.DefaultWebViewEventListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A copy of the URL lowercased with the app locale is used for the check. Links containing
                // "logout" stay in the WebView; every other link goes to an external ACTION_VIEW
                // intent built from the original URL.
                boolean ret = false;
                // If the link is not for log out, open it outside the web view.
                if (url.toLowerCase(Environment.getLocale()).indexOf("logout") < 0) {
                    Uri uri = Uri.parse(url);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    BCBusinessBankingActivity.this.startActivity(intent);

                    ret = true;
                }

                return ret;
            }

            @Override
            public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The wait indicator is cleared first so it does not stay over the error text.
                ActivityBase.enableWait(false);

                mWebView.loadData("Service is unavailable at the moment!", "text/html", "UTF-8");
                return super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean onPageStarted(WebView view, String url, Bitmap favicon) {
                Environment.logVerbose(TAG, "on page started, url = " + url);
                // Every page load shows the wait indicator, and onPageFinished or onReceivedError
                // clears it.
                ActivityBase.enableWait(true);
                return super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean onPageFinished(WebView webview, String url) {
                Environment.logVerbose(TAG, "on page finished, url = " + url);

                ActivityBase.enableWait(false);

                boolean bSuccess = true;
                // Exact case-insensitive matches on the logon, login-success and logout-success
                // URLs are handled here. The base handler runs only for other URLs.
                if (url.equalsIgnoreCase(Values.BB_LOGON_URL)) {
                    Environment.logDebug(TAG, "Special URLs is: " + BusinessBankingInAppSpecialUrlHandler.getSpecialUrls());
                    if (!Utils.isEmptyString(strUserID)) {
                        // Inject the user id into the logon page.
                        Environment.logVerbose(TAG, "inject javascript");
                        // JSONObject.quote wraps the id in double quotes and escapes quotes and
                        // backslashes, so the id is inserted as a single JavaScript string
                        // literal.
                        webview.loadUrl("javascript:(function() { "
                                + "document.getElementById('internet_userid').value = " + JSONObject.quote(strUserID) + "; " + "})()");
                    }
                } else if (url.equalsIgnoreCase(Values.BB_LOGON_SUC_URL)) {
                    Environment.logInfo("should override url, login bbm");
                    // The title bar is hidden once the login succeeds.
                    titleBarManager.setVisible(false);
                } else if (url.equalsIgnoreCase(Values.BB_LOGOUT_SUC_URL)) {
                    Environment.logInfo("should override url, logout bbm");
                    // After logout, the linkage is handled first and then this activity closes.
                    AppInternalLinkage.handleLink(LinkageDefinitions.getBusinessBankingLogoutLinkage());
                    finish();
                } else {
                    bSuccess = super.onPageFinished(webview, url);
                }

                return bSuccess;
            }

            @Override
            public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                boolean bRet = false;

                // Only the test environment proceeds despite SSL errors.
                if (Environment.getInstance().isTest()) {
                    handler.proceed();
                    bRet = true;
                }

                return bRet;
            }
        }, null);
        
        // This loads the logon page at once. With GET, parameters are appended via getFullUrl.
        setUrl(Values.BB_LOGON_URL, true);
    }

    /**
     * Enable web page stuff like console logging for development purpose.
     */
    private void enableWebContentDebugging() {
        // For debugging only, never in production.
        if ((!Environment.getInstance().isProduction()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            // Enable web content debugging for Chrome inspecting.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    protected void setUpTitleBar() {
        super.setUpTitleBar();

        // Set title for business banking activity.
        titleBarManager.setPageTitle(getResources().getString(R.string.bbm_title));
    }
    
    @Override
    protected void onViewStart() {
    }
    
    @Override
    protected void onViewStop() {
    }
    
    @Override
    protected void onViewDestroy() {
    }
        
    @Override
    protected void onViewNewIntent(Intent aIntent) {
    }

    @Override
    protected void onViewLowMemory() {
    }
    
	@Override
	protected void onViewResumeFragments() {
	}
    
    @Override
    protected void onViewRestart() {
    }
    
    /**
     * Sets up the request url.
     * 
     * @param url            the url
     * @param readyToLoad    flag which indicates whether load the url.
     */
    public void setUrl(String url, boolean readyToLoad) {
        Environment.logVerbose(TAG, "BBM logon url = " + url);
        
        this.url = url;
        // A null url loads nothing.
        if (readyToLoad && this.url != null) {
            if (requestMethod == HttpBase.HttpTransport.METHOD.GET) {
                mWebView.loadUrl(getFullUrl());
            }
            else {
                try {
                    mWebView.postUrl(getUrl(), requestParams.getBytes("utf-8"));
                }
                catch (Throwable e) {
                    Environment.logError(e);
                }
            }
        }
    }
    
    /**
     * Gets the full URL string. The full url string contains the parameter(s)
     * 
     * @return  the full URL string
     */
    public String getFullUrl() {
        // With no parameters the bare url is returned. Example: url "page" with params "a=1" gives
        // "page?a=1"; url "page?x=2" gives "page?x=2&a=1". A null url with parameters returns
        // null.
        if (requestParams == null) {
            return url;
        }
        else if (url != null) {
            if (url.contains("?")) {
                return url + "&" + requestParams;
            }
            else {
                return url + "?" + requestParams;
            }
        }
        
        return null;
    }
  
    /**
     * Returns the URL string. The URL string does NOT contain any parameter
     * 
     * @return  the URL string
     */
    public String getUrl() {
        return url;
    }
    
    
	@Override
	protected boolean onViewBackPressed() {
		// Whether the system back button is handled by the activity;
        boolean bFlag = false;
        
        // The WebView's history is walked back first; only when it has no history does the base
        // class decide.
        if (mWebView != null && mWebView.canGoBack()) {
        	mWebView.goBack();
        	
        	 bFlag = true;
        } else {
        	bFlag = super.onViewBackPressed();
        }
        
        return bFlag;
	}
 }
