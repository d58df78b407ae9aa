/*
 * Builds the "speak to a business expert" contact screen on top of ContactUsBaseActivity, using
 * the layout returned by getContentLayout. onViewCreate sets the title, hides the product row and
 * relabels the call text. It shows the appointment button only for one brand, and points the
 * footer, appointment and info views at one shared click listener. That listener picks its action
 * by view id: dial a number, open the branch map, open the appointment page, or open the help
 * link. setNearestBranch writes a branch address into the screen when the layout holds the label
 * for it.
 */
package org.telratro.base.businessconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.ContactUsBaseActivity;
import org.telratro.base.businessconnect.ui.adapter.LocateUsAdapter;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.util.AppInternalLinkage;

public class SpeakToBusinessExpertActivity extends ContactUsBaseActivity {
	/**
	 * One listener serves every clickable view on this screen and branches on the clicked view's
	 * id; an id it does not match does nothing.
	 */
	private View.OnClickListener mFooterItemsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int ViewId = v.getId();
			if (ViewId == R.id.call_helpline_tv) {
				AppInternalLinkage.handleLink(AppInternalLinkage
						.getDialLinkage(getResources().getString(
								R.string.speak_to_business_expert_phone_no)));
			} else if (ViewId == R.id.visit_nearest_branch_layout) {
				// open the branch locator map
				LocateUsAdapter.getInstance().startMapView(CURRENT_ACTIVITY, true);
			} else if (ViewId == R.id.setup_appointment_button) {
				// The appointment page opens only while a connection is reported; otherwise the
				// no-internet message is shown instead.
				if (ActivityBase.isInternetConnectionAvailable()) {
					AppInternalLinkage.handleLink(AppInternalLinkage
							.getViewLinkage(getResources().getString(
									R.string.setup_appointment_url)));
				} else {
					// show message for no internet connection
					showErrorMessage(CURRENT_ACTIVITY.getResources().getString(
							R.string.sl_err_01_no_internet), false);
				}
			} else if (ViewId == R.id.info_imageview) {
				AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.APPLICATION_HELP
						.getLink());
			}
		}
	};
	
	@Override
	protected void onViewCreate(Bundle savedInstance) {
		super.onViewCreate(savedInstance);
		setScreenTitle(getResources().getString(R.string.speak_to_business_expert_title));
		
		// The appointment button is shown and wired only when the brand package resource equals
		// "stg", ignoring case, so "STG" also matches; for other brands the button keeps whatever
		// visibility the layout gives it and gets no listener.
		if(getResources().getString(R.string.brand_package).equalsIgnoreCase("stg"))
		{
			findViewById(R.id.setup_appointment_button).setVisibility(View.VISIBLE);
			findViewById(R.id.setup_appointment_button).setOnClickListener(mFooterItemsClickListener);
		}
		findViewById(R.id.prod_divider).setVisibility(View.GONE);
		findViewById(R.id.tv_prod_row_title).setVisibility(View.GONE);
		((TextView) findViewById(R.id.call_to_apply_TV))
				.setText(getResources().getString(
						R.string.speak_to_business_expert_call));
		
		ViewGroup footerViewGroup = (ViewGroup) findViewById(R.id.footer);
		setUpFooter(footerViewGroup);
		
		AnalyticsManager.track(CURRENT_ACTIVITY, "ContactUsBusinessExpert");

	}
	
	private void setUpFooter(ViewGroup footerViewGroup) {
		footerViewGroup.findViewById(R.id.call_helpline_tv).setOnClickListener(mFooterItemsClickListener);
		footerViewGroup.findViewById(R.id.visit_nearest_branch_layout).setOnClickListener(mFooterItemsClickListener);
		// The info icon is looked up on the whole activity rather than inside the footer group, so
		// it is found even when it sits outside the footer.
		findViewById(R.id.info_imageview).setOnClickListener(mFooterItemsClickListener);
	}
	
	@Override
	protected int getContentLayout() {
		return R.layout.speak_to_business_expert_layout;
	}
	

	@Override
	protected void onViewRestart() {
	}
	
	@Override
	protected void onViewResume() {
	}
	
	@Override
	protected void onViewStart() {
		super.onViewStart();
	}
	
	@Override
	protected void onViewPause() {
		
	}

	@Override
	protected void onViewStop() {
		super.onViewStop();
	}
	

	@Override
	protected void onViewDestroy() {
		
	}
	
	
	/**
	 * Nearest-ATM results are ignored on this screen; only the branch address is shown.
	 */
	@Override
	public void setNearestATM(String nearestBranchAddress) {
		
	}
	
	@Override
	public void setNearestBranch(String nearestBranchAddress) {
		TextView nearestBusinessBranchTV = (TextView) findViewById(R.id.nearest_business_branch_TV);
		// findViewById returns null when the current layout has no view with this id, and in that
		// case the address is dropped.
		if (null != nearestBusinessBranchTV) {
			nearestBusinessBranchTV.setText(nearestBranchAddress);
		}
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
}
