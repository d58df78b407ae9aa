package org.telratro.base.businessconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.List;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.ui.fragment.help.HelpHomeFragment;
import org.telratro.base.businessconnect.ui.manager.ProductsFooterManager;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.ng.recipe.base.FragmentBase;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

/**
 * ApplicationHelpActivity is the activity to display the major components of (<b>Help</b>)
 * the application.
 * <p/>
 * - Class Description:
 * <ul>
 * <li>Host the Help Home Fragment.</li>
 * </ul>
 * <p/>
 */
public class ApplicationHelpActivity extends BCActivityBase {
    /**
     * Help Home Fragment Tag.
     */
    public static final String FRAGMENT_HELP_HOME = "HELP_HOME";

    /**
     * Help frequently asked questions Fragment Tag.
     */
    public static final String FRAGMENT_HELP_FAQ = "HELP_FAQ";
    
    /**
     * Help security Fragment Tag.
     */
    public static final String FRAGMENT_HELP_SECURITY = "HELP_SECURITY";

    /**
     * Represent the current fragment tag.
     */
    private String mCurrentFragmentTag = null;

    /**
     * Holds the scroll view.
     */
    private ViewGroup mHelpFragmentsScrollview;

    /**
     * Holds the footer.
     */
    private ViewGroup mFooter;
    
    /**
     * Hold boolean value to see if the help and support page launched by shelf menu security button.
     */
    private boolean mIsLaunchedFromShelfmenuSecurity;
	
    /*
     * (non-Javadoc)
     * @see org.telratro.base.businessconnect.base.BCActivityBase#onViewCreate(android.os.Bundle)
     */
    @Override
    protected void onViewCreate(Bundle savedInstance) {
        // Base setup runs first, before any view lookups below.
        super.onViewCreate(savedInstance);

        setScreenTitle(getResources().getString(R.string.help));

        // The extra is matched case-insensitively. Only the security tag changes the starting
        // page; a missing or other value falls back to the home fragment.
        String fragmentTag = getIntent().getStringExtra("fragment_tag");
        if (fragmentTag != null && fragmentTag.equalsIgnoreCase(FRAGMENT_HELP_SECURITY)) {
        	setUpCurrentFragment(FRAGMENT_HELP_SECURITY, getResources().getString(R.string.security_screen_title));
        	// While this flag is set, both the system back key and the title-bar arrow close the
        	// activity instead of returning to the home fragment.
        	mIsLaunchedFromShelfmenuSecurity = true;
        	
        } else {
        	// Add the default fragment.
            mIsLaunchedFromShelfmenuSecurity = false;
        	setUpCurrentFragment(FRAGMENT_HELP_HOME, getResources().getString(R.string.help));
        }

        // Help fragments scroll view.
        mHelpFragmentsScrollview = (ScrollView) findViewById(R.id.help_fragments_scrollview);

        // Footer.
        mFooter = (ViewGroup) findViewById(R.id.footer);

        // Hide the 'I' button for this page.
        mFooter.findViewById(R.id.info_imageview).setVisibility(View.INVISIBLE);
        new ProductsFooterManager(CURRENT_ACTIVITY, mFooter);
    }

    @Override
    public void onUserInteraction() {
        // Each user interaction schedules a new footer position check. The footer check is queued
        // before the base handling runs.
        setupFooterLocationFixer();
        super.onUserInteraction();
    }

    /**
     * Show the passed fragment tag in the main application padding.
     *
     * @param fragmentTag      - The tag of the fragment that want to show.
     * @param fragmentPageTile - The page title of the passed fragment.
     */
    public void setUpCurrentFragment(String fragmentTag, String fragmentPageTile) {
        // Hold the current fragment.
        mCurrentFragmentTag = fragmentTag;

        // Set the screen title.
        setScreenTitle(fragmentPageTile);

        // Fragment to be launched.
        FragmentBase fragment = null;


        
        // Tags are compared case-insensitively, so the same tag in another case selects the same
        // fragment.
        if (fragmentTag.equalsIgnoreCase(FRAGMENT_HELP_HOME)) {
            fragment = new HelpHomeFragment();
        } 
        
       

        // Initialize the Fragments' manager.
        FragmentManager fm = getSupportFragmentManager();

        // Get the list of attached fragments.
        List<Fragment> lstFragments = fm.getFragments();

        // Transaction to replace the current fragment.
        FragmentTransaction ft = fm.beginTransaction();

        // Check if there is existing attached fragments to override.
        if (lstFragments != null && lstFragments.size() > 0) {
            // First let the transaction remove the existing attached fragment and add
            // the new one in its place.
            ft.replace(R.id.fragments_holder_FL, fragment, fragmentTag);
        } else {
            // There is no exiting attached fragments, so just add the new fragment.
            ft.add(R.id.fragments_holder_FL, fragment, fragmentTag);
        }

        // Commit the fragments transaction to proceed with fragments manipulation.
        ft.commit();
    }

