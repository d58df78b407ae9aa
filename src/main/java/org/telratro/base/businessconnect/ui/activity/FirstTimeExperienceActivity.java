/*
 * Runs the app's first screen: it shows a splash background, starts the product, product CSS, FX
 * rate and interest rate downloads through singleton services, and then either shows a three-page
 * swipeable tour or opens the main menu after 4000 ms. onViewCreate calls init, which reads the
 * tour-completed flag from the default shared preferences before it chooses between the two paths.
 * The tour path stores that flag, builds the pager and turns on touch forwarding in
 * dispatchTouchEvent. Both buttons and the timer go through launchMainMenuActivity, which does
 * nothing once Back has been pressed.
 */
package org.telratro.base.businessconnect.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.ui.adapter.FTUEPageAdapter;
import org.telratro.base.businessconnect.ui.fragment.FTUEFragment;
import org.telratro.base.businessconnect.ui.listener.LastPageSelectedListener;
import org.telratro.base.businessconnect.ui.listener.ViewPagerPageIndicator;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.base.businessconnect.util.Values;
import org.telratro.morrello.service.FXRatesService;
import org.telratro.morrello.service.InterestRatesService;
import org.telratro.morrello.service.MSiteServiceClient;
import org.telratro.morrello.service.ProductService;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.AppInternalLinkage;

public class FirstTimeExperienceActivity extends BCActivityBase {

	private static final String TAG = FirstTimeExperienceActivity.class
			.getSimpleName();
	/**
	 * Used both to build the fragments and to size the page indicator, so the pager and the
	 * indicator stay in step only while they share this value.
	 */
	private static final int NO_OF_FTUE_PAGES = 3;

	/**
	 * Key in the default shared preferences; loadPreferences reads it and showFTUEPages writes
	 * true to it.
	 */
	private String mPreferenceKey = "mIsFTUECompleted";
	private boolean mIsFTUECompleted = false;
	private boolean mIsUserReEntered;
	private View mCloseFUTEButton;
	private FTUEPageAdapter mPageAdapter;
	private ViewPager mFTUEViewPager;
	private Button mGetStartedButton;
	private SharedPreferences mSharedPreferences = null;
	private String mTestEnv;
	/**
	 * These flags are static, so they are shared by every instance of this activity and outlive
	 * it; this class sets them but never reads them.
	 */
	private static boolean mIsProductsFeedDownloaded = false;
	private static boolean mIsInterestRatesDownloaded = false;
	private static boolean mIsFXRatesDownloaded = false;
	/**
	 * Set by Back and checked in launchMainMenuActivity, so a pending timer or a later button tap
	 * cannot start the main menu.
	 */
	private boolean mIsLaunchCancelled = false;
	/**
	 * Stays false until showFTUEPages has given the pager its adapter, so touches are forwarded
	 * only to a ready pager.
	 */
	private boolean mIsPagesSwipable = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Propagate touch event to FTUE pager. This event will be captured by
		// pager and will help enabling touch event in any portion of the screen.
		// Touch event will not be propagated if Pager is not visible to User.
		if (mFTUEViewPager != null && mIsPagesSwipable) {
			// If forwarding throws, false is returned and super.dispatchTouchEvent is skipped, so
			// no other view gets this event.
			try {
				mFTUEViewPager.onTouchEvent(ev);
			} catch (Exception ex) {
				Environment
						.logError(
								LOG_TAG,
								"Exception while propagating the touch event to FTUE Pager. "
										+ ex.getMessage());
				return false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onViewCreate(Bundle savedInstance) {
		super.onViewCreate(savedInstance);
		init();
	}

	private void init() {
		mIsPagesSwipable = false;
		// Use the stored test environment, if any
		String currentEnv = ActivityBase.getDefaultSecurePreference(
				"test_env", "");
		// The empty default means nothing is stored; mTestEnv then stays null, and null is what
		// each service's setCurrentEnv receives.
		if (currentEnv.length() != 0) {
			mTestEnv = currentEnv;
		}
		// Must run before the tour check below and before showFTUEPages, because it sets
		// mIsFTUECompleted and mSharedPreferences, which are used there.
		loadPreferences();
		loadMSiteSwitchService();
		launchContentDownloader();

		mIsUserReEntered = false;
		// Only the string "true" in any letter case gives true; a missing extra gives false.
		try {
			mIsUserReEntered = Boolean.parseBoolean(getIntent()
					.getStringExtra("kTakeATour"));
		} catch (Exception e) {
			mIsUserReEntered = false;
		}

		titleBarManager.setVisible(false);

		mGetStartedButton = (Button) findViewById(R.id.getStartedButton);

		mGetStartedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchMainMenuActivity();
			}
		});

