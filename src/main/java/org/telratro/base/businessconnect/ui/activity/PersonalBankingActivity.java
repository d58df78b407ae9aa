/*
 * Personal banking web preview that asks for logout confirmation before the user leaves. Back
 * presses are consumed and show a two-button popup; confirming fires the mobile banking logout
 * linkage to clear the web session and then finishes, while cancelling only hides the popup. The
 * popup is an NRGeneralAlertView built in selection mode, kept in mNGGeneralAlertView and shown
 * through showAlertView.
 */
package org.telratro.base.businessconnect.ui.activity;

import android.view.View;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.ng.recipe.activity.WebPreviewActivity;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

public class PersonalBankingActivity extends WebPreviewActivity{

	/**
	 * Holds the most recently built popup; each showPopupMessageSelection call replaces it.
	 */
	private NRGeneralAlertView mNGGeneralAlertView;

	@Override
	protected boolean onViewBackPressed() {
		cofirmPersonalBankingLogout();
		// Returning true consumes the back press, so the screen closes only through the dialog's
		// positive button.
		return true;
		
	}	

	
	public void cofirmPersonalBankingLogout() {
		showPopupMessageSelection(
				"",
				getResources().getString(
						R.string.sl_logout_mobile_banking_confirm),
				"Okay",
				getResources().getString(
						R.string.Cancel),
				new NRGeneralAlertView.SimplifiedLogonDialogListener() {

					@Override
					public void onDialogPositiveClick(
							UserInteractionAwareView uiav) {
						uiav.hide();

						// Clear personal banking session in web view
						AppInternalLinkage.handleLink(LinkageDefinitions.getMobileBankingLogoutLinkage());
						finish();
					}

					@Override
					public void onDialogNegativeClick(
							UserInteractionAwareView uiav) {
						uiav.hide();
					}

				});
	}
	
	public void showPopupMessageSelection(String title, String alertMessage, String positiveMessage, String negativeMessage, NRGeneralAlertView.SimplifiedLogonDialogListener dialogListener ) {
		   mNGGeneralAlertView = new NRGeneralAlertView(this);
			mNGGeneralAlertView.setTitleOnPopupDialog(title);
			mNGGeneralAlertView.setContentOnPopupDialog(alertMessage);
			mNGGeneralAlertView.setPositiveOnPopupDialog(positiveMessage);
			mNGGeneralAlertView.setNegativeOnPopupDialog(negativeMessage);
			mNGGeneralAlertView.initDialog(dialogListener,NRGeneralAlertView.NR_DIALOG_POPUP_SELECTION,this,false);   
			
			showAlertView(mNGGeneralAlertView);
		}
	
	/**
	 * Only views implementing UserInteractionAwareView are placed into the popup content and
	 * shown; any other view is ignored.
	 */
	public void showAlertView(View alertView) {
		if (alertView instanceof UserInteractionAwareView) {
			setPopupContent(alertView);
			((UserInteractionAwareView)alertView).show();
		}
	}

	public void hideAlertView(View alertView) {
		if (alertView instanceof UserInteractionAwareView) {
			((UserInteractionAwareView)alertView).hide();
		}
	}

}
