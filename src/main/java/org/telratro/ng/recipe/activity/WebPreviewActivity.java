/*
 * Hosts a WebPreviewFragment set up from intent extras keyed by the PARAM_ constants. onViewCreate
 * decides nav bar and title bar visibility, the HTTP method and the request parameters, then adds
 * the fragment to web_preview_layout. Back presses are handed to that fragment.
 */
package org.telratro.ng.recipe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.base.HttpBase;
import org.telratro.ng.recipe.fragment.WebPreviewFragment;

public class WebPreviewActivity extends ActivityBase {
	public static final String PARAM_REQUEST_METHOD = "request_method";
	public static final String PARAM_URL = "url";
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_SPECIAL_URLS = "special_urls";
	public static final String PARAM_REQUEST_PARAMS = "request_params";
	public static final String PARAM_SPECIAL_URL_HANDLER_CLASS_NAME = "special_url_handler_class_name";
	public static final String PARAM_NAV_BAR_VISIBILITY = "nav_bar_visible";

	private WebPreviewFragment fragment;

	@Override
	protected void onViewCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();

		//hide navBar when requested
		if (intent.getStringExtra(PARAM_NAV_BAR_VISIBILITY) != null) {

			// Only the string false, in any case, hides the nav bar; a missing extra or any other
			// value leaves it as the base class set it.
			if ("false".equalsIgnoreCase(intent.getStringExtra(PARAM_NAV_BAR_VISIBILITY))) {
				setNavigationMenuVisibility(false);
			}
		}

		String url = intent.getStringExtra(PARAM_URL);
		String title = intent.getStringExtra(PARAM_TITLE);

		// Without a title the title bar is hidden; with one, its back button finishes the
		// activity.
		if (title == null) {
			setTitleBarVisibility(false);
		} else {
			titleBarManager.setPageTitle(title);
			titleBarManager.setBackButton(R.drawable.sld_back, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		HttpBase.HttpTransport.METHOD requestMethod = HttpBase.HttpTransport.METHOD.GET;
		String method = intent.getStringExtra(PARAM_REQUEST_METHOD);

		// GET is the default; only a value equal to the POST method name, ignoring case, switches
		// to POST, and any other string stays GET.
		if (method != null) {
			if (method.equalsIgnoreCase(HttpBase.HttpTransport.METHOD.POST.name)) {
				requestMethod = HttpBase.HttpTransport.METHOD.POST;
			}
		}

		String requestParams = intent.getStringExtra(PARAM_REQUEST_PARAMS);

		// A POST with no params gets an empty string, while a GET keeps null, and that is what
		// reaches setRequestParams.
		if (requestParams == null) {
			if (requestMethod == HttpBase.HttpTransport.METHOD.POST) {
				requestParams = "";
			}
		}

		fragment = new WebPreviewFragment(url, intent.getStringExtra(PARAM_SPECIAL_URLS), intent.getStringExtra(PARAM_SPECIAL_URL_HANDLER_CLASS_NAME));
		fragment.setRequestMethod(requestMethod);
		if (requestParams != null) {
			// Every occurrence is removed, so a=1&appAction=post&b=2 becomes a=1&b=2.
			requestParams = requestParams.replace("&appAction=post", "");
		}
		fragment.setRequestParams(requestParams);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.web_preview_layout, fragment);
		ft.commit();
	}

	@Override
	protected void onViewStart() {

	}

	@Override
	protected void onViewResume() {

	}

	@Override
	public int getContentLayout() {
		return R.layout.activity_web_preview;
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
	protected void onViewRestart() {

	}

	@Override
	protected void onViewNewIntent(Intent intent) {

	}

	@Override
	protected void onViewLowMemory() {

	}

	@Override
	protected void onViewResumeFragments() {
	}

	@Override
	protected boolean onViewBackPressed() {
		// fragment is assigned in onViewCreate, so back handling needs create to have run; the
		// fragment's answer is returned as is.
		return fragment.onBack();
	}

	/**
	 * Returns null until onViewCreate has run.
	 */
	public WebPreviewFragment getPreviewFragment() {
		return fragment;
	}
}
