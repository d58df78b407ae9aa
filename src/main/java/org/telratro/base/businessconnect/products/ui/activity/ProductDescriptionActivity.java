/*
 * Shows the detail page of one business product, looked up by the family id and title passed in
 * the intent. setupTabs walks the product's child tabs, substitutes interest rates into their HTML
 * and routes each one by its node type to a header tab, the apply-now button, the terms block or
 * the calculator entry. Choosing a header tab either lists that tab's sub-tab rows or loads its
 * HTML into a WebView; tapping a row opens InterestRatesActivity with that row's markup. A single
 * click listener serves tabs, rows, apply now and the calculator, and uses mLastSelectedTabId to
 * tell which tab is highlighted. After content loads, a delayed check places the footer either
 * under the content or at the screen bottom.
 */
package org.telratro.base.businessconnect.products.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.ContactUsBaseActivity;
import org.telratro.base.businessconnect.ui.manager.ProductsFooterManager;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.base.businessconnect.util.Utils;
import org.telratro.morrello.data.product.BaseItem;
import org.telratro.morrello.data.product.Product;
import org.telratro.morrello.data.product.Tab;
import org.telratro.morrello.service.InterestRatesService;
import org.telratro.morrello.service.ProductService;
import org.telratro.morrello.util.RegexHelper;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.AppInternalLinkage;

public class ProductDescriptionActivity extends ContactUsBaseActivity {
	/**
	 * Shows the selected header tab's HTML when that tab has no sub-tabs; it and the sub-tab list
	 * are swapped in and out of view.
	 */
	private WebView mTabContentView = null;

	private ScrollView mProductDescriptionScrollview;

	private ViewGroup mSubTabsLayout;

	private Button mApplyNowButton;

	private RelativeLayout mFooter;

	/**
	 * Set once a sub-tab list has been shown and never cleared; setWebcontent's 50 ms post relies
	 * on it to switch back from the list to the WebView.
	 */
	private boolean mIsSubTabsExist = false;

	/**
	 * Starts true and is only ever set true, so every apply tab configures the button.
	 */
	private boolean mIsApplyNowExist = true;

	/**
	 * Link taken from the apply tab and resolved through AppInternalLinkage when the button is
	 * clicked.
	 */
	private String mApplyNowURL;

	private boolean mIsLoadingTabContentFirstTime = true;

	private String mProductTitle = null;

	private String mFamilyId = null;

	private ProductsFooterManager mProductsFooterManager;

	private Product mProduct = null;

	/**
	 * Header tab tags are indexes into this list, so it must stay unchanged after setupTabs.
	 */
	private List<BaseItem> mTabs;

	private TextView mFeaturesTV;

	private TextView mEssentialsTV;

	private TextView mFeesTV;

	/**
	 * Id of the highlighted header TextView. It starts at features to match the first setupSubTabs
	 * call in onViewCreate, and clicks on this id do not switch tabs.
	 */
	private int mLastSelectedTabId = R.id.features_tv;

	private String mMorelloProductsCSS;

	/**
	 * Null when the service call fails; tab HTML is then shown without rate substitution.
	 */
	private Map mInterestRatesmap;

	@Override
	protected int getContentLayout() {
		return R.layout.product_description_layout;
	}

