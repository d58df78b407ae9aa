/*
 * Shows a modal promotion popup inflated from nr_promotion_dialog, with positive and negative
 * buttons and a "don't show again" checkbox. Button taps are forwarded to the listener set by
 * initSimplifiedLogonDialog, with this view as the dialog. canShowMeAgain exposes the checkbox
 * state so the caller can decide whether to show the popup again. show and hide animate like the
 * other alerts, and the host's popup content is cleared after the bounce-out.
 */
package org.telratro.base.businessconnect.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.ng.recipe.event.AnimationListener;
import org.telratro.ng.recipe.manager.ActivityTransitionManager;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

public class NRLogonPromotionAlertView extends RelativeLayout implements UserInteractionAwareView {
	
	private TextView txtPositiveCommand;
	private TextView txtNegativeCommand;
	private CheckBox cbDontShowAgain;
	
	private NRGeneralAlertView.SimplifiedLogonDialogListener mListener;
	
	private BCActivityBase base;

	public NRLogonPromotionAlertView(BCActivityBase context) {
		super(context);
		this.setClipChildren(false);
		base = context;
		LayoutInflater inflater = base.getLayoutInflater();
		View view = inflater.inflate(R.layout.nr_promotion_dialog, this, false);
		
		txtPositiveCommand = (TextView) view.findViewById(R.id.sl_dlg_positive_btn);
		// The handlers read mListener at click time, so initSimplifiedLogonDialog must run before
		// the user can tap either button.
		txtPositiveCommand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onDialogPositiveClick(NRLogonPromotionAlertView.this);
			}
		});
		
		txtNegativeCommand = (TextView) view.findViewById(R.id.sl_dlg_negative_btn);
		txtNegativeCommand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onDialogNegativeClick(NRLogonPromotionAlertView.this);
			}
		});
		// Unlike the general alert's checkbox, this one is looked up from the inflated layout, so
		// canShowMeAgain can read it directly.
		cbDontShowAgain = (CheckBox) view.findViewById(R.id.sl_cb_dontshowagain);
		this.addView(view);
		
	}
	
	public void initSimplifiedLogonDialog(NRGeneralAlertView.SimplifiedLogonDialogListener listener) {
		mListener = listener;
	}
	
	/**
	 * True while the box is unchecked; a caller can read it from inside a click callback to decide
	 * whether to show the promotion again.
	 */
	public boolean canShowMeAgain(){
		return !cbDontShowAgain.isChecked();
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
		// Visibility is cleared and the host's popup content released only when the bounce-out
		// animation ends.
		Animation anim = ActivityTransitionManager.getAnimation(R.anim.popup_bounce_out);
		anim.setAnimationListener(new AnimationListener (){
			@Override
			public void onAnimationEnd(Animation animation) {
				NRLogonPromotionAlertView.this.setVisibility(View.GONE);
				base.clearPopupContent();
			}			
		});		
		startAnimation(anim);
	}

}
