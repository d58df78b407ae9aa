/*
 * Shows a modal popup with two logon choices inflated from nr_sl_options_dialog. A tap on the
 * security number entry reports a positive click, and a tap on the internet password entry reports
 * a negative click. Both go to the listener given to initDialog. show and hide animate like the
 * general alert, and once the bounce-out ends the BCActivityBase clears its popup content.
 */
package org.telratro.base.businessconnect.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.ng.recipe.event.AnimationListener;
import org.telratro.ng.recipe.manager.ActivityTransitionManager;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

public class NRLogonOptionsAlertView extends LinearLayout implements UserInteractionAwareView {
	
	private CheckedTextView chktxtSecurityNumber;
	private CheckedTextView chktxtInternetPasword;
	
	private NRGeneralAlertView.SimplifiedLogonDialogListener mListener;
	
	private BCActivityBase base;

	public NRLogonOptionsAlertView(BCActivityBase context) {
		super(context);
		this.setClipChildren(false);
		base = context;
		LayoutInflater inflater = base.getLayoutInflater();
		// Inflated without attaching, then added below so both entries are found before the view
		// joins this layout.
		View view = inflater.inflate(R.layout.nr_sl_options_dialog, this, false);
		
		chktxtSecurityNumber = (CheckedTextView) view.findViewById(R.id.nr_sl_dlg_security_num);
		// The click handlers are installed in the constructor but read mListener only when tapped,
		// so initDialog must be called before the popup is shown.
		chktxtSecurityNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onDialogPositiveClick(NRLogonOptionsAlertView.this);
			}
		});
		
		chktxtInternetPasword = (CheckedTextView) view.findViewById(R.id.nr_sl_dlg_internet_pwd);
		chktxtInternetPasword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onDialogNegativeClick(NRLogonOptionsAlertView.this);
			}
		});
		
		this.addView(view);
		
	}
	
	/**
	 * Stores the listener that receives both choices, with this view passed back as the dialog.
	 */
	public void initDialog(NRGeneralAlertView.SimplifiedLogonDialogListener listener) {
		mListener = listener;
	}

	@Override
	public boolean isCancellable() {
		// Fixed popup flags: not cancellable, modal and dimmable.
		return false;
	}

	@Override
	public boolean isUIModal() {
		return true;
	}

	@Override
	public boolean isDimmable() {
		return true;
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
		startAnimation(ActivityTransitionManager.getAnimation(R.anim.popup_bounce_in));
	}

	@Override
	public void hide() {
		// The view is hidden and the host's popup content cleared only after the bounce-out
		// animation finishes.
		Animation anim = ActivityTransitionManager.getAnimation(R.anim.popup_bounce_out);
		anim.setAnimationListener(new AnimationListener (){
			@Override
			public void onAnimationEnd(Animation animation) {
				NRLogonOptionsAlertView.this.setVisibility(View.GONE);
				base.clearPopupContent();
			}			
		});		
		startAnimation(anim);
	}

}
