/*
 * Builds the help home screen from two lists added at runtime: expandable accordion rows made from
 * a pair of parallel string-array resources, and tappable rows made from a third array. createView
 * stores the inflater and resources in fields, logs a "Help" analytics event, inflates the root
 * layout and then fills both containers, so the row builders rely on those fields being set first.
 * Accordion rows toggle their own body in place. The other rows share one click listener, which
 * opens the contact-us link when a row's title matches.
 */
package org.telratro.base.businessconnect.ui.fragment.help;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.ui.activity.ApplicationHelpActivity;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.ng.recipe.base.FragmentBase;
import org.telratro.ng.recipe.util.AppInternalLinkage;

@SuppressLint("ValidFragment")
public class HelpHomeFragment extends FragmentBase {

    private View                mRootView;
    private LayoutInflater      mLayoutInflater;
    private ApplicationHelpActivity    mActivityInstance;
    
    /**
     * Parallel arrays: entry i of the content array is the HTML body shown under title i.
     */
    private String[]            mHelpAccordionItems;
    private String[]            mHelpAccordionItemsContent;
    /**
     * Icons for the other-help rows, indexed by row position.
     */
    private final int[] CONTACT_US_MISC_ICONS_LIST = { R.drawable.icon_call };
    private String[] mOtherHelpItems;
    private Resources mResources = null;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // The row builders below inflate rows and read strings through these fields, so they must
        // be assigned before the setUp calls.
        mLayoutInflater = inflater;
        mActivityInstance = (ApplicationHelpActivity) getActivity();
        
        mResources = mActivityInstance.getResources();
        
        AnalyticsManager.track(mActivityInstance, "Help");

        // Inflated without a parent, so layout params from the container are not applied at
        // inflate time.
        mRootView = inflater.inflate(R.layout.application_help_home_page_layout, null);
        
        setUpHelpAccordionItems();
        
        setUpOtherHelpItems();
        
