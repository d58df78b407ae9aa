/*
 * Shows the logged-out screen with a give-feedback button, a log-in-again button and, when
 * ProductService returns a logout promotion, a promo tile. logoutOrigin must be set through
 * setLogoutOrigin before the view is built. It selects the business or personal wording, the
 * analytics tag, the feedback extra and request code, and what log-in-again does; any value other
 * than BBM, null included, counts as personal. The feedback activity is started from the host
 * activity, and onActivityResult, whenever it reaches this fragment, swaps the logged-out text for
 * a thank-you message.
 */
package org.telratro.base.businessconnect.ui.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.util.List;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.nps.NRGiveFeedbackActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.morrello.data.product.BaseItem;
import org.telratro.morrello.service.ProductService;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.ResourceCache;

public class NRLogoutFragment extends Fragment {
	private Button mGiveFeedbackButton;
	private View viewRoot;
	
	public enum LOGOUT_ORIGIN {
		COMSUMER,
		BBM
	};
	
	/**
	 * Null until setLogoutOrigin is called; every check compares only against BBM.
	 */
	private LOGOUT_ORIGIN logoutOrigin;
	private ShelfMenuBaseActivity mCurrentBCActivity;
	private ResourceCache mResourceCache;
	private List<BaseItem> mPromotionList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mCurrentBCActivity = (ShelfMenuBaseActivity)getActivity();


		// Promotions for the "Business" node with type "logout"; the resource cache is fetched
		// only when at least one exists, the same condition that later calls setUpLogoutPromoTile.
		mPromotionList= ProductService.getInstance().getPromotionForNodeType("Business", "logout");
		if (mPromotionList !=null && mPromotionList.size()>0) {
		mResourceCache = ResourceCache.getInstance(null);
		}

		
		viewRoot = inflater.inflate(R.layout.nr_logout_layout, container, false);

		mGiveFeedbackButton = (Button) viewRoot.findViewById(R.id.nr_give_feedback_button);
		
		// give feeback button text string format.
		String giveFeedbackTextFormat = mCurrentBCActivity.getResources().getString(R.string.nr_give_feedback);		
		String businessString = mCurrentBCActivity.getResources().getString(R.string.business_banking);
		String mobileBankingString = mCurrentBCActivity.getResources().getString(R.string.mobile_banking);
		// The button text's placeholder is filled with the business banking name for BBM,
		// otherwise the mobile banking name.
		mGiveFeedbackButton.setText(String.format(giveFeedbackTextFormat, 
				(logoutOrigin == LOGOUT_ORIGIN.BBM) ? businessString : mobileBankingString));
		
		String trackingTag = "BusinessLogout";
		if (logoutOrigin != LOGOUT_ORIGIN.BBM) {//default to personal
			trackingTag = "PersonalLogout";
		} 
		//track
		AnalyticsManager.track(mCurrentBCActivity, trackingTag);
		
		mGiveFeedbackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// launch give feeback page.
				Intent i = new Intent(mCurrentBCActivity, NRGiveFeedbackActivity.class);
				// The extra value and the request code both follow the origin, so the feedback
				// result can be told apart by which flow started it.
				i.putExtra("logout_origin", 
						(logoutOrigin == LOGOUT_ORIGIN.BBM) ? 
						"BBM app business" : 
							"BBM app retail");
				int requestCode = (logoutOrigin == LOGOUT_ORIGIN.BBM) ? 
						ShelfMenuBaseActivity.SUBMIT_FEEDBACK_BBM_REQUEST_CODE : 
							ShelfMenuBaseActivity.SUBMIT_FEEDBACK_REQUEST_CODE;
				getActivity().startActivityForResult(i, requestCode);
			}
		});
		
		viewRoot.findViewById(R.id.nr_login_again_button).setOnClickListener(new View.OnClickListener() {
			
        	@Override
        	public void onClick(View v) {
				// BBM finishes the host activity; personal origin clears the practice-login flag
				// and switches to the fragment named by checkLogonOption.
				if (logoutOrigin == LOGOUT_ORIGIN.BBM) {
					mCurrentBCActivity.finishActivity();
				} else {
					mCurrentBCActivity.setIsLoginPractise(false);
					mCurrentBCActivity.switchFragment(ShelfMenuBaseActivity.checkLogonOption());
        		}
        	}
        });

        //replace default promo tile,only works for logout promotions
        if (mPromotionList !=null && mPromotionList.size()>0) {
        setUpLogoutPromoTile();
        }
		return viewRoot;
	}


	/* Change the default promo tile with the logout promotion tile.*/
	private void setUpLogoutPromoTile(){
		// Only the first promotion is used; a null or empty icon URL hides the tile instead.
		String iconUrl = mPromotionList.get(0).mIconUrl;
		final ImageView promoTileImageView =(ImageView) viewRoot.findViewById(R.id.promo_tile_IV);

		if (iconUrl != null && iconUrl.length() > 0) {
			if(mPromotionList.get(0).mTitle!=null) {
			promoTileImageView.setContentDescription(mPromotionList.get(0).mTitle);
			}
			// cached for one hour
			mResourceCache.loadResource(iconUrl, System.currentTimeMillis() + 3600000L, new ResourceCache.ResourceStreamListener() {
				// The stream is decoded and closed inside runOnUiThread, and any Throwable from
				// setting the image or closing the stream is logged rather than thrown.
				@Override
				public void resourceStreamReady(final DataInputStream stream) {
					mCurrentBCActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {							
							promoTileImageView.setVisibility(View.VISIBLE);
							try {
								promoTileImageView.setImageBitmap(BitmapFactory.decodeStream(stream));
							} finally {
								if (stream != null) {
									stream.close();
								}
							}
							} catch (Throwable throwable)
							{
								Environment.logError(throwable);
							}
						}
					});
				}
			});

			promoTileImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Dims the tile to 0.8 alpha for 200 ms as press feedback, then opens the
                    // product page and restores full alpha.
                    promoTileImageView.setAlpha((float) 0.8);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentBCActivity.launchProductPage(mPromotionList.get(0));
                            promoTileImageView.setAlpha((float) 1.0);;

                        }
                    }, 200);
				}
			});
		} else {
            promoTileImageView.setVisibility(View.GONE);			
		}
	}
	
	/**
	 * Ignores the request and result codes, so any result hides the feedback button and shows the
	 * thank-you texts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mGiveFeedbackButton.setVisibility(View.INVISIBLE);
 		viewRoot.findViewById(R.id.nr_logged_out_textview).setVisibility(View.GONE);
 		viewRoot.findViewById(R.id.nr_thanks_textview).setVisibility(View.VISIBLE);
 		viewRoot.findViewById(R.id.nr_thanks_msg_textview).setVisibility(View.VISIBLE);
	}
	
	public LOGOUT_ORIGIN getLogoutOrigin() {
		return logoutOrigin;
	}

	public void setLogoutOrigin(LOGOUT_ORIGIN logoutOrigin) {
		this.logoutOrigin = logoutOrigin;
	}
}
