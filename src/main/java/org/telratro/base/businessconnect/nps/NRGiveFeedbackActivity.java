/*
 * Shows a feedback form that collects a rating from a slider, a free-text reason and suggestion,
 * and optional contact details, then posts them as a SOAP 1.2 request. onViewCreate picks the
 * banking wording and analytics tag from the launching intent's origin extra, then wires up the
 * slider, submit and cancel controls. Each slider move redraws the thumb through
 * getLayeredThumbIcon, which also stores mCurrentRating. submitFeedBack later reads that value,
 * fills the XML template through getFeedbackBundle and runs NPSServiceAsyncTask. The task reports
 * back through the listener field, which switches to the UI thread, clears the wait indicator, and
 * then either finishes with RESULT_OK or shows an error.
 */
package org.telratro.base.businessconnect.nps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrifen.banking.commons.config.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.view.UserInteractionAwareView;
import org.w3c.dom.Element;

public class NRGiveFeedbackActivity extends BCActivityBase {

	private RelativeLayout mPopupContent;
	private SeekBar mRatesSlider = null;
	private EditText mReason;
	private EditText mSuggestion;
	private EditText mContactName;
	private EditText mContactEmail;
	private EditText mContactPhone;
	private View mSubmit;
	/**
	 * Sent as the Contact element; the submit handler sets it to "Yes" only when the phone or
	 * email field passes validation.
	 */
	private String mIsContactBack = "No";
	/**
	 * getFeedbackBundle fills placeholders {0} to {10} with plain String.replace, so each token is
	 * swapped wherever it appears; user-entered text goes through escapeXml first.
	 */
	private static final String MOBILE_BANKING_FEEDPACK_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
			+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
			+ "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n"
			+ "<soap12:Body>\n"
			+ "<InsertNPSRatingV3 xmlns=\"http://webapps.bank.example/webservice/\">\n"
			+ "<BankID>{0}</BankID>\n<NPSRating>{1}</NPSRating>\n<NPSRatingReason>{2}</NPSRatingReason>\n"
			+ "<MBSuggestions>{3}</MBSuggestions>\n"
			+ "<EncryptionKey>ENCRYPTION_KEY_PLACEHOLDER</EncryptionKey>\n"
			+ "<AppType>Android</AppType>\n"
			+ "<AppVersion>{4}</AppVersion>\n"
			+ "<CISKEY>NULL</CISKEY>\n"
			+ "<UserAgent>{10}</UserAgent>\n"
			+ "<Origin>{9}</Origin>\n"
			+ "<Contact>{5}</Contact>\n"
			+ "<Name>{6}</Name>\n"
			+ "<Email>{7}</Email>\n"
			+ "<Phone>{8}</Phone>\n"
			+ "</InsertNPSRatingV3>\n"
			+ "</soap12:Body>\n"
			+ "</soap12:Envelope>\n";
	
	/**
	 * Intent extra key holding the caller's origin; its value is also written into the Origin
	 * element.
	 */
	public static final String LOGOUT_ORIGIN = "logout_origin";
	public static final String ORIGIN_BBM = "BBM app business";
	public static final String ORIGIN_CONSUMER = "BBM app retail";
	
	private String mLogoutOrigin;
	private String mBankingTypeString;
	
	/**
	 * Last rating derived from the slider position; getLayeredThumbIcon writes it as a side effect
	 * and submitFeedBack reads it.
	 */
	protected int mCurrentRating;

	@Override
	protected void onViewResume() {
		
	}

	@Override
	protected void onViewPause() {

	}