        return mRootView;
    }

    private void setUpHelpAccordionItems() {
        
        ViewGroup contactUsMiscItemsViewGroup = (ViewGroup) mRootView
                .findViewById(R.id.help_item_accordians_container);
        
        // The loop runs over the titles' length, so the content array must hold at least as many
        // entries or indexing it throws.
        mHelpAccordionItems = getResources().getStringArray(R.array.help_accordion_titles_array);
        mHelpAccordionItemsContent  = getResources().getStringArray(R.array.help_accordion_content_array);

        for (int i = 0; i < mHelpAccordionItems.length; i++) {
            
            View contactUsMiscItem = getHelpAccordianItemView(i, mHelpAccordionItems[i], mHelpAccordionItemsContent[i]);
            contactUsMiscItemsViewGroup.addView(contactUsMiscItem);
        }
    }
    
    
    private View getHelpAccordianItemView(int itemIndex, 
            String itemTitle, String itemContent) {

        final View miscItemView = mLayoutInflater.inflate(R.layout.application_help_accordian_item, null);
        
        final TextView helpItemTitle = (TextView) miscItemView.findViewById(R.id.help_item_title_TV);
        helpItemTitle.setText(itemTitle);
        TextView contentTextView = (TextView) miscItemView.findViewById(R.id.help_item_content_TV);              
        
        // The body is parsed as HTML, so tags in the string resource render as styled text rather
        // than raw markup.
        contentTextView.setText(Html.fromHtml(itemContent));
                
        // The announced text starts with the expand hint, matching a collapsed row; the click
        // handler swaps the hint each time the body changes state.
        helpItemTitle.setContentDescription(itemTitle + "\n" + mResources.getString(R.string.tap_to_expand));

        // Toggles the accordion content and updates the arrow and accessibility text
        miscItemView.findViewById(R.id.help_item_row_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View helpContentLayout = miscItemView.findViewById(R.id.help_accordion_content_layout);
                // The body layout's current visibility is the only state kept: GONE means
                // collapsed, so a tap shows it and turns the arrow up; any other value collapses
                // it and turns the arrow down.
                if( helpContentLayout.getVisibility() == View.GONE ) {
                    
                    helpItemTitle.setContentDescription(itemTitle + "\n" + mResources.getString(R.string.tap_to_collapse));
                    
                    helpContentLayout.setVisibility(View.VISIBLE);
                    ((ImageView)(miscItemView.findViewById(R.id.img_row_arrow))).setImageResource(R.drawable.arrow_up);
                } else {
                    
                    helpItemTitle.setContentDescription(itemTitle + "\n" + mResources.getString(R.string.tap_to_expand));
                
                    ((ImageView)(miscItemView.findViewById(R.id.img_row_arrow))).setImageResource(R.drawable.arrow_down);
                    helpContentLayout.setVisibility(View.GONE);
                }
            }
        });

        return miscItemView;
    }
    
    /**
     * Shared by every other-help row; it is assigned when the fragment object is built, before
     * createView attaches it.
     */
    private View.OnClickListener mContactUsItemsClickListener = new View.OnClickListener() {
        public void onClick(View targetView) {
            // findViewById also matches the view itself, so this passes when the clicked view is,
            // or contains, the row layout.
            if (null != targetView.findViewById(R.id.contactus_misc_item_layout)) {
                TextView miscTitleTV = (TextView) targetView.findViewById(R.id.misc_title_tv);
                if (null != miscTitleTV) {
                    String itemTitle = miscTitleTV.getText().toString();

                    // Only a row whose title equals the contact-us string, ignoring case, opens
                    // the contact link; other titles do nothing.
                    if (itemTitle.equalsIgnoreCase(getString(R.string.contact_us))) {
                        
                        AppInternalLinkage.handleLink(
                                LinkageDefinitions.Linkage.CONTACTUS.getLink());
                    
                    }
                }
            }
        }
    };
    
    private void setUpOtherHelpItems() {
        
        ViewGroup contactUsMiscItemsViewGroup = (ViewGroup) mRootView
                .findViewById(R.id.other_help_items_container);
        
        mOtherHelpItems = getResources().getStringArray(R.array.other_help_titles_array);

        // After the loop this holds the most recent row, whose bottom divider is hidden so the
        // list ends without a line.
        View contactUsMiscItem = null;
        for (int i = 0; i < mOtherHelpItems.length; i++) {
            contactUsMiscItem = getOtherHelpItemView(i, mOtherHelpItems[i]);
            if( contactUsMiscItem != null) {
                contactUsMiscItem.setOnClickListener(mContactUsItemsClickListener);
                contactUsMiscItemsViewGroup.addView(contactUsMiscItem);
            }
        }
        
        if( contactUsMiscItem != null )
            contactUsMiscItem.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
    }
    
    private View getOtherHelpItemView(int itemIndex, String itemTitle) {

        final View miscItemView = mLayoutInflater.inflate(R.layout.contactus_misc_item, null);
        if( miscItemView != null ) {
            
            TextView titleTextView = ((TextView)miscItemView.findViewById(R.id.misc_title_tv));
            titleTextView.setText(itemTitle);
            // The announced text comes from a formatted string resource with the title as its
            // argument.
            titleTextView.setContentDescription( mResources.getString(R.string.tap_to_launch, itemTitle));
        
            ImageView contactUsItemImageView = ((ImageView)miscItemView.findViewById(R.id.contactus_item_imageview));
            if( contactUsItemImageView != null ) {
                // itemIndex picks the icon, so with a one-entry icon array any row after the first
                // throws here when its layout has the image view.
                contactUsItemImageView.setImageResource(CONTACT_US_MISC_ICONS_LIST[itemIndex]);
            }
            
            // The row arrow is forced visible on these tappable rows.
            miscItemView.findViewById(R.id.img_row_arrow).setVisibility(View.VISIBLE);
        }
        return miscItemView;
    }

    
    
    /**
     * Supplies a layout id to the base class; createView inflates a different layout on its own.
     */
    protected int getContentLayout() {
        return R.layout.application_help_page_layout;
    }

}
