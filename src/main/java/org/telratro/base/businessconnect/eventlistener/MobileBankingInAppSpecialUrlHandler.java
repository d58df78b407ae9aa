/*
 * Extends the shared special-URL handler for mobile-banking web views with rating, logout and
 * credit-card rules. After a page loads, postLoadHandle walks an ordered chain of matches that
 * either open feedback, close the activity, or route to logout through the shelf menu. Before
 * navigation, shouldOverrideUrl sends credit-card links to the exit path and turns the NPS logout
 * URL into an app logout. Unmatched cases defer to the superclass, and getSpecialUrls lists the
 * extra patterns.
 */
package org.telratro.base.businessconnect.eventlistener;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.base.businessconnect.util.Values;
import org.telratro.ng.recipe.activity.WebPreviewActivity;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.event.AppActionSpecialUrlHandler;
import org.telratro.ng.recipe.util.AppInternalLinkage;

public final class MobileBankingInAppSpecialUrlHandler extends AppActionSpecialUrlHandler {
 
    public final static String URL_PATTERN_LOGOUT = "logout.aspx";
    public final static String URL_APP_ACTION_LOGOUT = "appAction=logout";
    /**
     * Read from the current activity's resources when the class is first initialised, so a current
     * activity must exist by then; calling getSpecialUrls is enough to trigger initialisation.
     */
    public final static String URL_CREDIT_CARDS = BCActivityBase.getCurrentActivity().getResources().getString(R.string.URL_CREDIT_CARDS_TO_BAIL_OUT_TO_BROWSER);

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
		boolean processed = true;
		
		Environment.logDebug(this.getClass().getSimpleName(), "postLoadHandler:"+url);
        // Order matters: both rating-state matches are tested before the endsWith check on the
        // full url, and the two logout patterns both route to the same V3 logout.
        if(matchedSpecialUrl.equalsIgnoreCase(Values.URL_NPS_RATING_STARTED)){            
            launchRating();
        }else if (matchedSpecialUrl.equalsIgnoreCase(Values.URL_NPS_RATING_FINISHED)) {
            // Finishes after a 2000 ms delay on the web view's message queue. The activity is
            // looked up when the runnable runs, so it is whichever one is current at that moment.
            webView.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    BCActivityBase.getCurrentActivity().finish();
                }
            }, 2000); 
        }else if(url.endsWith(Values.URL_NPS_RATING)) {
            launchRating();
        } else if (matchedSpecialUrl.equalsIgnoreCase(URL_APP_ACTION_LOGOUT)) {
        	launchMobileBankingV3Logout();
        } else if(matchedSpecialUrl.equalsIgnoreCase(URL_PATTERN_LOGOUT)){
        	launchMobileBankingV3Logout();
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
		// Unlike the other tests, this prefix match is case-sensitive, and the full url rather
		// than the matched pattern goes to the inherited exit handler.
		if(matchedSpecialUrl.startsWith(URL_CREDIT_CARDS)){
		    handleExitNativeApp(url);
		} else if (matchedSpecialUrl.equalsIgnoreCase(Values.URL_NPS_LOGOUT)) {
            Environment.logInfo(this.getClass().getSimpleName(), "should override url, logout");
		    // Clear the web history before logging out.
		    webView.clearHistory();
		    Environment.logInfo(this.getClass().getSimpleName(), "should override url, clear history");
			// Returns true even when the logout helper does nothing because the current activity
			// is not a web preview.
			launchMobileBankingLogout();
		} else {
			processed = super.shouldOverrideUrl(url, matchedSpecialUrl, webView);
		}
		return processed;
	}
	  
	private void launchMobileBankingV3Logout() {
		Activity currActivity = BCActivityBase.getCurrentActivity();
		Intent shelfMenuIntent = new Intent(currActivity, ShelfMenuBaseActivity.class);
		// CLEAR_TOP with SINGLE_TOP removes activities above an existing shelf-menu instance and
		// delivers the intent to that instance instead of creating a new one.
		shelfMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Transition through the intent that we need to launch logout
		shelfMenuIntent.putExtra("fragment_params", "FRAGMENT_LOGOUT");
		currActivity.startActivity(shelfMenuIntent);
        // Finishing after startActivity closes the web page even when the shelf menu was not
        // already on the stack.
        currActivity.finish();
        Environment.logInfo("Robin", "Finish WebPreview activity in V3");
	
	}
	
	private void launchMobileBankingLogout() {
		Activity currentActivity = BCActivityBase.getCurrentActivity();
		Environment.logInfo(this.getClass().getSimpleName(), "Current activity is: "+currentActivity);
		// Only a web preview activity is logged out and finished; from any other activity this
		// method just logs.
		if(currentActivity instanceof WebPreviewActivity){
		    AppInternalLinkage.handleLink(LinkageDefinitions.getMobileBankingLogoutLinkage());
			Environment.logInfo(this.getClass().getSimpleName(), "Finish Mobile banking WebPreview activity");
		    currentActivity.finish();
	    }
	}
	
	/**
	 * Opens the feedback linkage, then finishes the current activity.
	 */
	private void launchRating(){
	       
      AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.FEEDBACK.getLink());
        BCActivityBase.getCurrentActivity().finish();
    }
	
	/* (non-Javadoc)
	 * @see org.telratro.ng.recipe.event.AppActionSpecialUrlHandler#errorHandle(java.lang.String, java.lang.String, android.webkit.WebView)
	 */
	@Override
	public boolean errorHandle(String url, String matchedSpecialUrl, WebView webView) {
		return super.errorHandle(url, matchedSpecialUrl, webView);
	}
	
	/**
	 * Seven entries follow the inherited list, newline-separated, with the resource-derived
	 * credit-card URL last.
	 */
	public static String getSpecialUrls() {
	    return AppActionSpecialUrlHandler.getSpecialUrls() + "\n" + 
	    Values.URL_NPS_RATING_STARTED + "\n" + Values.URL_NPS_RATING_FINISHED + "\n" + Values.URL_NPS_LOGOUT + "\n" + Values.URL_NPS_RATING +"\n"+
	    URL_APP_ACTION_LOGOUT+"\n"+URL_PATTERN_LOGOUT+ "\n" + URL_CREDIT_CARDS;
	}
	
	/**
	 * The java script interface class.
	 */
	public static class JSAPI {
		
		public void getWebViewCookiesAndLaunchFeedback(String cookies) {

			AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.FEEDBACK.getLink());
			BCActivityBase.getCurrentActivity().finish();
		}
	}
}