		mCloseFUTEButton = findViewById(R.id.close_ftue_button);
		mCloseFUTEButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchMainMenuActivity();
			}
		});

		// Display SplashScreen
		View ftueView = findViewById(R.id.ftue_screen);
		if (ftueView != null) {
			Drawable splashBackgroundImage = getResources().getDrawable(
					R.drawable.splash_screen);
			ftueView.setBackgroundDrawable(splashBackgroundImage);
		}

		// The tour shows on the first run, or when kTakeATour asks for it.
		if (!mIsFTUECompleted || mIsUserReEntered) {
			showFTUEPages();
			return;
		}

		// Without the tour: posted after the content downloads are scheduled, so the main menu opens
		// 4000 ms later unless Back acts first. With it, its buttons and Back lead on.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				launchMainMenuActivity();
			}
		}, 4000);
	}

	/**
	 * Shows Get Started only while the last tour page is selected and hides it on every other
	 * page.
	 */
	private LastPageSelectedListener mViewPagerLastPageSelectedListener = new LastPageSelectedListener() {
		@Override
		public void onLastPageSelected(boolean isLastePageSelected) {
			if (isLastePageSelected) {
				mGetStartedButton.setVisibility(View.VISIBLE);
			} else {
				mGetStartedButton.setVisibility(View.GONE);
			}
		}
	};

	private void launchContentDownloader() {
		// The Handler is created in init, so its runnables run on that same thread after init has
		// returned. The three downloads are posted separately with the same 10 ms delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Downloading ProductFeed
				downloadProductsFeed(mTestEnv);
				downloadProductsCSSData(mTestEnv);
			}
		}, 10);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Downloading FXRatesFeed
				downloadFXRatesFeed(mTestEnv);
			}
		}, 10);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Downloading InterestRates
				downloadInterestRates(mTestEnv);
			}
		}, 10);

	}

	private void loadMSiteSwitchService() {
		String msiteLinkage = Values.URL_MSITE;
		MSiteServiceClient.getInstance().init(false, null, msiteLinkage, true,
				true);
	}

	/**
	 * In stub mode the feed is read from a bundled asset instead of the network. The flag is set
	 * only when init returns without throwing.
	 */
	private void downloadProductsFeed(String testEnv) {
		ProductService.getInstance().setCurrentEnv(testEnv)
				.setCurrentBrand(Values.BRAND_NAME);
		if (ProductService.getInstance().inStubMode()) {
			AssetManager assets = getAssets();
			try {
				InputStream is = assets
						.open("stg_productRoot_sample.txt");
				ProductService.getInstance().init(is);
				mIsProductsFeedDownloaded = true;
			} catch (IOException e) {
				Environment.logError(TAG, e);
			}
		} else {
			try {
				ProductService.getInstance().init(CURRENT_ACTIVITY);
				mIsProductsFeedDownloaded = true;
			} catch (Exception e) {
				Environment.logError(TAG, e);
			}
		}
	}

	/**
	 * Has no stub branch, so the CSS downloader starts whatever inStubMode reports.
	 */
	private void downloadProductsCSSData(String testEnv) {
		ProductService.getInstance().setCurrentEnv(testEnv)
				.setCurrentBrand(Values.BRAND_NAME);
		ProductService.getInstance().initMorelloContentCSSDownloader(
				CURRENT_ACTIVITY);
	}

	private void downloadInterestRates(String testEnv) {
		// Unlike the products flag, this one is set before init runs, whatever its outcome.
		mIsInterestRatesDownloaded = true;
		InterestRatesService.getInstance().setCurrentEnv(testEnv)
				.setCurrentBrand(Values.BRAND_NAME);
		if (InterestRatesService.getInstance().inStubMode()) {
			AssetManager am = getAssets();
			try {
				InputStream streamInterest = am
						.open("InterestRates.txt");
				InputStream streamComparison = am
						.open("ComparisonRate.txt");

				// Both assets must open first; if the second open throws, init is never called.
				InterestRatesService.getInstance().init(streamInterest,
						streamComparison);
			} catch (IOException e) {
				Environment.logError(TAG, e);
			}
		} else {
			InterestRatesService.getInstance().init(CURRENT_ACTIVITY);
		}
	}

	private void downloadFXRatesFeed(String testEnv) {
		FXRatesService.getInstance().setCurrentEnv(testEnv)
				.setCurrentBrand(Values.BRAND_NAME);

		// Uses the same stub-or-live choice as the products feed.
		if (FXRatesService.getInstance().inStubMode()) {
			AssetManager assets = getAssets();
			try {
				InputStream is = assets
						.open("FXRates_sample_json.txt");
				FXRatesService.getInstance().init(is);
			} catch (IOException e) {
				Environment.logError(TAG, e);
			}
		} else {
			FXRatesService.getInstance().init(CURRENT_ACTIVITY);
		}
	}

	/**
	 * The lifecycle hooks from here on are empty; all setup happens in onViewCreate.
	 */
	@Override
	protected void onViewStart() {
	}

	@Override
	protected void onViewRestart() {
	}

	@Override
	protected void onViewResume() {
	}

	@Override
	protected void onViewPause() {
	}

	@Override
	protected void onViewStop() {
	}

	@Override
	protected void onViewDestroy() {
	}

	@Override
	protected void onViewNewIntent(Intent intent) {
	}

	@Override
	protected int getContentLayout() {
		return R.layout.first_time_experience_layout;
	}

	@Override
	protected void onViewLowMemory() {
	}

	private void loadPreferences() {

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(CURRENT_ACTIVITY);
		// The false default makes a fresh install, with no stored value, show the tour.
		mIsFTUECompleted = mSharedPreferences.getBoolean(mPreferenceKey, false);

		Environment.logInfo("onViewStart", "mIsFTUECompleted: "
				+ mIsFTUECompleted);
	}

	@Override
	protected void onViewResumeFragments() {
	}

	/**
	 * The flag is written before the pages are shown, with a blocking commit, so leaving halfway
	 * through still stops the tour from opening by itself on the next launch.
	 */
	protected void showFTUEPages() {
		AnalyticsManager.track(CURRENT_ACTIVITY,
				getString(R.string.tutorial));
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(mPreferenceKey, true);
		editor.commit();

		mPageAdapter = new FTUEPageAdapter(getSupportFragmentManager(),
				getFTUEFragment());
		mFTUEViewPager = (ViewPager) findViewById(R.id.pager);
		mFTUEViewPager.setAdapter(mPageAdapter);
		mFTUEViewPager.setOnPageChangeListener(new ViewPagerPageIndicator(
				this, mViewPagerLastPageSelectedListener,
				R.id.page_indicator, NO_OF_FTUE_PAGES));

		// Display FTUE pages
		mCloseFUTEButton.setVisibility(View.VISIBLE);
		mFTUEViewPager.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.tour_content_layout))
				.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.page_indicator))
				.setVisibility(View.VISIBLE);
		// Enabled last, once the pager, its adapter and its views are all set up.
		mIsPagesSwipable = true;
	}

	private List<FTUEFragment> getFTUEFragment() {
		List<FTUEFragment> fragmentsList = new ArrayList<FTUEFragment>();

		for (int i = 0; i < NO_OF_FTUE_PAGES; i++) {
			// Pages are numbered from 1; with three pages, i = 0, 1, 2 gives fragments 1, 2, 3.
			FTUEFragment ftueFragment = new FTUEFragment(i + 1);
			fragmentsList.add(ftueFragment);
		}
		return fragmentsList;
	}

	/**
	 * Launch MainMenu Activity.
	 */
	private void launchMainMenuActivity() {
		// Example: the user presses Back during the 4000 ms wait, so mIsLaunchCancelled becomes
		// true and the posted runnable does nothing.
		if (!mIsLaunchCancelled) {
			Intent intnet = new Intent(CURRENT_ACTIVITY,
					ShelfMenuBaseActivity.class);
			// REORDER_TO_FRONT brings an existing ShelfMenuBaseActivity forward instead of
			// stacking a new one, and finish removes this screen from the back stack.
			intnet.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intnet);
			finish();

			// My Bankers Details Screen will be launched only for the First
			// time after the application launched
			if (!getBooleanPreference("SHOWN_MY_BANKER_DETAIL", false)) {
				StringBuffer buffer = new StringBuffer(
						LinkageDefinitions.Linkage.MY_BANKER_DETAILS.getLink());
				// isFirst records whether a parameter has been appended. The first call passes
				// true, and the second passes false if the first call returned true. The "50" must
				// match the request code checked in onViewActivityResult.
				boolean isFirst = false;
				isFirst |= AppInternalLinkage
						.appendLinkageParameter(buffer, "AppInternalLinkage_HandleForResult", "50", !isFirst);
				isFirst |= AppInternalLinkage
						.appendLinkageParameter(buffer, "routed_from_ftue_screen", "true", !isFirst);
				AppInternalLinkage.handleLink(buffer.toString());
				// Set after the link is handled, so later launches skip the banker details screen.
				setBooleanPreference("SHOWN_MY_BANKER_DETAIL", true);
			}
		}
	}

	/**
	 * handle activity result as current activity is AppInternalLinkage Handle
	 * for result activity
	 * 
	 */
	@Override
	protected boolean onViewActivityResult(int requestCode, int resultCode,
			Intent data) {
		boolean result = false;
		// Request code 50 comes from the banker link's handle-for-result parameter. An OK result
		// closes this screen and opens the home link; every other result goes to the base class.
		if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
			finish();
			AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.HOME
					.getLink());
			result = true;
		} else {
			result = super.onViewActivityResult(requestCode, resultCode, data);
		}
		return result;
	}

	@Override
	protected boolean onViewBackPressed() {
		// Set before the base handling runs, so a pending timer launch is blocked whatever the
		// base class does with Back.
		mIsLaunchCancelled = true;
		return super.onViewBackPressed();
	}
}