	@Override
	protected void onViewCreate(Bundle savedInstanceState) {

		super.onViewCreate(savedInstanceState);
		
		setScreenTitle(getResources().getString(R.string.feedback));
		
		String trackingTag = "BusinessFeedbackForm";
		try {
			mLogoutOrigin = getIntent().getStringExtra(LOGOUT_ORIGIN);
		} catch (Exception e) {
			mLogoutOrigin =  ORIGIN_CONSUMER;	
		}
		// A missing extra yields null and, like any value other than ORIGIN_BBM (compared ignoring
		// case), falls back to the consumer wording and the PersonalFeedbackForm tag.
		if (mLogoutOrigin == null) {
			mLogoutOrigin = ORIGIN_CONSUMER;
		}

		if (mLogoutOrigin.equalsIgnoreCase(ORIGIN_BBM)) {
			mBankingTypeString = getResources().getString(R.string.business_banking_mobile);
		} else {
			trackingTag = "PersonalFeedbackForm";
			mBankingTypeString = getResources().getString(R.string.mobile_banking);
		}

		AnalyticsManager.track(CURRENT_ACTIVITY, trackingTag);

		mPopupContent = (RelativeLayout) findViewById(R.id.popup_content);
		// Tapping the surrounding popup area closes the form without setting a result.
		mPopupContent.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Must run after mBankingTypeString is set, since every question text is formatted with
		// it.
		updateBankingTypeStrings();

		mRatesSlider = (SeekBar) findViewById(R.id.rating_slider);
		// The initial thumb uses the raw progress without the clamping applied in
		// onProgressChanged, and it also sets the starting mCurrentRating.
		mRatesSlider.setThumb(getLayeredThumbIcon(mRatesSlider.getProgress()));
		mRatesSlider.incrementProgressBy(1);
		mReason = (EditText) findViewById(R.id.rate_reason);
		mSuggestion = (EditText) findViewById(R.id.suggestion);
		mContactName = (EditText) findViewById(R.id.contact_name);
		mContactEmail = (EditText) findViewById(R.id.contact_email);
		mContactPhone = (EditText) findViewById(R.id.contact_phone_number);
		mSubmit = findViewById(R.id.submit_feedback_button);

		mSubmit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// A valid phone or a valid email is enough to mark the user as wanting contact;
				// the flag is set before submitFeedBack reads it.
				if ((isPhoneNumberValid(mContactPhone.getText().toString()))
						|| (isEmailIdValid(mContactEmail.getText().toString()))) {
					mIsContactBack = "Yes";
				} else {
					mIsContactBack = "No";
				}

				// Without a connection nothing is sent, and only a dismissible notice is shown.
				if (isInternetConnectionAvailable()) {
					ActivityBase.enableWait(true);
					submitFeedBack();
				} else {
					showPopupMessageNotification(
							getResources().getString(R.string.sl_err_01_no_internet),
							new NRGeneralAlertView.SimplifiedLogonDialogListener() {
								
								@Override
								public void onDialogPositiveClick(UserInteractionAwareView pDialog) {
									pDialog.hide();
								}

								@Override
								public void onDialogNegativeClick(UserInteractionAwareView pDialog) {
									pDialog.hide();
								}
							});
				}

			}
		});

		findViewById(R.id.nr_cancel_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent resultIntent = new Intent();
						// An explicit cancel reports RESULT_CANCELED to the caller, unlike the
						// popup-area tap above.
						setResult(RESULT_CANCELED, resultIntent);
						finish();
					}
				});

		mRatesSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Keep the thumb within the slider's usable range
				if (progress < 5) {
					// Clamps only the local value used for drawing, not the SeekBar's own
					// progress. For example, progress 3 becomes 7, giving rating round(1.4)=1, and
					// 50 becomes 48, giving round(9.6)=10.
					progress = 7;
				}
				if (progress > 48) {
					progress = 48;
				}
				mRatesSlider.setThumb(getLayeredThumbIcon(progress));
			}
		});
	}
	
	@Override
	protected void onViewNewIntent(Intent intent) {

	}

	@Override
	protected void onViewResumeFragments() {

	}

	@Override
	protected void onViewStop() {

	}

	@Override
	protected void onViewDestroy() {

	}

	@Override
	protected void onViewLowMemory() {
		
	}

	@Override
	protected void onViewStart() {
		
	}

	@Override
	protected void onViewRestart() {
		
	}
	
	@SuppressWarnings("deprecation")
	private void updateBankingTypeStrings() {
		// Each string resource takes the banking type name as its format argument.
		String feedBackQ = getResources().getString(R.string.nr_give_feedback_intro, mBankingTypeString);
		TextView txv = (TextView) findViewById(R.id.feedback_q0_tv);
		txv.setText(feedBackQ);
		feedBackQ = getResources().getString(R.string.nr_give_feedback_q1, mBankingTypeString);
		txv = (TextView) findViewById(R.id.feedback_q1_tv);
		txv.setText(feedBackQ);
		feedBackQ = getResources().getString(R.string.nr_give_feedback_q2, mBankingTypeString);
		txv = (TextView) findViewById(R.id.feedback_q2_tv);
		txv.setText(feedBackQ);
		feedBackQ = getResources().getString(R.string.nr_give_feedback_q3, mBankingTypeString);
		txv = (TextView) findViewById(R.id.feedback_q3_tv);
		txv.setText(feedBackQ);
	}

	@SuppressWarnings("deprecation")
	protected Drawable getLayeredThumbIcon(int progress) {
		// Maps progress to a rating by dividing by five and rounding; for example, 23 gives
		// round(4.6)=5 and 48 gives round(9.6)=10. The result is stored for submission, not just
		// used for drawing.
		mCurrentRating = Math.round((float) progress / 5);

		Drawable thumb = getResources().getDrawable(R.drawable.scrubber_knob);

		ShapeDrawable mShape = new ShapeDrawable(new OvalShape());
		mShape.setIntrinsicHeight(10);
		mShape.setIntrinsicWidth(10);
		mShape.setBounds(new Rect(0, 0, 10, 10));
		mShape.setPadding(20, 20, 20, 20);
		// Colour bands: ratings below 7 use the low colours, 7 and 8 the medium colours, and 9 and
		// above the high colours; the text paint below uses the same bands.
		if (mCurrentRating < 7) {
			mShape.getPaint().setColor(getResources().getColor(R.color.rating_low_disc_color));
		} else if (mCurrentRating < 9) {
			mShape.getPaint().setColor(getResources().getColor(R.color.rating_medium_disc_color));
		} else {
			mShape.getPaint().setColor(getResources().getColor(R.color.rating_high_disc_color));
		}

		// The number is drawn on a transparent bitmap sized to the knob drawable so that the
		// layers line up.
		Bitmap bitmap = Bitmap.createBitmap(thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);

		Paint pText = new Paint();

		if (mCurrentRating < 7) {
			pText.setColor(getResources().getColor(R.color.rating_low_text_color));
		} else if (mCurrentRating < 9) {
			pText.setColor(getResources().getColor(R.color.rating_medium_text_color));
		} else {
			pText.setColor(getResources().getColor(R.color.rating_high_text_color));
		}

		pText.setAntiAlias(true);
		pText.setStyle(Paint.Style.FILL);
		pText.setTextAlign(Paint.Align.LEFT);

		pText.setFakeBoldText(true);
		pText.setTextSize(getResources().getDimension(R.dimen.nps_rating_font_size));

		float textPosOffsetX;
		float textPosOffsetY;
		
		// Moves the left-aligned text start back from the centre and the baseline down, each by a
		// third of the font size, to roughly centre a single digit.
		textPosOffsetX = (getResources().getDimensionPixelSize(R.dimen.nps_rating_font_size)) / 3;
		textPosOffsetY = (getResources().getDimensionPixelSize(R.dimen.nps_rating_font_size)) / 3;

		// Two digits are wider, so 10 is moved further left by the font size divided by 1.7.
		if (mCurrentRating == 10) {
			textPosOffsetX = (getResources().getDimensionPixelSize(R.dimen.nps_rating_font_size)) / 1.7f;
		}

		Canvas canvas = new Canvas(bitmap);
		canvas.drawText("" + mCurrentRating, bitmap.getWidth() / 2 - textPosOffsetX, bitmap.getHeight() / 2
				+ textPosOffsetY, pText);

		// Layer order runs bottom to top: the coloured disc, then the number bitmap, then the knob
		// image.
		Drawable[] d = new Drawable[] { mShape, new BitmapDrawable(bitmap), thumb };
		LayerDrawable layerDrawable = new LayerDrawable(d);
		
		// Keeps the accessibility description in step with the rating drawn on the thumb.
		mRatesSlider.setContentDescription(getResources().getString(R.string.selected_rating,
				mCurrentRating));

		return layerDrawable;
	}
		
	@Override
	protected int getContentLayout() {
		return R.layout.nr_give_feedback_layout;
	}
	
	private String getFeedbackBundle(String rating, String reason,
			String suggestion, CharSequence contact, CharSequence name,
			CharSequence email, CharSequence phone) {
		
		// Each check runs only when every field before it, in the order reason, suggestion, name
		// and email, is non-empty, so at most one field is replaced with an empty string.
		if (reason != null && reason.length() >= 1) {
			if (suggestion != null && suggestion.length() >= 1) {
				if (name != null && name.length() >= 1) {
					if (email != null && email.length() >= 1) {
						if (phone == null || phone.length() < 1) {
							phone = "";
						}
					} else {
						email = "";
					}
				} else {
					name = "";
				}
			} else {
				suggestion = "";
			}
		} else {
			reason = "";
		}
		
		// Brand, version, origin and user agent come from the app rather than the user; the
		// contact flag is inserted as given, without escaping.
		return MOBILE_BANKING_FEEDPACK_TEMPLATE.replace("{0}",BCActivityBase.getStringResource(R.string.brand_name))
				.replace("{1}", rating).replace("{2}", escapeXml(reason)).replace("{3}", escapeXml(suggestion))
				.replace("{4}", BCActivityBase.getComponentVersion(this, 	this.getPackageName()))
				.replace("{5}", contact).replace("{6}", escapeXml(name)).replace("{7}", escapeXml(email))
				.replace("{8}", escapeXml(phone))
				.replace("{9}", mLogoutOrigin).replace("{10}", getUserAgent());
	}

	// Escapes user text so it cannot alter the structure of the SOAP request
	private static String escapeXml(CharSequence value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so that ampersands in entities produced by the later
		// replacements are not escaped a second time.
		return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private String getNPSServiceUrl() {
		// The endpoint comes from configuration under the kGiveFeedback key.
		return Config.get("kGiveFeedback");
	}

	private void submitFeedBack() {

		// Reads mCurrentRating as last set by getLayeredThumbIcon, and mIsContactBack as set by
		// the submit handler just before this call.
		String feedback = getFeedbackBundle(""+mCurrentRating, mReason.getText().toString(), 
											mSuggestion.getText().toString(), mIsContactBack, 
											mContactName.getText(), mContactEmail.getText(), 
											mContactPhone.getText());
		
		enableWait(true);

		NPSServiceAsyncTask npsServiceAsyncTask = new NPSServiceAsyncTask(onNPSFeedbackServiceResponseListener, getNPSServiceUrl(), feedback);
		// Runs on the shared thread pool so the request does not block the UI thread; the outcome
		// arrives through the listener field below.
		npsServiceAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
	}

	/**
	 * Callbacks may arrive off the main thread, so each one posts its UI work with runOnUiThread
	 * and clears the wait indicator first.
	 */
	private OnNPSFeedbackServiceResponseListener onNPSFeedbackServiceResponseListener = new OnNPSFeedbackServiceResponseListener() 
	{
		@Override
		public void onNPSFeedbackServiceResponse(final boolean wasNPSRatingSubmittedSuccessfully) 
		{

			runOnUiThread(new Runnable() {

				@Override
				public void run() 
				{

					ActivityBase.enableWait(false);
					
					try
					{
						if(wasNPSRatingSubmittedSuccessfully)
						{
							Toast.makeText(NRGiveFeedbackActivity.this,
									"Thank you for your feedback.",
									Toast.LENGTH_SHORT).show();

							// Returns the launching intent itself as result data with RESULT_OK
							// before closing the form.
							Intent data = NRGiveFeedbackActivity.this.getIntent();
							NRGiveFeedbackActivity.this.setResult(RESULT_OK, data);
							NRGiveFeedbackActivity.this.finish();
						}
						else 
						{
							showErrorMessage(NRGiveFeedbackActivity.this.getString(R.string.unable_to_submit_nps_feedback));
						}
					}
					catch(Exception ex)
					{
						// Failures while showing the outcome are only logged, since the wait
						// indicator has already been cleared.
						Environment.logError("OUT", ex);
					}
						
				}
			});
		}

		@Override
		public void onNPSFeedbackServiceError() 
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run() 
				{
					ActivityBase.enableWait(false);
					// A transport error shows the same message as a rejected submission.
					showErrorMessage(NRGiveFeedbackActivity.this.getString(R.string.unable_to_submit_nps_feedback));
				}
			});
		}
	};
	
    private void parseResult(final Element resultNode)
    {
    	try 
    	{

    		// Takes the first InsertNPSRatingV3Result element; if there is none, the resulting
    		// exception is caught below and the error message is shown.
    		Element resultCodelement = (Element) resultNode.getElementsByTagName("InsertNPSRatingV3Result").item(0);
    		String resultCode = resultCodelement.getTextContent().trim();

    		// Only the exact trimmed code sv1 counts as success; any other code shows the error
    		// popup and leaves the form open.
    		if (resultCode.equals("sv1"))
    		{

    			Intent data = NRGiveFeedbackActivity.this.getIntent();
    			NRGiveFeedbackActivity.this.setResult(RESULT_OK, data);
    			NRGiveFeedbackActivity.this.finish();
    		}
    		else
    		{
    			showErrorMessage("Feedback could not be submitted successfully. Please try again later.");
    		}
    	} 
    	catch (Throwable th) 
    	{
    		Environment.logError("OUT", th);
    		showErrorMessage("Feedback could not be submitted successfully. Please try again later.");
    	} 
    }

	private void showErrorMessage(final String msg) 
	{
		// Both dialog buttons only hide the popup, leaving the form and its input in place.
		showPopupMessageNotification(msg, new NRGeneralAlertView.SimplifiedLogonDialogListener() {

			@Override
			public void onDialogPositiveClick(UserInteractionAwareView pDialog) {

				pDialog.hide();
			}

			@Override
			public void onDialogNegativeClick(UserInteractionAwareView pDialog) {

				pDialog.hide();
			}

		});

	}

	private boolean isPhoneNumberValid(String phoneNumber) {

		// After stripping, accepts a leading 0, or an optional + with 61 and an optional (0),
		// followed by nine digits; it also accepts one bracketed digit followed by eight digits.
		// For example, "0412 345 678" becomes 0412345678 and matches.
		Pattern p = Pattern.compile("^(0|(\\+)?61(\\(0\\))?)[0-9]{9}|^(\\([0-9]\\))[0-9]{8}");
		// Whitespace and the other characters matched by the class are removed before matching, so
		// spaced input still validates.
		Matcher m = p.matcher(phoneNumber.replaceAll("[\\s-#]", ""));
		return m.matches();
	}

	protected boolean isEmailIdValid(String eMailId) {

		Pattern p = Patterns.EMAIL_ADDRESS;
		// Applies the same stripping as the phone check, then requires a full match of the
		// platform's email pattern.
		Matcher m = p.matcher(eMailId.replaceAll("[\\s-#]", ""));
		return m.matches();
	}

}
