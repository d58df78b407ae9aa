/*
 * Adds business-banking handling on top of the shared special-URL handler for in-app web views.
 * The logon success URL is swallowed after loading, the logout success URL is intercepted to run
 * the in-app logout linkage, and every other match falls through to the superclass. getSpecialUrls
 * publishes these two URLs alongside the inherited list. The nested JSAPI class gives page script
 * a way to open feedback.
 */
package org.telratro.base.businessconnect.eventlistener;

import android.webkit.WebView;

import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.base.businessconnect.util.Values;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.event.AppActionSpecialUrlHandler;
import org.telratro.ng.recipe.util.AppInternalLinkage;

public final class BusinessBankingInAppSpecialUrlHandler extends AppActionSpecialUrlHandler {

	/* (non-Javadoc)
	 * @see org.telratro.ng.recipe.event.AppActionSpecialUrlHandler#preLoadHandle(java.lang.String, java.lang.String, android.webkit.WebView)
	 */
	@Override
	public boolean preLoadHandle(String url, String matchedSpecialUrl, WebView webView) {
		Environment.logInfo(this.getClass().getSimpleName(), "preLoadHandler: "+url);
		return super.preLoadHandle(url, matchedSpecialUrl, webView);
	}

	/* (non-Javadoc)
	 * @see org.telratro.ng.recipe.event.AppActionSpecialUrlHandler#postLoadHandle(java.lang.String, java.lang.String, android.webkit.WebView)
	 */
	@Override
	public boolean postLoadHandle(String url, String matchedSpecialUrl, WebView webView) {
		// Starts true so a handled match reports itself as consumed; only the fall-through branch
		// takes the superclass's answer.
		boolean processed = true;
		Environment.logDebug(this.getClass().getSimpleName(), "postLoadHandler:"+url);
        if(matchedSpecialUrl.equalsIgnoreCase(Values.BB_LOGON_SUC_URL)){
            // Logon success URL is consumed without further handling.
        } else {
        	processed = super.postLoadHandle(url, matchedSpecialUrl, webView);
        }
        return processed;
	}

	/* (non-Javadoc)
	 * @see org.telratro.ng.recipe.event.AppActionSpecialUrlHandler#shouldOverrideUrl(java.lang.String, java.lang.String, android.webkit.WebView)
	 */
	@Override
	public boolean shouldOverrideUrl(String url, String matchedSpecialUrl, WebView webView) {
		boolean processed = true;
		Environment.logInfo(this.getClass().getSimpleName(), "shouldOverrideUrl:"+url);
		// Matching ignores case. On a hit, the logout linkage runs and true is returned without
		// consulting the superclass.
		if(matchedSpecialUrl.equalsIgnoreCase(Values.BB_LOGOUT_SUC_URL)){
			Environment.logInfo(this.getClass().getSimpleName(), "should override url, logout");
			launchBusinessBankingLogout();
		} else {
			processed = super.shouldOverrideUrl(url, matchedSpecialUrl, webView);
		}
		return processed;
	}
	
    private void launchBusinessBankingLogout() {
        Environment.logInfo(this.getClass().getSimpleName(), "Business banking logout");
        AppInternalLinkage.handleLink(LinkageDefinitions.getBusinessBankingLogoutLinkage());
    }

	@Override
	public boolean errorHandle(String url, String matchedSpecialUrl, WebView webView) {
		return super.errorHandle(url, matchedSpecialUrl, webView);
	}

    /**
     * Newline-separated list of the inherited entries, followed by the logon and logout success
     * URLs.
     */
    public static String getSpecialUrls() {
	    return AppActionSpecialUrlHandler.getSpecialUrls() + "\n" + 
	    Values.BB_LOGON_SUC_URL + "\n" + Values.BB_LOGOUT_SUC_URL;
    }
    
	/**
	 * The java script interface class.
	 */
	public static class JSAPI {
		
		/**
		 * Called from page script; it opens the feedback linkage and then finishes whichever
		 * activity is current at call time.
		 */
		public void getWebViewCookiesAndLaunchFeedback(String cookies) {

			AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.FEEDBACK.getLink());
			BCActivityBase.getCurrentActivity().finish();
		}
	}
}
