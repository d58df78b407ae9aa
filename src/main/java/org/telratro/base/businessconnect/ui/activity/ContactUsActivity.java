package org.telratro.base.businessconnect.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.ContactUsBaseActivity;
import org.telratro.base.businessconnect.ui.adapter.LocateUsAdapter;
import org.telratro.base.businessconnect.ui.manager.ProductsFooterManager;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

/**
 * Contact Us activity class.
 * <p/>
 * <p/>
 * <p/>
 * <p/>
 * - Class Description.
 * <ul>
 * <li>Handle Contact Us Activity.</li>
 * </ul>
 * <p/>
 */
public class ContactUsActivity extends ContactUsBaseActivity {

    /**
     * Holds the Call Us and Locate Us miscellaneous views ICONS .
     */
    private final int[] CONTACT_US_MISC_ICONS_LIST = new int[]{R.drawable.icon_email, R.drawable.icon_banker, R.drawable.icon_expert};

    /**
     * Holds the Call Us and Locate Us miscellaneous views titles.
     */
    private String[] mContactMiscItems;

    /**
     * The Contact Us activity Resources.
     */
    private Resources mResources;

    @Override
    protected void onViewCreate(Bundle savedInstance) {
        super.onViewCreate(savedInstance);

        // mResources must be set before prepareCallUsGroupItems, which reads it.
        mResources = getResources();

        // Set page title
        setScreenTitle(mResources.getString(R.string.contact_us));

        // Prepare Call Us Virtual items.
        prepareCallUsGroupItems();

        // Add footer
        ViewGroup footerViewGroup = (ViewGroup) findViewById(R.id.footer);
        new ProductsFooterManager(CURRENT_ACTIVITY, footerViewGroup);
        
        AnalyticsManager.track(CURRENT_ACTIVITY, "ContactUsPage");
    }

    /**
     * Prepare group items for call group items and locate us group items.
     */
    private void prepareCallUsGroupItems() {
        // Call Us group items.
        String[] callUsGroupItems = mResources.getStringArray(R.array.callus_items_array);
        
        // Call Us items container.
        ViewGroup callUsGroupItemsGroup = (ViewGroup) findViewById(R.id.callus_group_items_container);
        View callUsGroupItem = null;
        // The array is a flat list of title/subtitle pairs: element 2k is a title and 2k+1 its
        // subtitle. An odd length reads past the end and throws. An empty array leaves
        // callUsGroupItem null, and hiding the last divider then fails.
        for (int i = 0; i < callUsGroupItems.length; ) {
            // Java evaluates arguments left to right, so the first i++ yields the title and the
            // second the subtitle.
            callUsGroupItem = getCallUsGroupItemView(callUsGroupItems[i++], callUsGroupItems[i++]);
            callUsGroupItem.setOnClickListener(mContactUsItemsClickListener);
            callUsGroupItemsGroup.addView(callUsGroupItem);
        }
        // Hide the bottom divider for the last Call Us group item.
        callUsGroupItem.findViewById(R.id.bottom_divider).setVisibility(View.GONE);

        // Locate Us group items.
        String[] locateUsGroupItems = mResources.getStringArray(R.array.locateus_items_array);

        // Locate Us items container.
        ViewGroup locateUsGroupItemsGroup = (ViewGroup) findViewById(R.id.locateus_group_items_container);
        View locateUsGroupItem = null;
        // Same pair layout as above. setNearestATM and setNearestBranch rewrite children 0 and 1,
        // so this array must hold at least two pairs in that order.
        for (int i = 0; i < locateUsGroupItems.length; ) {
            locateUsGroupItem = getCallUsGroupItemView(locateUsGroupItems[i++], locateUsGroupItems[i++]);
            locateUsGroupItem.findViewById(R.id.img_row_arrow).setVisibility(View.VISIBLE);
            locateUsGroupItem.setOnClickListener(mContactUsItemsClickListener);
            locateUsGroupItemsGroup.addView(locateUsGroupItem);
        }

        // Hide the bottom divider for the last Locate Us group item.
        locateUsGroupItem.findViewById(R.id.bottom_divider).setVisibility(View.GONE);

        // The miscellaneous group items.
        mContactMiscItems = mResources.getStringArray(R.array.contactus_misc_items_array);

        // Miscellaneous items container.
        ViewGroup contactUsMiscItemsViewGroup = (ViewGroup) findViewById(R.id.misc_items_container);
        View contactUsMiscItem = null;
        // The index selects an icon from a three-entry array, so a fourth title would throw
        // ArrayIndexOutOfBoundsException. The click listener also compares against entries 0 to 2.
        for (int i = 0; i < mContactMiscItems.length; i++) {
            contactUsMiscItem = getContactUsMiscItemView(i, mContactMiscItems[i]);
            contactUsMiscItem.setOnClickListener(mContactUsItemsClickListener);
            contactUsMiscItemsViewGroup.addView(contactUsMiscItem);
        }
        // Hide the bottom divider for the last miscellaneous item.
        contactUsMiscItem.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
    }

