/*
 * Builds a modal alert popup from the nr_general_dialog layout, choosing the title, body and
 * button labels from an integer alert type. A caller constructs it with an Activity and may preset
 * strings through the popup setters. It then calls initDialog, which resolves the texts, writes
 * them into the widgets and binds both buttons to a SimplifiedLogonDialogListener. The string
 * fields are read only inside initDialog, so any setter call must come before it. show and hide
 * play bounce animations, and hide waits for its animation to end before making the view gone and
 * asking the hosting ActivityBase to clear its popup content.
 */
package org.telratro.base.businessconnect.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.telratro.base.businessconnect.R;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.event.AnimationListener;
import org.telratro.ng.recipe.manager.ActivityTransitionManager;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

/**
 * This class displays a generic alert.
 * 
 * Title, content and the positive / negative commands
 * are chosen based on the alert type.
 */
public class NRGeneralAlertView extends RelativeLayout implements UserInteractionAwareView {
	
	/**
	 * Alert type codes accepted by initDialog, each selecting one case of its switch; a value with
	 * no case leaves the string fields as they already were.
	 */
	public static final int NR_DIALOG_CLEAR_DETAIL = 1;
	public static final int NR_DIALOG_DONT_REMEMBER_ME = 2;
	public static final int NR_DIALOG_FORGOT_DETAIL = 3;
	public static final int NR_DIALOG_POPUP_NOTIFICATION = 4;
	public static final int NR_DIALOG_POPUP_SELECTION = 5;
	public static final int NR_DIALOG_INVALID_SESSION = 6;
	public static final int NR_DIALOG_ROOTED_DEVICE = 7;
	public static final int NR_DIALOG_UNSAVE_CARD_ACCESS_NO = 8;
	public static final int NR_DIALOG_SEND_RESULT_TO_LIVEPERSON = 9;
	
	private TextView txtTitle;
	private TextView txtBodyContent;
	private TextView txtBodySubContent;
	private TextView txtPositiveCommand;
	private TextView txtNegativeCommand;
	
	/**
	 * Texts resolved by initDialog; they persist on the instance between calls, which is what lets
	 * the setters and the null-checking cases keep earlier values.
	 */
	private String strTitle;
	private String strBodyContent;
	private String strBodySubContent;
	private String strPositiveCommand;
	private String strNegativeCommand;
	private CheckBox chckDontShowAgain;
	
	/**
	 * Row holding the two command buttons; its weight sum is changed when the negative button is
	 * hidden.
	 */
	private LinearLayout layoutButtons;
	
	/**
	 * Listener to response back clicked event.
	 */
    public interface SimplifiedLogonDialogListener {
        /**
         * Both callbacks receive this view itself, so one listener can serve several alerts and
         * tell them apart, for example through getAlertViewID.
         */
        public void onDialogPositiveClick(UserInteractionAwareView dialog);
        public void onDialogNegativeClick(UserInteractionAwareView dialog);
    }
    
	/**
	 * Set by initDialog and dereferenced only when a button is clicked, so it must be assigned
	 * before the user can tap.
	 */
	private SimplifiedLogonDialogListener mListener;
	
	/**
	 * Kept as the constructing context; it is cast to Activity in the constructor and to
	 * ActivityBase in hide, so the context passed in must be both.
	 */
	private Context base;
	/**
	 * Type from the last initDialog call, 0 before the first one; the title and positive setters
	 * compare against it.
	 */
	private int intAlertViewID;

	public NRGeneralAlertView(Context ctx) {
		super(ctx);
		// Lets children draw outside this layout's bounds.
		this.setClipChildren(false);
		base = ctx;
		LayoutInflater inflater = ((Activity) base).getLayoutInflater();
		// Inflated against this view for layout parameters but not attached, so it is added
		// explicitly once its widgets are found.
		View view = inflater.inflate(R.layout.nr_general_dialog, this, false);
		
		txtTitle			 = (TextView) view.findViewById(R.id.nr_dlg_title);
		txtBodyContent 	 	 = (TextView) view.findViewById(R.id.nr_dlg_content_msg);
		layoutButtons 		 = (LinearLayout) view.findViewById(R.id.nr_general_dlg_buttons_layout);
		txtPositiveCommand = (TextView) view.findViewById(R.id.nr_dlg_positive_btn);
		txtNegativeCommand = (TextView) view.findViewById(R.id.nr_dlg_negative_btn);
		this.addView(view);
	}
	
