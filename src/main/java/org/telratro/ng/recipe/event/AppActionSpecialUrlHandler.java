/*
 * Intercepts app-action URLs from a web view and turns them into native actions: dialing,
 * composing email, downloading a PDF or statement, or leaving through the exit handler.
 * shouldOverrideUrl compares the lowercased URL against the constants, dispatches to the matching
 * handler and returns true when it took over. getSpecialUrls lists the same constants for
 * AppInternalLinkage. The download path builds a DownloadFileActivity intent whose prefix, title
 * and message come from protected getters that subclasses may override. handleSpecialUrl does
 * nothing, getAppVersionCookie returns an empty string, and the load and error hooks return false.
 */
package org.telratro.ng.recipe.event;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.activity.DownloadFileActivity;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.util.AppInternalLinkage;

public class AppActionSpecialUrlHandler implements SpecialUrlHandler {

    public static final String URL_APP_ACTION_EMAIL = "mailto:";  //mailto:
    public static final String URL_APP_ACTION_DIAL = "tel:";
    public static final String URL_APP_ACTION_PDF = "appAction=pdf";
    public static final String URL_APP_ACTION_EXIT_1 = "exitNativeApp=1";
    public static final String URL_APP_ACTION_EXIT = "appAction=exit";
    public static final String URL_APP_ACTION_ESTMT = "appAction=estmt";

    
    public static final char AASUH = 0X000E;

	@Override
	public void handleSpecialUrl(String url) {
	}

	@Override
	public String getInternalLinkage(String url) {
		// Passes the newline-joined list from getSpecialUrls together with this class's fully
		// qualified name.
		return AppInternalLinkage.getWebInAppLinkage(
				url, getSpecialUrls(), 
				AppActionSpecialUrlHandler.class.getName());
	}
	
	/**
	 * Joins the six constants with newlines in the order estmt, pdf, exit, exit 1, dial, email;
	 * the last entry has no trailing newline, so the string ends with tel:, a newline, then
	 * mailto:.
	 */
	public static String getSpecialUrls() {
	    String specialUrls = "";
        specialUrls += URL_APP_ACTION_ESTMT + "\n";
        specialUrls += URL_APP_ACTION_PDF + "\n";
        specialUrls += URL_APP_ACTION_EXIT + "\n";
        specialUrls += URL_APP_ACTION_EXIT_1 + "\n";
        specialUrls += URL_APP_ACTION_DIAL + "\n";
        specialUrls += URL_APP_ACTION_EMAIL;
	    return specialUrls;
	}

	@Override
	public String getAppVersionCookie(boolean host) {
		return "";
	}
	
	/**
     * Hands the exit URL to the app's internal linkage; override in client
     * projects if required.
     */
    public void handleExitNativeApp(String url) {
        AppInternalLinkage.launchView(url); 
    }

    private void handleEstatements(String url, WebView webview) {
        // Without a web view there is no Context, so nothing is launched, although
        // shouldOverrideUrl still reports the URL as handled.
        if (null != webview) {

            final Context context = webview.getContext();
            handlePdf(url, context, context.getString(R.string.estatements),
                    ActivityBase.getStringResource(R.string.estatement_download_hint));
        }
    }
    
    /**
     * Starts the PDF download. The prefix, title and message shown are taken
     * from the overridable getters; the title and message arguments are not used.
     * 
     * @param url
     * @param context
     * @param title
     * @param message
     */
    private void handlePdf(String url, Context context, String title, 
            String message) {
        
        // getAlertMessage yields a string resource id rather than text, and intentFactory receives
        // it as is.
        Intent intent = DownloadFileActivity.intentFactory(
                context, 
                url, 
                getPdfPrefix(context), 
                getAlertTitle(context), 
                getAlertMessage());

        // Started from the web view's Context.
        context.startActivity(intent);
    }
    
    /**
     * Override in project if required.
     * 
     * @param context
     * @return
     */
    protected String getAlertTitle(final Context context) {
        return context.getString(R.string.download);
    }
    
    /**
     * Override in project if required.
     * 
     * @return
     */
    protected int getAlertMessage() {
        return R.string.pdf_download_hint; 
    }

    /**
     * Override in project if required.
     * 
     * @return
     */
    protected String getPdfPrefix(final Context context) {
        return context.getString(R.string.pdf);
    }
    
    /**
     * Special app action URL or URL patterns are intercepted and handled
     * here.
     * 
     * @param webview
     * @param url
     * @param lowerCaseUrl
     */
    @Override
    public boolean shouldOverrideUrl(String url, String lowerCaseUrl, WebView webview) {

    	boolean overrideUrl = false;
        // Each test compares the whole of lowerCaseUrl with one constant, ignoring case, rather
        // than checking a prefix; the first equal constant wins.
        if (lowerCaseUrl.equalsIgnoreCase(URL_APP_ACTION_DIAL)) {

            // Takes the text after the last colon of the original url, trimmed; for url "tel:
            // 0123" that gives "0123".
            String phoneNumberString = url.substring(url.lastIndexOf(":") + 1).trim(); 
            AppInternalLinkage.launchDial(phoneNumberString);
            overrideUrl = true;
            
        } else if (lowerCaseUrl.equalsIgnoreCase(URL_APP_ACTION_EMAIL)) {

            String emailString = url.substring(url.lastIndexOf(":") + 1).trim(); 
            AppInternalLinkage.launchEmail(emailString);           
            overrideUrl = true;

        } else if (lowerCaseUrl.equalsIgnoreCase(URL_APP_ACTION_ESTMT)) {
        	
            handleEstatements(url, webview);           
            overrideUrl = true;
        	
        } else if (lowerCaseUrl.equalsIgnoreCase(URL_APP_ACTION_PDF)) {

        	// Unlike the statement branch, a PDF URL is claimed only when a web view is present;
        	// otherwise the method returns false.
        	if (null != webview) {

        		final Context context = webview.getContext();
        		handlePdf(url, context, context.getString(R.string.download), 
        				ActivityBase.getStringResource(R.string.pdf_download_hint));
        		overrideUrl = true;
        	}

        } else if (lowerCaseUrl.equalsIgnoreCase(URL_APP_ACTION_EXIT)) {

            // Both exit constants lead to the same overridable handler.
            handleExitNativeApp(url);           
            overrideUrl = true;

        } else if (lowerCaseUrl.equalsIgnoreCase(URL_APP_ACTION_EXIT_1)) {
            
            handleExitNativeApp(url);           
            overrideUrl = true;
            
        } 
    	return overrideUrl;
	}

	/**
	 * These hooks never claim a URL; subclasses can override them.
	 */
	@Override
	public boolean preLoadHandle(String url, String lowerCaseUrl, 
			WebView webview) {
		return false;
	}

	@Override
	public boolean postLoadHandle(String url, String lowerCaseUrl, 
			WebView webview) {
		return false;
	}

	@Override
	public boolean errorHandle(String url, String lowerCaseUrl, WebView webview) {
		return false;
	}
}