    /**
     * Prepare call us group item view (given title, subtitle).
     *
     * @param callUsItemTitle    The call item title.
     * @param callUsItemSubtitle The call subtitle.
     * @return the group item view
     */
    private View getCallUsGroupItemView(String callUsItemTitle, String callUsItemSubtitle) {
        // Get the view.
        View callUsGroupItem = inflater.inflate(R.layout.contactus_group_item, null);

        // Set the title.
        ((TextView) callUsGroupItem.findViewById(R.id.contactus_item_title_tv)).setText(callUsItemTitle);

        // Set the subtitle.
        ((TextView) callUsGroupItem.findViewById(R.id.contactus_item_subtitle_tv)).setText(callUsItemSubtitle);

        return callUsGroupItem;
    }

    /**
     * Prepare miscellaneous view item (given icon, title).
     *
     * @param miscViewItemIndex The misc item index in the list of misc items.
     * @param miscViewItemTitle The miscellaneous view item title.
     * @return the miscellaneous item view
     */
    private View getContactUsMiscItemView(int miscViewItemIndex, String miscViewItemTitle) {
        // Get the miscellaneous item view.
        View miscItemView = inflater.inflate(R.layout.contactus_misc_item, null);

        // Set the title.
        ((TextView) miscItemView.findViewById(R.id.misc_title_tv)).setText(miscViewItemTitle);

        // Set the icon.
        ((ImageView) miscItemView.findViewById(R.id.contactus_item_imageview)).setImageResource(CONTACT_US_MISC_ICONS_LIST[miscViewItemIndex]);

        // Set the arrow visible for the items after the first two only.
        if (miscViewItemIndex > 1) {
            // Items at index 2 and above get the arrow.
            miscItemView.findViewById(R.id.img_row_arrow).setVisibility(View.VISIBLE);
        }

        // Set the content description to be broadcasted to assistive technologies.
        miscItemView.setContentDescription(mResources.getString(R.string.tap_to_launch, miscViewItemTitle));

        return miscItemView;
    }