	/**
	 * ctx supplies the string resources; blnDontShowAgain has an effect only when the checkbox
	 * field is non-null.
	 */
	public void initDialog(SimplifiedLogonDialogListener listener, 
			int alertViewID, Context ctx, boolean blnDontShowAgain) {
	
		mListener = listener;
		this.intAlertViewID = alertViewID;
		
		switch(alertViewID)
		{
			case NR_DIALOG_CLEAR_DETAIL: {
				strTitle = ctx.getResources().getString(R.string.sl_dlg_ClearMyDetailTitle);
				strBodyContent = ctx.getResources().getString(R.string.sl_dlg_ClearMyDetailMessage);
				strPositiveCommand = ctx.getResources().getString(R.string.sl_dlg_ClearMyDetailPositive);
				strNegativeCommand = ctx.getResources().getString(R.string.sl_dlg_ClearMyDetailNegative);
				break;
			}
			case NR_DIALOG_DONT_REMEMBER_ME: {
				strTitle = ctx.getResources().getString(R.string.sl_dlg_DontRememberMeTitle);
				strBodyContent = ctx.getResources().getString(R.string.sl_dlg_DontRememberMeMessage);
				strPositiveCommand = ctx.getResources().getString(R.string.sl_dlg_DontRememberMePositive);
				strNegativeCommand = ctx.getResources().getString(R.string.sl_dlg_DontRememberMeNegative);
				break;
			}
				
			case NR_DIALOG_FORGOT_DETAIL: {
				strTitle = ctx.getResources().getString(R.string.dlg_forgot_title);
				strBodyContent = ctx.getResources().getString(R.string.dlg_forgot_msg);
				strBodySubContent = null;
				strPositiveCommand = ctx.getResources().getString(R.string.dlg_forgot_positive);
				strNegativeCommand = ctx.getResources().getString(R.string.dlg_cancel);
				break;
			}
				
			case NR_DIALOG_POPUP_NOTIFICATION: {
				// The title and divider are hidden up front for this type, though a title string
				// is still resolved for the title check below.
				txtTitle.setVisibility(View.GONE);
				
				findViewById(R.id.dialog_divid_line).setVisibility(View.GONE);
				strTitle = ctx.getResources().getString(R.string.sl_dlg_popupMsgTitle);
				// Keeps a message given through setContentOnPopupDialog and falls back to the
				// default only when none was set.
				if(null==strBodyContent){
					strBodyContent = ctx.getResources().getString(R.string.sl_dlg_popupMessage);
				}
				strPositiveCommand = ctx.getResources().getString(R.string.sl_dlg_popupMsgPositive);	
				// A null negative command makes the code below hide the negative button, leaving a
				// single-button alert.
				strNegativeCommand = null;
				break;
			}
			
			case NR_DIALOG_POPUP_SELECTION: {
				// Every field here is kept if already non-null, so values from the setters or from
				// an earlier initDialog on the same instance survive; defaults fill only the gaps.
				if(strTitle == null) {
					strTitle = ctx.getResources().getString(R.string.sl_dlg_popupMsgTitle);
				}
				if(null==strBodyContent){
					strBodyContent = ctx.getResources().getString(R.string.sl_dlg_popupMessage);
				}
				if(strPositiveCommand == null) {
					strPositiveCommand = ctx.getResources().getString(R.string.sl_dlg_popupMsgPositive);
				}
				if(strNegativeCommand == null) {
					strNegativeCommand = ctx.getResources().getString(R.string.sl_dlg_popupMsgNegative);
				}
					
				
				break;
			}
				
			case NR_DIALOG_INVALID_SESSION: {
				strTitle = ctx.getResources().getString(R.string.sl_dlg_popupMsgTitle);
				if(null==strBodyContent){
					strBodyContent = ctx.getResources().getString(R.string.sl_dlg_popupMessage);
				}
				// Same single-button shape as the notification, but the button is labelled with
				// the logout string.
				strPositiveCommand = ctx.getResources().getString(R.string.sl_dlg_popupMsgLogout);
				strNegativeCommand = null;
				break;
			}
			
			case NR_DIALOG_ROOTED_DEVICE: {
				strTitle = ctx.getResources().getString(R.string.sl_dlg_warningTitle);
				if(null==strBodyContent){
					strBodyContent = ctx.getResources().getString(R.string.sl_dlg_popupMessage);
				}
				strPositiveCommand = ctx.getResources().getString(R.string.sl_dlg_popupMsgPositive);
				strNegativeCommand = null;
				break;
			}
			
			case NR_DIALOG_UNSAVE_CARD_ACCESS_NO: {
				strTitle = ctx.getResources().getString(R.string.unsave_card_access_no);
				strBodyContent = ctx.getResources().getString(R.string.nr_unsave_details_message);
				strPositiveCommand = ctx.getResources().getString(R.string.Yes);
				strNegativeCommand = ctx.getResources().getString(R.string.dlg_no);
				break;
			}
			
			case NR_DIALOG_SEND_RESULT_TO_LIVEPERSON: {		
				// This title equals the mobile_banking string, which the title check below treats
				// as a signal to hide the title bar and focus the body instead.
				strTitle  = this.getResources().getString(R.string.mobile_banking);
				strBodyContent = ctx.getResources().getString(R.string.dlg_send_result_msg);
				strBodySubContent = null;
				strPositiveCommand = ctx.getResources().getString(R.string.dlg_send_positive);
				strNegativeCommand = ctx.getResources().getString(R.string.dlg_dont_send_negative);
				break;
			}
			
		}
		
		/* Show do not show again filter checkbox (not inflated from the layout) */
		if(blnDontShowAgain && chckDontShowAgain != null)
			chckDontShowAgain.setVisibility(View.VISIBLE);

		/* Assign title */
		if(!strTitle.equalsIgnoreCase(this.getResources().getString(R.string.mobile_banking))) {
			// The title is shown only when it differs, ignoring case, from the mobile_banking
			// string; otherwise the title and divider are hidden and focus moves to the body.
			txtTitle.setText(strTitle);
			txtTitle.setContentDescription(strTitle);
			
			requestFocusOnView(txtTitle);
		}
		else{
			txtTitle.setVisibility(View.GONE);
			findViewById(R.id.dialog_divid_line).setVisibility(View.GONE);
			requestFocusOnView(txtBodyContent);
		}
		
		/* dialog body content */
		txtBodyContent.setText(strBodyContent);
		// The same string is set as content description, so accessibility services read exactly
		// what is displayed.
		txtBodyContent.setContentDescription(strBodyContent);
		
		/* Assign positive action name */
		txtPositiveCommand.setText(strPositiveCommand);
		txtPositiveCommand.setContentDescription(strPositiveCommand);
		// The positive button is bound for every alert type, because each case assigns a positive
		// label.
		txtPositiveCommand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onDialogPositiveClick(NRGeneralAlertView.this);
			}
		});
		
		/* Assign negative action name if exists */
		if(strNegativeCommand!=null)
		{
			// The negative button is labelled and bound only when a negative command was resolved
			// or supplied.
			txtNegativeCommand.setText(strNegativeCommand);
			txtNegativeCommand.setContentDescription(strNegativeCommand);
			txtNegativeCommand.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mListener.onDialogNegativeClick(NRGeneralAlertView.this);
				}
			});
		}
		else
		{
			// With the negative button gone, the row's weight sum is set to 1 so only the
			// remaining positive button is accounted for.
			txtNegativeCommand.setVisibility(View.GONE);
			layoutButtons.setWeightSum(1);
		}
		
	}
	
	/*
	 * Request focus for specific view, when multi valuated views in the same screen
	 */
	private void requestFocusOnView(final View view) {
		// A no-argument Handler binds to the calling thread's Looper, so initDialog must run on a
		// Looper thread; the focus request runs 200 ms later instead of during the current call.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.requestFocus();
			}
		}, 200);
	}
	
	/**
	 * Applies only when the last initDialog used NR_DIALOG_POPUP_SELECTION, and it only changes
	 * the stored field, so the new title appears after a later initDialog on this instance.
	 */
	public void setTitleOnPopupDialog(String title){
		if (title!=null)
			if (intAlertViewID==NRGeneralAlertView.NR_DIALOG_POPUP_SELECTION)
				strTitle = title;
	}
	
	/**
	 * Same rule as the title setter: effective only for NR_DIALOG_POPUP_SELECTION and only on the
	 * next initDialog.
	 */
	public void setPositiveOnPopupDialog(String positive){
		if (positive!=null)
			if (intAlertViewID==NRGeneralAlertView.NR_DIALOG_POPUP_SELECTION)
				strPositiveCommand = positive;
	}
	
	public void setNegativeOnPopupDialog(String negative){
		// No type check: the value is stored for any type, but only the popup selection case keeps
		// it; the other cases overwrite the negative command.
		if (negative!=null)
			strNegativeCommand = negative;
	}
	
	public void setContentOnPopupDialog(String message){
		// Kept by the notification, selection, invalid session and rooted device cases; the other
		// types overwrite it with their own message.
		if (message!=null)
			strBodyContent = message;
	}
	
	public int getAlertViewID() {
		return intAlertViewID;
	}
	
	/*
	 * Implement UserInteractionAwareView interfaces.
	 */
	@Override
	public boolean isCancellable() {
		// Fixed flags for the popup contract: this alert is not cancellable, is modal and is
		// dimmable.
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
		// Visibility is set before the animation starts so the bounce-in is drawn.
		setVisibility(View.VISIBLE);
		startAnimation(ActivityTransitionManager.getAnimation(R.anim.popup_bounce_in));
	}

	@Override
	public void hide() {
		// Hiding is deferred to the end of the bounce-out so the animation stays visible; only
		// then is the view made gone and the host's popup content cleared.
		Animation anim = ActivityTransitionManager.getAnimation(R.anim.popup_bounce_out);
		anim.setAnimationListener(new AnimationListener (){
			@Override
			public void onAnimationEnd(Animation animation) {
				NRGeneralAlertView.this.setVisibility(View.GONE);
				((ActivityBase) base).clearPopupContent();
			}			
		});		
		startAnimation(anim);
	}

}
