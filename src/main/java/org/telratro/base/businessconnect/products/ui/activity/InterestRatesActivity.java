/*
 * Shows one product's interest-rate markup in a WebView. onViewCreate reads the markup from the
 * launching intent and fills placeholders from InterestRatesService's rate map through
 * RegexHelper.substituteRate. populateInterestRatesInWebView then wraps the result, together with
 * the shared product CSS, in a complete HTML page and loads it. When the page finishes loading,
 * two chained delayed posts (200 ms, then 250 ms) measure the container and place the footer
 * before making it visible. Both fields must be filled before populateInterestRatesInWebView runs,
 * which is why it is called last in onViewCreate.
 */
package org.telratro.base.businessconnect.products.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.ui.manager.ProductsFooterManager;
import org.telratro.morrello.service.InterestRatesService;
import org.telratro.morrello.service.ProductService;
import org.telratro.morrello.util.RegexHelper;
import org.telratro.ng.recipe.environment.Environment;

public class InterestRatesActivity extends BCActivityBase {

	/**
	 * Passed to ProductsFooterManager and measured by setupFooterLocationFixer; it must hold at
	 * least one child, because getChildAt(0) is read without a check.
	 */
	private ViewGroup mInterestRatesLayoutContainer;

	private ViewGroup mFooter;
	
	/**
	 * Markup with rates already substituted; built once in onViewCreate and only read afterwards.
	 */
	private String mHtmlContent;

	private String mMorelloProductsCSS;

	/**
	 * ProductDescriptionActivity fills this extra with the hidden markup of the sub-tab row that
	 * was tapped.
	 */
	public static final String KEY_MARKUP_CONTENT = "markup";

	@Override
	protected void onViewCreate(Bundle savedInstance) {
		super.onViewCreate(savedInstance);
		String mProductTitle = getIntent().getStringExtra("product_title");
		String markup = getIntent().getStringExtra(KEY_MARKUP_CONTENT);
		setScreenTitle(mProductTitle);
		mHtmlContent = RegexHelper.substituteRate(markup, InterestRatesService.getInstance().getInterestRates());
		mMorelloProductsCSS = ProductService.getInstance().getMorelloProductsCSS();
		
		Environment.logInfo("mMorelloProductsCSS: "+mMorelloProductsCSS );
		Environment.logInfo("mHtmlContent: "+mHtmlContent);
		// This replaces the title set from the product_title extra, so the screen always shows the
		// fixed_term_deposit string.
		setScreenTitle(getResources().getString(R.string.fixed_term_deposit));
		mInterestRatesLayoutContainer = (ViewGroup) findViewById(R.id.interest_rates_container);
		mFooter = (ViewGroup) findViewById(R.id.footer);

		// The manager is created only for its constructor's effect on the container; no reference
		// to it is kept.
		new ProductsFooterManager(CURRENT_ACTIVITY, mInterestRatesLayoutContainer);
		populateInterestRatesInWebView();
	}

	private void populateInterestRatesInWebView() {
		String processedHtmlContent = "<!DOCTYPE html> <html><head>" + " <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=0, "
				+ "minimum-scale=1.0, maximum-scale=1.0\"> <meta name=\"apple-mobile-web-app-capable\" content=\"yes\">"
				+ " <meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">" 
				+ "<style>" + mMorelloProductsCSS + "</style>"
				+ "</head><body><div class=\"product-details\">" 
				+ mHtmlContent + "</div></body></html>";

		WebView webView = (WebView) findViewById(R.id.id_wv);
		// The page is handed over as a data string with no base URL, so nothing is fetched to
		// build it.
		webView.loadDataWithBaseURL(null, processedHtmlContent, "text/html", "UTF-8", null);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// The footer is measured 200 ms after the page finishes and then another 250 ms
				// later inside setupFooterLocationFixer, 450 ms in all.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setupFooterLocationFixer();
					}
				}, 200);

			}
		});
	}
	
	private void setupFooterLocationFixer(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the content is taller than its container (for example 1200 px against 800
				// px), the footer follows the WebView; otherwise (600 px against 800 px) it is
				// pinned to the bottom of the parent.
				if (mInterestRatesLayoutContainer.getChildAt(0).getHeight() > mInterestRatesLayoutContainer.getHeight()) {
					RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					rllp.addRule(RelativeLayout.BELOW, R.id.id_wv);
					mFooter.setLayoutParams(rllp);
				} else {
					RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					mFooter.setLayoutParams(rllp);
				}
				// The footer becomes visible only after its layout params are set, so it is first
				// drawn in its final position.
				mFooter.setVisibility(View.VISIBLE);
			}
		}, 250);
	}

	@Override
	protected int getContentLayout() {
		return R.layout.interest_rates_activity_layout;
	}
}
