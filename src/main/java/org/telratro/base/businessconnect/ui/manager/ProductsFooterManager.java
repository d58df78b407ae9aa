/*
 * Wires the click actions of a products footer view and, when stored banker details exist,
 * replaces the helpline entry with the banker's name, call and email buttons. The constructor
 * reads a secure preference flag to choose between the helpline and banker variants. It then
 * attaches one shared listener to whichever footer views are present. That listener turns each
 * click into an app linkage: dial, email, help page or branch map.
 */
package org.telratro.base.businessconnect.ui.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.ui.adapter.LocateUsAdapter;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.util.AppInternalLinkage;

public class ProductsFooterManager {

    private Context mContext;
    private String mMyBankerEmailId;
    private String mMyBankerPhoneNo;
    /**
     * Set only when the stored flag equals "true" ignoring case; any other value, including the
     * "false" default, keeps the helpline variant.
     */
    private boolean mIsMyBankerDetailsExists = false;
    
    private String mPageSkill = "";
    
    public ProductsFooterManager(Context context, ViewGroup mCurrentFooter) {
        mContext = context;
        
        if(ActivityBase.getDefaultSecurePreference(
                "is_banker_details_exists", 
                "false").equalsIgnoreCase("true")) {
            mIsMyBankerDetailsExists = true;
        }

        View footerItem = null;
        if(! mIsMyBankerDetailsExists ) {
            footerItem = mCurrentFooter.findViewById(R.id.call_helpline_tv);
            if( footerItem != null ) {
                footerItem.setOnClickListener(mFooterItemsClickListener);
            }
        } else { 
            
            // The banker variant is filled only if this footer has the banker name view;
            // populateMyBankerDetails then expects the other banker views to exist as well.
            if(mCurrentFooter.findViewById(R.id.mybanker_name_tv) != null ) {
                populateMyBankerDetails(mCurrentFooter);
            }
        }
        
        // The info and branch entries are wired in both variants, skipping any the footer does not
        // include.
        footerItem = mCurrentFooter.findViewById(R.id.info_imageview);
        if( footerItem != null ) {
            footerItem.setOnClickListener(mFooterItemsClickListener);
        }
        
        footerItem = mCurrentFooter.findViewById(R.id.visit_nearest_branch_layout);
        if( footerItem != null ) {
            footerItem.setOnClickListener(mFooterItemsClickListener);
        }
    }
 
    private void populateMyBankerDetails(ViewGroup mCurrentFooter) {

        // Missing preferences default to empty strings, which the checks below treat as absent.
        String myBankerName =ActivityBase.getDefaultSecurePreference(
                "banker_name", ""); 
        mMyBankerEmailId = ActivityBase.getDefaultSecurePreference(
                "banker_email", ""); 
        mMyBankerPhoneNo =ActivityBase.getDefaultSecurePreference(
                "banker_phone_no", "");
        
        // The helpline entry is hidden whenever this method runs, even if all three banker values
        // turn out empty.
        mCurrentFooter.findViewById(R.id.call_helpline_tv).setVisibility(View.GONE);
        mCurrentFooter.findViewById(R.id.mybanker_name_layout).setVisibility(View.VISIBLE);
        
        View footerItem = null;
        if( myBankerName != null && myBankerName.length() > 0 ) {

            // The text is the speak_to string, a space, then the name; the same text is set as the
            // view's content description.
            String speakToString = mContext.getResources().getString(R.string.speak_to) + " " +
                    myBankerName;
            
            footerItem = mCurrentFooter.findViewById(R.id.mybanker_name_tv);
            ((TextView)footerItem).setText(speakToString);
            footerItem.setContentDescription(speakToString);
            footerItem.setVisibility(View.VISIBLE);
            footerItem.setOnClickListener(mFooterItemsClickListener);
        }
        
        if( mMyBankerPhoneNo != null && mMyBankerPhoneNo.length() > 0 ) {
            footerItem = mCurrentFooter.findViewById(R.id.call_mybanker_button);
            footerItem.setVisibility(View.VISIBLE);
            footerItem.setContentDescription("Call to " + myBankerName);
            footerItem.setOnClickListener(mFooterItemsClickListener);

            // The shared contact layout is shown when either the phone or the email is present, so
            // one value is enough.
            mCurrentFooter.findViewById(R.id.mybanker_contact_layout).setVisibility(View.VISIBLE);
        }
        
        if( mMyBankerEmailId != null && mMyBankerEmailId.length() > 0 ) {
            footerItem = mCurrentFooter.findViewById(R.id.email_mybanker_button);
            footerItem.setVisibility(View.VISIBLE);
            footerItem.setContentDescription("Email to " + myBankerName);
            footerItem.setOnClickListener(mFooterItemsClickListener);
            
            mCurrentFooter.findViewById(R.id.mybanker_contact_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assigned as a field initializer, which runs before the constructor body, so it is already
     * set when the constructor attaches it.
     */
    private View.OnClickListener mFooterItemsClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // This id has a case but no action.
                case R.id.calculator_tab_view:
                    break;
                case R.id.call_helpline_tv:
                    AppInternalLinkage.handleLink(AppInternalLinkage.getDialLinkage(
                            mContext.getResources().getString(R.string.products_help_line_number)));
                    break;
                case R.id.call_mybanker_button:
                    // Dials the number read in populateMyBankerDetails; the button is made visible
                    // only when that number is non-empty.
                    AppInternalLinkage.handleLink(AppInternalLinkage.getDialLinkage(mMyBankerPhoneNo));
                    
                    break;
                case R.id.email_mybanker_button:
                    AppInternalLinkage.handleLink(AppInternalLinkage.getEmailLinkage(mMyBankerEmailId));
                    break;
                    
                case R.id.visit_nearest_branch_layout:
                    // Requires mContext to be an Activity for this cast.
                    LocateUsAdapter.getInstance().startMapView((Activity) mContext, true);
                    break;
                case R.id.info_imageview:
                    // Opens the application help page through its internal linkage.
                    AppInternalLinkage.handleLink(
                            LinkageDefinitions.Linkage.APPLICATION_HELP.getLink());
                    break;
                default:
            }
        }
    };
}