    /**
     * The click listener of the Call Us, Locate Us and miscellaneous items.
     */
    private View.OnClickListener mContactUsItemsClickListener = new View.OnClickListener() {
        // The row type is decided by which layout id the clicked view contains. For call and
        // locate rows the subtitle decides the action. After whitespace, '-' and '#' are removed,
        // a subtitle matching Patterns.PHONE is dialled; anything else opens the map. A locate row
        // whose subtitle looks like a phone number would therefore dial.
        public void onClick(View v) {
            // Call Us group item, Locate Us group item clicked.
            if (v.findViewById(R.id.contactus_item_layout) != null) {
                // Get the item value (phone number) from layout(for call us) or, get "Branch or ATM" from layout(for locate us).
                String value = ((TextView) v.findViewById(R.id.contactus_item_subtitle_tv)).getText().toString();

                // Validate the number string.
                if (isPhoneNumberValid(value)) {
                    // Use internal linkage class to handle the call number.
                    AppInternalLinkage.handleLink(AppInternalLinkage.getDialLinkage(value));
                } else {

                    // Launch map view.
                    // Locate us item clicked, display map view activity (Nearby locations screen).
                    LocateUsAdapter.getInstance().startMapView(ContactUsActivity.this, true);
                }

                // Miscellaneous item clicked.
            } else if (v.findViewById(R.id.contactus_misc_item_layout) != null) {
                // Get the miscellaneous item title.
                String itemTitle = ((TextView) v.findViewById(R.id.misc_title_tv)).getText().toString();

                // 'Send a Secure email' item clicked.
                if (itemTitle.equalsIgnoreCase(mContactMiscItems[0])) {
                    // Email address.
                    String contactUsEmail = mResources.getString(R.string.send_email_to_address);
                    // Misc rows are recognised by comparing their shown title with
                    // mContactMiscItems case-insensitively. If two titles differ only in case, the
                    // earlier branch always wins.
                    AppInternalLinkage.handleLink(AppInternalLinkage.getEmailLinkage(contactUsEmail));

                    // Contact My Banker item clicked, display Contact My Banker screen.
                } else if (itemTitle.equalsIgnoreCase(mContactMiscItems[1])) {
                    // Launch Contact My Banker Activity.
                    AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.MY_BANKER_DETAILS.getLink());

                    // Speak to a business expert item clicked, display speak to business expert screen.
                } else if (itemTitle.equalsIgnoreCase(mContactMiscItems[2])) {
                    // Launch Speak to a business expert screen.
                    AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.SPEAK_TO_BUSINESS_EXPERT.getLink());
                }
            }
        }
    };

    @Override
    protected int getContentLayout() {
        return R.layout.contactus_layout;
    }

    /**
     * Show a popup dialogue message to the user.
     *
     * @param resMessage The message to be displayed in the dialog.
     */
    private void showErrorMessage(String resMessage) {
        showPopupMessageNotification(resMessage, new NRGeneralAlertView.SimplifiedLogonDialogListener() {

            @Override
            public void onDialogPositiveClick(UserInteractionAwareView dObject) {
                dObject.hide();
            }

            @Override
            public void onDialogNegativeClick(UserInteractionAwareView dObject) {
                dObject.hide();
            }
        });
    }

    /**
     * Check the string is a valid phone number.
     *
     * @param number the string that want to check.
     * @return Is the string a valid phone number.
     */
    private boolean isPhoneNumberValid(String number) {
        // Get the android phone pattern
        Pattern pattern = Patterns.PHONE;

        // Remove the white spaces and dash(-) and pound(#) characters from the number string.
        Matcher matcher = pattern.matcher(number.replaceAll("[\\s-#]", ""));

        // Is the number a valid phone number.
        return matcher.matches();
    }

    /**
     * Used to set nearest ATM on Contact Us.
     */
    @Override
    public void setNearestATM (String nearestATM) {
    	ViewGroup locateUsGroupItemsContainer = (ViewGroup) findViewById(R.id.locateus_group_items_container);
    	// Child 0 exists only after prepareCallUsGroupItems has filled the container. A call
    	// before that hits a null child.
    	View atmItemView = locateUsGroupItemsContainer.getChildAt(0);
    	TextView valueTV = (TextView) atmItemView.findViewById(R.id.contactus_item_subtitle_tv);
        valueTV.setText(nearestATM);
    }
    
    /**
     * Used to set nearest Branch on Contact Us.
     */
    @Override
    public void setNearestBranch (String nearestBranch) {
    	ViewGroup locateUsGroupItemsContainer = (ViewGroup) findViewById(R.id.locateus_group_items_container);
    	// Child 1 is the second locate pair. A call before the container is filled, or with fewer
    	// than two pairs, hits a null child.
    	View branchItemView = locateUsGroupItemsContainer.getChildAt(1);
    	TextView valueTV = (TextView) branchItemView.findViewById(R.id.contactus_item_subtitle_tv);
        valueTV.setText(nearestBranch);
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
        
    @Override
    protected void onViewNewIntent(Intent aIntent) {
    }

    @Override
    protected void onViewLowMemory() {
    }
    
    @Override
	protected void onViewResumeFragments() {
	}
}