	@Override
	protected void onViewCreate(Bundle savedInstance) {
		super.onViewCreate(savedInstance);

		mProductTitle = getIntent().getStringExtra("product_title");
		mFamilyId = getIntent().getStringExtra("family_id");

		triggerTracking(mProductTitle);

		getResources();

		// A failure here is only logged. A product that can't be had closes the page; of the other
		// values only mInterestRatesmap is null-checked later.
		try {
			mProduct = ProductService.getInstance().getProductInFamily("Business", mFamilyId, mProductTitle);
			mMorelloProductsCSS = ProductService.getInstance().getMorelloProductsCSS();
			mInterestRatesmap = InterestRatesService.getInstance().getInterestRates();
		} catch (Exception e) {
			Environment.logError("Error while getting content from morrello service. Exception: " + e.toString());
		}
		if (mProduct == null) {
			Toast.makeText(this, R.string.requested_product_na, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		setScreenTitle(mProductTitle);
		mProductDescriptionScrollview = (ScrollView) findViewById(R.id.product_description_scrollview);

		mTabContentView = (WebView) findViewById(R.id.tab_content_webview);
		mTabContentView.setVerticalScrollBarEnabled(true);

		mFooter = (RelativeLayout) findViewById(R.id.products_footer);
		// The footer manager works on the scroll view, the same view that setupFooterLocationFixer
		// measures.
		mProductsFooterManager = new ProductsFooterManager(CURRENT_ACTIVITY, mProductDescriptionScrollview);

		setupTabs();
		// Must run after setupTabs, which sets this tag. The tag is an index into mTabs; a product
		// with no features, essentials or fees tab has none.
		if (mFeaturesTV.getTag() != null) {
			setupSubTabs((Integer) mFeaturesTV.getTag());
		}

		// This is the first placement of the footer; every page load in setWebcontent runs it
		// again.
		setupFooterLocationFixer();
	}

	/**
	 * Spaces are stripped for the event name, so "Business Saver" is tracked as
	 * "ProductDetails-BusinessSaver". The title must not be null.
	 */
	private void triggerTracking(String productTitle) {
		String trackingTitle = productTitle.replaceAll(" ", "");
		AnalyticsManager.track(CURRENT_ACTIVITY, "ProductDetails-" + trackingTitle);
	}

	/**
	 * After 500 ms the scroll view's content is compared with its viewport. With 1500 px of
	 * content in a 900 px viewport, the footer goes below the static content; with 600 px it is
	 * pinned to the bottom. Each run replaces the footer's layout params.
	 */
	private void setupFooterLocationFixer() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mProductDescriptionScrollview.getChildAt(0).getHeight() > mProductDescriptionScrollview.getHeight()) {
					RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					rllp.addRule(RelativeLayout.BELOW, R.id.products_static_content_layout);
					mFooter.setLayoutParams(rllp);
				} else {
					RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					mFooter.setLayoutParams(rllp);
				}
				mFooter.setVisibility(View.VISIBLE);
			}
		}, 500);

	}

	private void setupApplyNowButton(Tab tab) {

		if (mIsApplyNowExist) {
			mApplyNowButton = (Button) findViewById(R.id.apply_now_button);

			// With an empty title the button keeps the label the layout gives it.
			if (!Utils.isEmptyString(tab.mTitle)) {
				mApplyNowButton.setText(tab.mTitle);
			}

			mApplyNowURL = tab.mProductDetailUrl;

			mApplyNowButton.setOnClickListener(mViewsClickListener);
			mApplyNowButton.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Distributes the product's child tabs over the page. j is each child's index in mTabs, and i
	 * counts only the header slots filled so far. Slots are filled in child order, not by type:
	 * children [apply, essentials, fees] put essentials under mFeaturesTV with tag 1 and fees
	 * under mEssentialsTV with tag 2. mFeesTV is then left without a tag. The product may carry at
	 * most three header children.
	 */
	@SuppressWarnings("deprecation")
	private void setupTabs() {
		TextView[] tabs = null;
		mFeaturesTV = (TextView) findViewById(R.id.features_tv);
		mEssentialsTV = (TextView) findViewById(R.id.essentails_tv);
		mFeesTV = (TextView) findViewById(R.id.fees_tv);

		tabs = new TextView[] { mFeaturesTV, mEssentialsTV, mFeesTV };

		mTabs = mProduct.getChildren();

		int j = -1;
		int i = 0;
		for (BaseItem item : mTabs) {
			j++;
			// Each child must be a Tab, since the cast is unchecked.
			Tab tab = (Tab) item;
			
			String htmlContent = tab.mTabHtmlContent;
			if (mInterestRatesmap != null) {
				// The substituted HTML is written back into the Tab, so setupSubTabs later loads
				// the rate-filled version. Sub-tab children are not touched here.
				htmlContent = RegexHelper.substituteRate(tab.mTabHtmlContent, mInterestRatesmap);
				tab.mTabHtmlContent = htmlContent;
			}

			// Node types are matched by substring, and the first matching branch wins through
			// continue: header, then apply, then terms, then calculator.
			if (item.mProductNodeType.contains("features") || item.mProductNodeType.contains("essentials") || item.mProductNodeType.contains("fees")) {
				tabs[i].setText(Html.fromHtml(tab.mTitle));
				tabs[i].setTag(Integer.valueOf(j));
				tabs[i].setContentDescription(tab.mTitle +" button");
				
				
				// The slot's parent is made visible only when a tab fills it.
				View v = (View) tabs[i].getParent() ;
				v.setVisibility(View.VISIBLE);
				i++;
				continue;
			}

			if (item.mProductNodeType.contains("apply")) {
				mIsApplyNowExist = true;
				setupApplyNowButton(tab);
				continue;
			}

			if (item.mProductNodeType.contains("terms")) {
				// Only CSS longer than 100 characters selects the styled WebView. Otherwise the
				// terms go into a TextView as parsed HTML, with clickable links.
				if(mMorelloProductsCSS != null && mMorelloProductsCSS.length() > 100){
					String processedHtmlContent = "<!DOCTYPE html> <html><head>" + " <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
							+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=0, "
							+ "minimum-scale=1.0, maximum-scale=1.0\"> <meta name=\"apple-mobile-web-app-capable\" content=\"yes\">"
							+ " <meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">" 
							+ "<style>" + mMorelloProductsCSS + "</style>"
							+ "</head><body style=\"margin: 0; padding: 0\"><div class=\"terms\">" 
							+ tab.mTabHtmlContent + "</div></body></html>";
					
					WebView tncTextView = (WebView) findViewById(R.id.terms_conditions_WV);
					tncTextView.loadDataWithBaseURL(null, processedHtmlContent, "text/html", "UTF-8", null);
					tncTextView.setVisibility(View.VISIBLE);
				}else{
					TextView tncTextView = (TextView) findViewById(R.id.terms_conditions_TV);
					tncTextView.setText(Html.fromHtml(tab.mTabHtmlContent));
					tncTextView.setVisibility(View.VISIBLE);
					tncTextView.setMovementMethod(LinkMovementMethod.getInstance());
				}
				TextView tncHeader = (TextView) findViewById(R.id.tv_tnc_header);
				tncHeader.setText(Html.fromHtml(tab.mTitle));
				tncHeader.setVisibility(View.VISIBLE);
				continue;
			}

			// The calculator row and its divider are shown, and a click on the row reaches the
			// calculator branch of the listener.
			if (item.mProductNodeType.contains("calculator")) {
				ViewGroup calculatorView = (ViewGroup) findViewById(R.id.calculator_tab_view);
				TextView calcTitleTextView = (TextView) calculatorView.findViewById(R.id.calc_title_tv);
				calcTitleTextView.setText(tab.mTitle);
				calculatorView.setVisibility(View.VISIBLE);
				calculatorView.setContentDescription(tab.mTitle +" button");
				calculatorView.setOnClickListener(mViewsClickListener);

				View v = this.findViewById(R.id.prod_divider);
				v.setVisibility(View.VISIBLE);
			}

			// Node types that match none of these branches are skipped.
			continue;
		}

		TextView title = (TextView) this.findViewById(R.id.desc_page_title_tv);
		title.setText(mProduct.mSubtitle);

		// All three header TextViews get the listener, even those left without a tag.
		mFeaturesTV.setOnClickListener(this.mViewsClickListener);
		mEssentialsTV.setOnClickListener(mViewsClickListener);
		mFeesTV.setOnClickListener(mViewsClickListener);
	}

	/**
	 * tabId indexes mTabs. A tab with children becomes a list of rows and the WebView is hidden; a
	 * tab without children, or with an empty list, has its own HTML loaded instead.
	 */
	private void setupSubTabs(int tabId) {
		List<BaseItem> list = mTabs.get(tabId).getChildren();

		if (list != null && list.size() > 0) {
			mIsSubTabsExist = true;
			mSubTabsLayout = (ViewGroup) this.findViewById(R.id.subtab_content_layout);
			mSubTabsLayout.removeAllViews();

			for (BaseItem mBaseItem : list) {
				Tab tab = (Tab) mBaseItem;
				// Row text comes from each sub-tab's subtitle and title, and the markup travels
				// hidden in the row.
				mSubTabsLayout.addView(getSubTabView(tab.mSubtitle, tab.mTitle, tab.mTabHtmlContent));
			}
			mTabContentView.setVisibility(View.GONE);
			mSubTabsLayout.setVisibility(View.VISIBLE);
		} else {
			setWebcontent(mTabs.get(tabId).mTabHtmlContent);
		}
	}

	private View getSubTabView(String description, String title, String markup) {
		// The listener recognises a row by its id, so the root of this layout must carry
		// R.id.product_desc_subtab_layout_row.
		View view = inflater.inflate(R.layout.product_desc_subtab_layout_row, null);

		TextView descTV = (TextView) view.findViewById(R.id.tv_prod_row_desc_tv);
		descTV.setText(description);

		TextView actionTV = (TextView) view.findViewById(R.id.item_action_tv);
		actionTV.setText(title);

		// The markup is stored in a hidden TextView so that the click listener can read it back
		// from the tapped row and pass it to InterestRatesActivity.
		TextView hiddenTV = (TextView) view.findViewById(R.id.hidden_input);
		hiddenTV.setText(markup);

		view.setOnClickListener(mViewsClickListener);
		return view;
	}

	private void setWebcontent(final String htmlContent) {
		mTabContentView.clearView();
		mTabContentView.requestLayout();

		String processedHtmlContent = null;

		processedHtmlContent = "<!DOCTYPE html> <html><head>" + " <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=0, "
				+ "minimum-scale=1.0, maximum-scale=1.0\"> <meta name=\"apple-mobile-web-app-capable\" content=\"yes\">"
				+ " <meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">" + "<style>" + mMorelloProductsCSS + "</style>"

				+ "</head><body style=\"margin: 0; padding: 0\"><div class=\"product-details\">" + htmlContent + "</div></body></html>";

		// The body margin is zeroed, and the content sits inside the product-details class that
		// the CSS styles.
		mTabContentView.loadDataWithBaseURL(null, processedHtmlContent, "text/html", "UTF-8", null);

		// If a sub-tab list was ever shown, the WebView is brought back and the list hidden after
		// 50 ms. Otherwise visibility is left as it is.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mIsSubTabsExist) {
					mTabContentView.setVisibility(View.VISIBLE);
					mSubTabsLayout.setVisibility(View.GONE);
					mTabContentView.requestLayout();
				}
			}
		}, 50);

		// A new client replaces the old one on every call.
		mTabContentView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mTabContentView.refreshDrawableState();
						mTabContentView.requestLayout();
						// Runs 150 ms after the page finishes and measures another 500 ms later,
						// because the page height changes the footer's placement.
						setupFooterLocationFixer();
					}
				}, 150);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(viewIntent);
				return true;
			}
		});
	}

	private final View.OnClickListener mViewsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			// Clicking the tab already selected does nothing in this block. The previous tab is
			// un-highlighted through mLastSelectedTabId before that field is overwritten, so the
			// order matters.
			if (id != mLastSelectedTabId) {
				if (id == R.id.features_tv) {
					setupSubTabs((Integer) mFeaturesTV.getTag());
					View view = (View) mFeaturesTV.getParent();
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.products_header));
					mFeaturesTV.setTextColor(getResources().getColor(R.color.product_tab_selected_font_color));

					view = (View) findViewById(mLastSelectedTabId).getParent();
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.products_header_unselected));

					TextView lastSelectedTabTextView = (TextView) findViewById(mLastSelectedTabId);
					lastSelectedTabTextView.setTextColor(getResources().getColor(R.color.product_tab_font_color));

					mLastSelectedTabId = id;
				} else if (id == R.id.essentails_tv) {
					setupSubTabs((Integer) mEssentialsTV.getTag());
					View view = (View) mEssentialsTV.getParent();
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.products_header));
					mEssentialsTV.setTextColor(getResources().getColor(R.color.product_tab_selected_font_color));
					view = (View) findViewById(mLastSelectedTabId).getParent();
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.products_header_unselected));

					TextView lastSelectedTabTextView = (TextView) findViewById(mLastSelectedTabId);
					lastSelectedTabTextView.setTextColor(getResources().getColor(R.color.product_tab_font_color));
					mLastSelectedTabId = id;
				} else if (id == R.id.fees_tv) {
					setupSubTabs((Integer) mFeesTV.getTag());
					View view = (View) mFeesTV.getParent();
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.products_header));
					mFeesTV.setTextColor(getResources().getColor(R.color.product_tab_selected_font_color));
					view = (View) findViewById(mLastSelectedTabId).getParent();
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.products_header_unselected));

					TextView lastSelectedTabTextView = (TextView) findViewById(mLastSelectedTabId);
					lastSelectedTabTextView.setTextColor(getResources().getColor(R.color.product_tab_font_color));
					mLastSelectedTabId = id;
				}
			}

			// This check runs separately from the tab block. Tracking uses the title without
			// spaces, for example "ApplyNowBusinessSaver".
			if (id == R.id.apply_now_button) {
				if (ActivityBase.isInternetConnectionAvailable()) {
				
					String trackingTitle = mProductTitle.replaceAll(" ", "");
					AnalyticsManager.track(CURRENT_ACTIVITY, "ApplyNow"+trackingTitle);
					
					AppInternalLinkage.handleLink(AppInternalLinkage.getViewLinkage(mApplyNowURL));
				} else {
					String msg = getResources().getString(org.telratro.base.businessconnect.R.string.sl_err_01_no_internet);
					showErrorMessage(msg, false);
				}
			} else if (id == R.id.product_desc_subtab_layout_row) {
				Intent i = new Intent(ProductDescriptionActivity.this, InterestRatesActivity.class);
				i.putExtra("product_title", mProductTitle);
				i.putExtra(InterestRatesActivity.KEY_MARKUP_CONTENT, ((TextView) v.findViewById(R.id.hidden_input)).getText().toString());
				startActivity(i);
			} else if(id == R.id.calculator_tab_view){
				AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.SAVING_AC_COMPARIOSN_TOOL.getLink());
			}
		}
	};

	/**
	 * New intents, destroy, restart, fragment resume and low memory need no handling on this page.
	 */
	@Override
	protected void onViewNewIntent(Intent intent) {
	}

	@Override
	protected void onViewDestroy() {
	}

	@Override
	protected void onViewRestart() {
	}

	@Override
	protected void onViewResumeFragments() {
	}

	@Override
	protected void onViewLowMemory() {
	}

	@Override
	public void setNearestATM(String atmAddress) {
		// We are not showing ATM addresses here
	}

	@Override
	public void setNearestBranch(String branchAddress) {
		TextView branchTV = (TextView) findViewById(R.id.nearest_business_branch_TV);
		// The branch view is looked up each time and only filled when the layout contains it.
		if (branchTV != null) {
			branchTV.setText(branchAddress);
		}
	}

}
