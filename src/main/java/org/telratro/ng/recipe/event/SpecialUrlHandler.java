/*
 * Contract for pluggable web view URL handlers: the boolean hooks receive the original and
 * lowercased URL plus the web view, and in AppActionSpecialUrlHandler true means the URL was taken
 * over.
 */
package org.telratro.ng.recipe.event;

import android.webkit.WebView;

/**
 * Handles special URLs intercepted by a web view.
 * 
 *
 */
public interface SpecialUrlHandler {
	
	void handleSpecialUrl(String url);
	boolean preLoadHandle(String url, String lowerCaseUrl, WebView webview);
	boolean shouldOverrideUrl(String url, String lowerCaseUrl, WebView webview);
	boolean postLoadHandle(String url, String lowerCaseUrl, WebView webview);
	boolean errorHandle(String url, String lowerCaseUrl, WebView webview);
	String getAppVersionCookie(boolean host);
	String getInternalLinkage(String url);
}