    /*
     * (non-Javadoc)
     * @see org.telratro.base.businessconnect.base.BCActivityBase#getContentLayout()
     */
    @Override
    protected int getContentLayout() {
        return R.layout.application_help_page_layout;
    }

    /**
     * Used to show popup dialog
     *
     * @param resMessage         - The message to show.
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

    @Override
    protected void onViewRestart() {
    }

    @Override
    protected void onViewResume() {
    }

    @Override
    protected void onViewStart() {
    }

    @Override
    protected void onViewPause() {
    }

    @Override
    protected void onViewStop() {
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
    
    @Override
    protected boolean onViewBackPressed() {
    	// Whether the system back button is handled by the activity;
        boolean bFlag = false;
        // Returns true only when the page was not opened from the shelf-menu security entry and
        // the current tag is FAQ or SECURITY; in that case it switches back to home. Otherwise it
        // returns false, and the back press is left to the caller. mCurrentFragmentTag is always
        // set in onViewCreate, so it is never null here.
        if (!mIsLaunchedFromShelfmenuSecurity) {
	        if (mCurrentFragmentTag.equalsIgnoreCase(FRAGMENT_HELP_FAQ) || mCurrentFragmentTag.equalsIgnoreCase(FRAGMENT_HELP_SECURITY)) {
	            // Set up the help home fragment as the current fragment.
	            setUpCurrentFragment(FRAGMENT_HELP_HOME, getResources().getString(R.string.help));
	
	            bFlag = true;
	        } 
        }
        return bFlag;
    }

    /**
     * Used To override the back button click listener
     */
    @Override
    protected void setUpTitleBar() {
        super.setUpTitleBar();
        
        titleBarManager.setBackButton(R.drawable.arrow_left_dark, 
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // If the current fragment is not the home
                    	if (!mCurrentFragmentTag.equalsIgnoreCase(FRAGMENT_HELP_HOME) && !mIsLaunchedFromShelfmenuSecurity) {
                    		// Close keyboard.
                    		closeSoftInputKeyBoard();
                    		
                    		// The return value is not used here. Only FAQ and SECURITY tags are
                    		// switched back to home by this call.
                    		onViewBackPressed();
                    	} else {
                    		// Quit.
                    		finish();
                    	}
                    }
                });
    }

    /**
     * After the given delay, compare the height of the scrollview content with the scrollview height. If the content is
     * taller than the scrollview, place the footer under the fragments holder. Otherwise, place the footer at the bottom
     * of the screen.
     */
    private void setupFooterLocationFixer() {
        // The delay lets the newly added fragment lay out before heights are compared; views not
        // yet laid out report a height of 0.
        final long DELAY = 200;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // A ScrollView has a single child, so its height is the full content height. For
                // example, content 1200 px tall in an 800 px view puts the footer below the
                // content; content 500 px tall pins it to the screen bottom.
                if (mHelpFragmentsScrollview.getChildAt(0).getHeight() > mHelpFragmentsScrollview.getHeight()) {
                    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                            .WRAP_CONTENT);
                    rllp.addRule(RelativeLayout.BELOW, R.id.fragments_holder_FL);
                    mFooter.setLayoutParams(rllp);
                } else {
                    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                            .WRAP_CONTENT);
                    rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mFooter.setLayoutParams(rllp);
                }
                // The footer is made visible only after its position is set, so it appears already
                // in place.
                mFooter.setVisibility(View.VISIBLE);
            }
        }, DELAY);
    }
}
