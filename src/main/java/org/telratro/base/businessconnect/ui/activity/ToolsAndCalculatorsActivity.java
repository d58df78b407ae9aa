/*
 * Shows the tools and calculators menu, with a shared footer and two entries: an FX calculator and
 * a savings account comparison tool. Both entries use one click listener, and each opens its
 * internal link only when its own check passes; otherwise a dismiss-only popup shows the
 * no-internet message. The start and resume hooks keep the soft keyboard hidden, and the remaining
 * lifecycle hooks are left empty.
 */
package org.telratro.base.businessconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.List;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.pojo.MenuSelectionObject;
import org.telratro.base.businessconnect.ui.manager.ProductsFooterManager;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.morrello.service.FXRatesService;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

public class ToolsAndCalculatorsActivity extends BCActivityBase {
	List<MenuSelectionObject> mProductFamiliesList;

	private View.OnClickListener mItemsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.fx_calculator_layout) {
				// The FX calculator depends on FXRatesService having its rates content ready
				// rather than on a live connection check, but when the content is not ready it
				// shows the same no-internet text.
				if (FXRatesService.getInstance().isFXRatesContentReady()) {
					AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.FX_CALCULATOR
							.getLink());
				} else {
					showErrorMessage(getResources().getString(
							R.string.sl_err_01_no_internet));
				}
			} else if (viewId == R.id.account_comparison_layout) {
				// The comparison tool is a linked page, so it is gated on the current connectivity
				// check instead.
				if (isInternetConnectionAvailable()) {
					AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.SAVING_AC_COMPARIOSN_TOOL
							.getLink());
				} else {
					showErrorMessage(getResources().getString(
							R.string.sl_err_01_no_internet));
				}
			}
		}
	};

	@Override
	protected void onViewCreate(Bundle savedInstanceState) {
		super.onViewCreate(savedInstanceState);
		setScreenTitle(getResources().getString(R.string.tools_and_calc));
		AnalyticsManager.track(CURRENT_ACTIVITY, "Tools");
		
		View footerLayout = findViewById(R.id.footer);
		// Only the constructor is called here, and the manager it returns is not kept in any
		// field.
		new ProductsFooterManager(
				CURRENT_ACTIVITY, (ViewGroup) footerLayout);
		
		findViewById(R.id.fx_calculator_layout).setOnClickListener(mItemsClickListener);
		findViewById(R.id.account_comparison_layout).setOnClickListener(mItemsClickListener);
	}

	/**
	 * Both dialog buttons only hide the popup, so the user stays on this screen whichever one they
	 * press.
	 */
	private void showErrorMessage(String message) {
		showPopupMessageNotification(message,
				new NRGeneralAlertView.SimplifiedLogonDialogListener() {
					@Override
					public void onDialogPositiveClick(UserInteractionAwareView view) {
						view.hide();
					}

					@Override
					public void onDialogNegativeClick(UserInteractionAwareView view) {
						view.hide();
					}
				});
	}

	@Override
	protected void onViewResume() {
		// Closing the keyboard on every resume covers a return from another screen with the
		// keyboard still open.
		this.closeSoftInputKeyBoard();
	}

	@Override
	protected void onViewStart() {
		// SOFT_INPUT_STATE_HIDDEN stops the window from opening the keyboard when it gains focus.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onViewRestart() {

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
	protected void onViewLowMemory() {

	}

	@Override
	protected void onViewResumeFragments() {

	}

	@Override
	protected int getContentLayout() {
		return R.layout.tools_and_calculators_layout;
	}

}
