/*
 * Runs the business login area: on creation it picks a login, logout or selector screen from an
 * intent extra and stored secure preferences, then builds the title bar, drawer menu and ribbon,
 * and may start a READ_PHONE_STATE request for a device id. Screen changes go through
 * switchFragment, which records mCurrentFragment and swaps the fragment in R.id.main_content
 * through showFragment; resume, back handling and activity results all read that tag. Promotion
 * tiles are rebuilt into a ViewFlipper on resume and after leaving a logout screen. A swipe
 * detector and a shared page counter keep the visible tile and its indicator dot in step.
 */
package org.telratro.base.businessconnect.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dorrifen.banking.commons.config.Config;
import com.dorrifen.banking.permissions.NeedsPermission;
import com.dorrifen.banking.permissions.OnNeverAskAgain;
import com.dorrifen.banking.permissions.OnPermissionDenied;
import com.dorrifen.banking.permissions.OnShowRationale;
import com.dorrifen.banking.permissions.PermissionRequest;
import com.dorrifen.banking.permissions.RuntimePermissions;

import java.util.List;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.base.ContactUsBaseActivity;
import org.telratro.base.businessconnect.constant.DefaultSharedPreferencesKeys;
import org.telratro.base.businessconnect.listener.OnRequestPermissionListener;
import org.telratro.base.businessconnect.manager.PermissionFlowManager;
import org.telratro.base.businessconnect.products.ui.activity.InterestRatesActivity;
import org.telratro.base.businessconnect.ui.adapter.LocateUsAdapter;
import org.telratro.base.businessconnect.ui.fragment.BCLoginSelectorFragment;
import org.telratro.base.businessconnect.ui.fragment.NR3CredentialsLogonFragment;
import org.telratro.base.businessconnect.ui.fragment.NRInternetPasswordLogonFragment;
import org.telratro.base.businessconnect.ui.fragment.NRLogoutFragment;
import org.telratro.base.businessconnect.ui.fragment.NRSecurityLogonFragment;
import org.telratro.base.businessconnect.ui.fragment.help.LoginHelpFragment;
import org.telratro.base.businessconnect.ui.ribbon.Ribbon;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.HashAlgorithm;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.base.businessconnect.util.Utils;
import org.telratro.morrello.data.product.BaseItem;
import org.telratro.morrello.data.product.Product;
import org.telratro.morrello.service.MSiteServiceClient;
import org.telratro.morrello.service.ProductService;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.manager.AppNavigationMenuManager;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

/**
 * Marks the activity for runtime-permission handling; the READ_PHONE_STATE methods annotated below
 * are reached through ShelfMenuBaseActivityPermissionsDispatcher, both for the initial check and
 * for the request result.
 */
@RuntimePermissions
public class ShelfMenuBaseActivity extends ContactUsBaseActivity {

    /**
     * Screen tags: switchFragment dispatches on these strings, showFragment stores them as
     * fragment tags, and onViewActivityResult and clearUserdIdField look fragments up again by the
     * same strings.
     */
    public static final String FRAGMENT_LOGIN_SELECTOR = "FRAGMENT_LOGIN_SELECTOR";
    public static final String FRAGMENT_LOGIN_HELP = "FRAGMENT_LOGIN_HELP";
    public static final String FRAGMENT_ALL_CREDENTIAL = "FRAGMENT_ALL_CREDENTIAL";
    public static final String FRAGMENT_SECURITY_NUM = "FRAGMENT_SECURITY_NUM";
    public static final String FRAGMENT_PASSWORD = "FRAGMENT_PASSWORD";
    public static final String FRAGMENT_LOGOUT_BUSINESS = "FRAGMENT_LOGOUT_BUSINESS";
    public static final String FRAGMENT_LOGOUT = "FRAGMENT_LOGOUT";
    /**
     * Intent extra key read in onViewCreate; only the two logout tags are honoured from it, and
     * any other value falls through to the saved-user-id check.
     */
    public static final String PARAM_FRAGMENT_PARAMS = "fragment_params";
    /**
     * Request codes checked in onViewActivityResult: an OK result for 1226 goes to the fragment
     * tagged FRAGMENT_LOGOUT, and for 1227 to the one tagged FRAGMENT_LOGOUT_BUSINESS.
     */
    public static final int SUBMIT_FEEDBACK_REQUEST_CODE = 1226;
    public static final int SUBMIT_FEEDBACK_BBM_REQUEST_CODE = 1227;
    private static final String TAG = ShelfMenuBaseActivity.class.getSimpleName();

    /**
     * Used as both label and URL tag of the non-production drawer item; the drawer click listener
     * compares the tag with it to open the environment picker instead of following a link.
     */
    private static final String APP_ENVIRONMENTS = "Select Environment";

    protected static final int KEYBOARD_THRESOLD_TOP = 70;

    private Resources mResource;
    private LayoutInflater mLayoutInflater;
    /**
     * Configuration file name handed to the Ribbon constructor in onViewCreate.
     */
    private String strRibbonFileName = "ActionBarItems.cfg";
    private Ribbon ribbon;
    private ViewGroup ribbonContainer;
    private boolean mIsLiveChatIconAdded = false;

    private ViewFlipper mViewFlipper;
    private LinearLayout mPromotionPageIndicatorLayout;
    private long mCurrentTimeMillis;
    /**
     * Tag of the screen last passed to switchFragment; null until the first switch in
     * onViewCreate. onViewResume, onViewBackPressed and switchFragment all read it.
     */
    private String mCurrentFragment;
    private FragmentManager mFragmentManager;
    /**
     * Set through setUserID; used for the full-credential screen only when no id is stored in
     * secure preferences.
     */
    private String strUserID;
    /**
     * Passed to the security-number and password logon fragments as their first-login flag.
     */
    private boolean isLoginPractise;
    private LinearLayout mCommonComponentsLayout;
    /**
     * Kept so setUpKeyboardVisibilityListener can detach the previous listener before adding a new
     * one, leaving at most one attached.
     */
    private View.OnLayoutChangeListener mLayoutChangeListener;
    private View mMainContainer;

    /**
     * A fling pages the carousel when horizontal travel exceeds 120 pixels and horizontal speed
     * exceeds 50 pixels per second, in either direction.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 50;
    /**
     * Page position that grows without wrapping; the selected dot is this value modulo the number
     * of dots, e.g. counter 5 with 3 tiles selects index 2. Reset to 0 on each carousel rebuild.
     */
    private int mPromotionPageCounter;
    /**
     * Created once per activity; the flipper's touch listener feeds it events only when there is
     * more than one promotion.
     */
    private final GestureDetector detector = new GestureDetector(new SwipeGestureDetector());

    /**
     * Handles the rationale, granted, denied and never-ask-again outcomes of the READ_PHONE_STATE
     * request behind the device id.
     */
    private PermissionFlowManager mDeviceIdPermissionManager = new PermissionFlowManager();

    @Override
    protected void onViewCreate(final Bundle savedInstance) {
        super.onViewCreate(savedInstance);
        mMainContainer = findViewById(R.id.main_container);
        mCommonComponentsLayout = (LinearLayout) findViewById(R.id.common_components);
        mResource = getResources();
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ribbonContainer = (ViewGroup) findViewById(R.id.ribbonContainer);
        // The ribbon callback adds its layout into ribbonContainer, so the container is looked up
        // before the Ribbon is built.
        ribbon = new Ribbon(this, mRibbonCallBack, strRibbonFileName);
        String param = getIntent().getStringExtra(PARAM_FRAGMENT_PARAMS);
        // Fetched before any switchFragment call below, so showFragment has a manager to use.
        mFragmentManager = getSupportFragmentManager();
        // Logout tags from the caller take priority over the saved login state.
        if (param != null && (param.equals(FRAGMENT_LOGOUT) || param.equals(FRAGMENT_LOGOUT_BUSINESS))) {
            switchFragment(param);
        } else {
            // A stored user id that parses as a long picks the screen via checkLogonOption; a
            // non-numeric id such as "abc" throws NumberFormatException and falls back to the
            // selector, as does an id Utils.isEmptyString reports empty.
            String savedUserID = ActivityBase.getSecurePreference("BB_KEY_USER_ID");
            if (!Utils.isEmptyString(savedUserID)) {
                try {
                    // Parsed only as a check and the value is discarded; an id past the long range
                    // also fails here. The same catch handles a NumberFormatException from
                    // checkLogonOption.
                    Long.parseLong(savedUserID);
                    switchFragment(checkLogonOption());
                } catch (NumberFormatException e) {
                    switchFragment(FRAGMENT_LOGIN_SELECTOR);
                }
            } else {
                switchFragment(FRAGMENT_LOGIN_SELECTOR);
            }
        }
        // Runs after the first switch; the first screen here is never help, so the default title
        // bar stays in place.
        setUpTitleBar();
        constructShelfMenu();

        // Tapping the main container collapses an expanded ribbon and does nothing when it is
        // already collapsed.
        mMainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ribbon.isExpanded()) {
                    ribbon.collapseRibbonMenu();
                }
            }
        });

        View locateUsLayout = findViewById(R.id.locateus_common_layout);
        locateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocateUsAdapter.getInstance().startMapView(getCurrentActivity(), true);
            }
        });

        if (mCurrentFragment != null && !mCurrentFragment.equalsIgnoreCase(FRAGMENT_LOGOUT)) {
        }

        // Installs the layout listener that collapses the ribbon when the keyboard opens.
        setUpKeyboardVisibilityListener();
        // Called on every creation; it does nothing once a hashed device id is stored under
        // k_device_id.
        initiateDeviceIdPermissionFlow(getIntent());
    }

    /**
     * No work when a device id is already stored. On a fresh install, as reported by
     * Utils.isAppFreshInstall, HashAlgorithm.getUniqueDeviceId is called directly with true and no
     * permission is requested. Otherwise READ_PHONE_STATE is checked first and the outcome reaches
     * mDeviceIdPermissionManager through the annotated methods below.
     */
    private void initiateDeviceIdPermissionFlow(Intent intent) {
        String hashedDeviceId = ActivityBase.getDefaultSecurePreference("k_device_id", null);
        if (TextUtils.isEmpty(hashedDeviceId)) {
            boolean canUseUUIDAsDeviceId = Utils.isAppFreshInstall();
            if(canUseUUIDAsDeviceId){
                HashAlgorithm.getUniqueDeviceId(getBaseContext(),true);
            }else {
                askForDeviceIdPermission();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to the dispatcher, which chooses among the annotated granted,
        // denied and never-ask-again methods.
        ShelfMenuBaseActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Granted path: reports success to the flow manager, with no retry listener.
     */
    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    void readPhoneStatePermission() {
        mDeviceIdPermissionManager.onRequestPermissionsResult(this, null, true);
    }

    @OnShowRationale(Manifest.permission.READ_PHONE_STATE)
    void showRationaleForReadPhoneState(PermissionRequest request) {
        mDeviceIdPermissionManager.showPermissionRationale(this, request);
    }

    /**
     * Denied path: the listener handed to the flow manager re-runs askForDeviceIdPermission, so
     * the manager can ask again.
     */
    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    void onPermissionDenied() {
        mDeviceIdPermissionManager.onRequestPermissionsResult(this, new OnRequestPermissionListener() {
            @Override
            public void onRequestPermission() {
                askForDeviceIdPermission();
            }
        }, false);
    }

    /**
     * Entry into the permission flow; the result arrives through onRequestPermissionsResult or
     * directly in the annotated methods.
     */
    private void askForDeviceIdPermission() {
        ShelfMenuBaseActivityPermissionsDispatcher.readPhoneStatePermissionWithCheck(this);
    }

    /**
     * Never-ask-again path: the flow manager takes over from here and no retry is offered.
     */
    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    void showNeverAskAgain() {
        mDeviceIdPermissionManager.onPermissionNeverAskAgain(this);
    }

    /**
     * Rebuilds the promotion carousel from the business login promotions. With a list, each item
     * gets a tile in the flipper and a dot in the indicator row; swiping is enabled only for more
     * than one item, and a click opens the item at mPromotionPageCounter modulo the list size.
     * With a null list, one default tile without subtitle opens the product family link.
     */
    private void setUpPromotionTiles() {
        List<BaseItem> promotionsList = ProductService.getInstance().getPromotionForNodeType("Business", "login");
        // The container is made visible only when product content is ready; otherwise its
        // visibility is left as it was.
        if (ProductService.getInstance().isContentReady()) {
            findViewById(R.id.promotions_container).setVisibility(View.VISIBLE);
        }

        // Reset together with the rebuild so the first tile and the first dot start selected.
        mPromotionPageCounter = 0;
        mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        if (mViewFlipper != null) {
            // Old tiles and dots are removed because this runs on each resume and after logout,
            // and would otherwise stack duplicates.
            mViewFlipper.removeAllViews();
        }
        mPromotionPageIndicatorLayout = (LinearLayout) findViewById(R.id.promotion_page_indicator_layout);
        mPromotionPageIndicatorLayout.removeAllViews();

        if (promotionsList != null) {
            if(promotionsList.size() > 1) {
                mPromotionPageIndicatorLayout.setVisibility(View.VISIBLE);
                mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return detector.onTouchEvent(event);
                    }
                });
            }
            mViewFlipper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: 3 promotions and a counter of 4 open promotionsList.get(1).
                    int itemIndex = mPromotionPageCounter % promotionsList.size();
                    launchProductPage(promotionsList.get(itemIndex));
                }
            });


            int noOfPromoItems = promotionsList.size();
            for (int promoItemNo = 0; promoItemNo < noOfPromoItems; promoItemNo++) {
                BaseItem baseItem = promotionsList.get(promoItemNo);

                // Inflated without a parent; addView below attaches it to the flipper.
                View promoItem = inflater.inflate(R.layout.home_promo_item_layout, null);
                TextView promoTextViewTitle = (TextView) promoItem.findViewById(R.id.apply_for_bba_title);
                TextView promoTextViewSubTitle = (TextView) promoItem.findViewById(R.id.apply_for_bba_subtitle);

                promoTextViewSubTitle.setVisibility(View.VISIBLE);
                promoTextViewTitle.setText(baseItem.mTitle);
                promoTextViewSubTitle.setText(baseItem.mSubtitle);

                // Spoken label, e.g. "Promotion item 2 of 3. " followed by the title, the subtitle
                // and "button".
                promoItem.setContentDescription("Promotion item " + (promoItemNo + 1) + " of " + noOfPromoItems + ". "+ baseItem.mTitle + ". " + baseItem.mSubtitle+"  button");
                mViewFlipper.addView(promoItem);

                // One dot per tile, so dot i pairs with tile i in setCurrentPromotionPageSelector.
                View pageIndicator = inflater.inflate(R.layout.home_promo_pageindicator_item_layout, null);
                mPromotionPageIndicatorLayout.addView(pageIndicator);
            }

            // Stepping forward then back leaves the flipper on the child it started at, which
            // matches the counter of 0.
            mViewFlipper.showNext();
            mViewFlipper.showPrevious();
            setCurrentPromotionPageSelector();
        } else {
            // Default tile keeps the layout's own title text and hides the subtitle.
            View promoItem = inflater.inflate(R.layout.home_promo_item_layout, null);

            mViewFlipper.addView(promoItem);

            promoItem.findViewById(R.id.apply_for_bba_subtitle).setVisibility(View.GONE);
            String contentDescForDefaultPromo = ((TextView)promoItem.findViewById(R.id.apply_for_bba_title)).getText()+"  button";
            promoItem.setContentDescription(contentDescForDefaultPromo);

            promoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without ready content the link needs a connection; with content it opens
                    // regardless of connectivity.
                    if (!ProductService.getInstance().isContentReady()) {
                        if (ActivityBase.isInternetConnectionAvailable()) {
                            AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.PRODUCTSFAMILY.getLink());
                        } else {
                            showErrorMessage(getResources().getString(R.string.sl_err_01_no_internet));
                        }
                    }else{
                        AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.PRODUCTSFAMILY.getLink());
                    }
                }
            });

        }
    }

    /**
     * Picks a destination in order. A detail URL longer than 10 characters opens as a view linkage
     * when online. Otherwise a family skill of "productfamily", or containing "family.", opens the
     * matching family, falling back to the groups page at index 0. Otherwise "productdetail", or a
     * skill containing "product.", opens the product description, falling back to groups index 1.
     * Any other skill opens nothing.
     */
    public void launchProductPage(BaseItem baseItem) {
        Environment.logInfo("mFamilySkill: " + baseItem.mFamilySkill + " mProductApplyUrl: " + baseItem.mProductDetailUrl);
        // A URL of 10 characters or fewer is treated like a null one, and the skill checks below
        // decide.
        if (baseItem.mProductDetailUrl != null && baseItem.mProductDetailUrl.length() > 10) {
            if (isInternetConnectionAvailable()) {
                AppInternalLinkage.handleLink(AppInternalLinkage.getViewLinkage(baseItem.mProductDetailUrl));
            } else {
                showErrorMessage(getResources().getString(R.string.sl_err_01_no_internet));
            }
        } else if (baseItem.mFamilySkill.equalsIgnoreCase("productfamily") ||
                baseItem.mFamilySkill.toLowerCase(Environment.getLocale()).contains("family.".toLowerCase(Environment.getLocale()))) {
            //Family
            if (!launchProductFamilyPage(baseItem.mTitle)) {
                String intentParams = "?seletedIndex=0";
                AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.PRODUCTGROUPS.getLink() + intentParams);
            }
        } else if (baseItem.mFamilySkill.equalsIgnoreCase("productdetail") ||
                baseItem.mFamilySkill.toLowerCase(Environment.getLocale()).contains("product.".toLowerCase(Environment.getLocale()))) {
            //Product
            if (!launchProductDescriptionPage(baseItem.mTitle)) {
                String intentParams = "?seletedIndex=1";
                AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.PRODUCTGROUPS.getLink() + intentParams);
            }
        }
    }

    /**
     * Returns true after opening the product groups page at the family's index; -1 from
     * ProductService means no match, and the caller then uses its own fallback index.
     */
    private boolean launchProductFamilyPage(String productFamily) {
        boolean launched;
        int seletedIndex = ProductService.getInstance().getProductFamilyItemIndex("Business", productFamily);
        if (seletedIndex != -1) {
            String intentParams = "?seletedIndex=" + seletedIndex;
            AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.PRODUCTGROUPS.getLink() + intentParams);
            launched = true;
        } else {
            launched = false;
        }
        return launched;
    }

    /**
     * Looks up the family id by product title, then the product within that family. When found, it
     * opens the description page with the escaped title and family id and returns true; otherwise
     * it returns false for the caller's fallback.
     */
    private boolean launchProductDescriptionPage(String productTitle) {
        boolean launched;
        String productFamilyId = ProductService.getInstance().getProductFamilyId("Business", productTitle);
        Product product = ProductService.getInstance().getProductInFamily("Business", productFamilyId, productTitle);
        if (product != null) {
            StringBuffer sb = new StringBuffer();
            // Produces a query such as ?product_title=<title>&family_id=<id>. Both values are
            // escaped before they are appended.
            sb.append("?").append("product_title").append("=").append(AppInternalLinkage.CharEncoding.escape(productTitle));
            sb.append("&").append("family_id").append("=").append(AppInternalLinkage.CharEncoding.escape(productFamilyId));
            String intentParams = sb.toString();
            AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.PRODUCTDESC.getLink() + intentParams);
            launched = true;
        } else {
            launched = false;
        }
        return launched;
    }

    /**
     * Watches the common components layout for its top edge dropping below half its old value
     * (e.g. oldTop 800, top 300, since 800 > 600), which this code treats as the keyboard opening.
     * It then detaches itself, collapses the ribbon without animation and shows the ribbon
     * container a second later. ribbonExpandeded calls this again to re-arm it.
     */
    private void setUpKeyboardVisibilityListener() {
        // Detaching the previous instance first keeps repeated calls from stacking listeners.
        if (mLayoutChangeListener != null) {
            mCommonComponentsLayout.removeOnLayoutChangeListener(mLayoutChangeListener);
        }
        mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (oldTop > (top * 2)) {
                    //Keyboard opened
                    mCommonComponentsLayout.removeOnLayoutChangeListener(mLayoutChangeListener);
                    ribbon.setCcollapseRibbonMenuWithoutAnimation();
                    ribbon.collapseRibbonMenu();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ribbonContainer.setVisibility(View.VISIBLE);
                        }
                    }, 1000);

                }
            }
        };
        mCommonComponentsLayout.addOnLayoutChangeListener(mLayoutChangeListener);
    }

    /**
     * Lights dot counter % dots and turns every other dot off; e.g. 4 dots and counter 6 light dot
     * 2. With no dots the loop body never runs, so the modulo by zero is never evaluated.
     */
    public void setCurrentPromotionPageSelector() {
        int noOfPages = mPromotionPageIndicatorLayout.getChildCount();
        for (int i = 0; i < noOfPages; i++) {
            View promoPageIndicator = mPromotionPageIndicatorLayout.getChildAt(i);
            if (mPromotionPageCounter % noOfPages == i) {
                ((ImageView) promoPageIndicator.findViewById(R.id.promotion_indicator)).setImageDrawable(getResources().getDrawable(R.drawable.btndot_on));
            } else {
                ((ImageView) promoPageIndicator.findViewById(R.id.promotion_indicator)).setImageDrawable(getResources().getDrawable(R.drawable.btndot_off));
            }
        }
    }

    protected void constructShelfMenu() {

        setNavigationMenuVisibility(true);
        navigationMenuManager.setFooter(getResources().getString(R.string.kCopyRight));
        navigationMenuManager.setMenuDrawerBackground(R.color.drawer_list_bg);

        loadShelfMenuItems();
        navigationMenuManager.setAutohideAfterItemClick(false);;

        navigationMenuManager.setMenuItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String itemLabel = ((TextView) v.findViewById(R.id.label)).getText().toString();
                Object tag = v.getTag();
                String defaultURL = (String) tag;

                if (itemLabel.equalsIgnoreCase(getResources().getString(R.string.help))) {
                    AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.APPLICATION_HELP.getLink());
                } else if (defaultURL.equals(APP_ENVIRONMENTS)) {
                    showEnvironmentSelectDialog();
                } else if (ActivityBase.isInternetConnectionAvailable()) {
                    AppInternalLinkage.handleLink(AppInternalLinkage.getViewLinkage(defaultURL));
                } else {
                    showErrorMessage(getResources().getString(R.string.sl_err_01_no_internet));
                }
            }
        });

        navigationMenuManager.setMenuTransitionListener(new AppNavigationMenuManager.NavigationMenuTransitionListener() {
            @Override
            public void menuStartedShowing() {

            }

            @Override
            public void menuFinishedShowing() {
                try {
                    PackageInfo packageInfo = CURRENT_ACTIVITY.getPackageManager().getPackageInfo(CURRENT_ACTIVITY.getPackageName(), 0);
                    StringBuffer menuFooterText = new StringBuffer();
                    menuFooterText.append("Version ").append(packageInfo.versionName).append(" ").append(getString(R.string.app_commit_hash)).append("<br>").append(getResources().getString(R.string.kCopyRight));
                    navigationMenuManager.setFooter(menuFooterText.toString());

                    titleBarManager.setBackButtonContentDescription(mResource.getString(R.string.close_shelf_menu));
                    titleBarManager.setPageIconContentDescription(mResource.getString(R.string.close_shelf_menu));
                    ViewCompat.setImportantForAccessibility(activityContent, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

                } catch (Exception e) {
                    Environment.logError(TAG, e);
                }
            }

            @Override
            public void menuStartedHiding() {

            }

            @Override
            public void menuFinishedHiding() {
                // On close, labels switch back to opening the menu and the page content becomes
                // accessible again.
                titleBarManager.setBackButtonContentDescription(mResource.getString(R.string.open_shelf_menu));
                titleBarManager.setPageIconContentDescription(mResource.getString(R.string.open_shelf_menu));
                ViewCompat.setImportantForAccessibility(activityContent, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        });
    }

    @Override
    protected void setUpTitleBar() {
        View.OnClickListener titleBarClickOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationMenuManager.toggleTrigger();
                closeSoftInputKeyBoard();
            }
        };
        titleBarManager.setBackButton(R.drawable.icn_title_bar_back, titleBarClickOnClickListener);
        titleBarManager.setBackButtonContentDescription(getString(R.string.open_shelf_menu));
        titleBarManager.setPageIcon(R.drawable.icn_title_bar_logo);
        titleBarManager.setBackgroundColor(getResources().getColor(R.color.white));
        titleBarManager.setTitleColor(getResources().getColor(R.color.title_bar_label_text_color));
        titleBarManager.setPageTitle(getString(R.string.business));
        titleBarManager.setPageTitleContentDescription(getString(R.string.business));
    }

    @Override
    public void closeSoftInputKeyBoard() {
        final InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // check if a view has focus:
                View view = getCurrentFocus();
                if (view != null) {
                    view.requestFocus();
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED);
                }
            }
        }, 250);
    }

    @Override
    protected boolean onViewBackPressed() {
        if (navigationMenuManager.isMenuVisible()) {
            navigationMenuManager.closeNavigationMenu();
        } else if (mCurrentFragment.equalsIgnoreCase(FRAGMENT_LOGIN_HELP)) {
            setUpTitleBar();
            switchFragment(FRAGMENT_LOGIN_SELECTOR);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Chooses the returning-user screen. Without a simplified logon token, a saved user id selects
     * full credentials and an empty one selects the selector. With a token, the stored option is
     * parsed as an int: LOGON_OPTION_INTERNET_PWD gives the password screen, and any other number
     * the security-number screen. A non-numeric option throws NumberFormatException, which
     * onViewCreate turns into the selector.
     */
    public static String checkLogonOption() {
        String token = BCActivityBase.getSecurePreference("SLKEY_SIMPLIFIED_LOGON_TOKEN");
        // Logs only whether a token exists, not its value.
        Environment.logDebug(TAG, "read token: " + (token != null));
        String result;
        if (token == null) {
            //full login
            String savedUserID = ActivityBase.getSecurePreference("BB_KEY_USER_ID");
            if (!Utils.isEmptyString(savedUserID)) {
                result = FRAGMENT_ALL_CREDENTIAL;
            } else {
                result = FRAGMENT_LOGIN_SELECTOR;
            }
        } else {//simplified login
            Environment.logDebug(TAG, "It's simple login");
            String logonOption = BCActivityBase.getSecurePreference("SLKEY_SIMPLIFIED_LOGON_OPTION");
            if (Integer.parseInt(logonOption) == DefaultSharedPreferencesKeys.LOGON_OPTION_INTERNET_PWD) {
                Environment.logDebug(TAG, "it's password login");
                result = FRAGMENT_PASSWORD;
            } else {
                Environment.logDebug(TAG, "it's security number login");
                result = FRAGMENT_SECURITY_NUM;
            }
        }
        return result;
    }

    public void finishActivity() {
        finish();
    }


    /**
     * Replaces the content of R.id.main_content when the manager already holds fragments; with a
     * null or empty list the fragment is added instead. The manager is fetched here if it is not
     * yet set.
     */
    public void showFragment(Fragment f, String tag) {
        if (mFragmentManager == null) {
            mFragmentManager = this.getSupportFragmentManager();
        }
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        List<Fragment> lstFragments = mFragmentManager.getFragments();
        if (lstFragments != null && lstFragments.size() > 0) {
            fragmentTransaction.replace(R.id.main_content, f, tag);
        } else {
            fragmentTransaction.add(R.id.main_content, f, tag);
        }
        // The commit is scheduled rather than applied at once, so the new fragment may not be
        // found by tag right after this returns.
        fragmentTransaction.commit();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.shelfmenu_container_layout;
    }

    /**
     * Outside production adds an "Environment Select" item with id 12345, which
     * onOptionsItemSelected matches; in production it returns false and no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean flag = false;
        Environment env = Environment.getInstance();
        if (!env.isProduction()) {
            menu.add(0, 12345, 0, "Environment Select");
            flag = true;
        }
        return flag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Environment.logDebug(TAG, "onOptionsItemSelected, item id = " + item.getItemId() + ", item = " + item);
        boolean flag = false;
        if (item.getItemId() == 12345) {
            flag = true;
            showEnvironmentSelectDialog();
        }
        return flag;
    }

    @Override
    protected void onViewRestart() {
    }

    @Override
    protected void onViewResume() {
        super.onViewResume();
        ActivityBase.enableWait(false);
        // Promotions are rebuilt on each resume except on the consumer logout screen; onViewCreate
        // has set mCurrentFragment before this runs.
        if (!mCurrentFragment.equalsIgnoreCase(FRAGMENT_LOGOUT)) {
            setUpPromotionTiles();
        }

        // Labels follow the drawer's state, matching what the menu transition listener sets on
        // open and close.
        String accessibilityLabel;
        if (navigationMenuManager.isMenuVisible()) {
            accessibilityLabel = mResource.getString(R.string.close_shelf_menu);
        } else {
            accessibilityLabel = mResource.getString(R.string.open_shelf_menu);
        }

        titleBarManager.setBackButtonContentDescription(accessibilityLabel);
        titleBarManager.setPageIconContentDescription(accessibilityLabel);
    }

    @Override
    protected void onViewStart() {
        // The keyboard is set to start hidden before the base start logic runs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onViewStart();
    }

    @Override
    protected void onViewPause() {
        super.onViewPause();
    }

    @Override
    protected void onViewStop() {
        super.onViewStop();
    }

    @Override
    protected void onViewDestroy() {
    }

    @Override
    protected void onViewNewIntent(final Intent intent) {
    }

    @Override
    protected void onViewLowMemory() {
    }

    @Override
    protected void onViewResumeFragments() {
    }

    /**
     * Reads kDrawerMenuItemCount from Config and adds items 1 to count from kDrawerMenuItemName_i
     * and kDrawerMenuItemURL_i, each with a content description built from shelf_menu_item and the
     * spoken form of its name. A non-numeric count is logged and leaves count at 0, so no
     * configured items are added. Non-production builds add the environment item last.
     */
    private void loadShelfMenuItems() {

        int count = 0;
        try {
            count = Integer.valueOf(Config.get("kDrawerMenuItemCount"));
        } catch (NumberFormatException e) {
            Environment.logInfo("DrawerLayoutTestActivity", "Exception while reading menu items form Properties file: " + e.toString());
        }
        for (int i = 1; i <= count; i++) {
            navigationMenuManager.addMenuItem(null, Config.get("kDrawerMenuItemName_" + i), Config.get("kDrawerMenuItemURL_" + i), mResource.getString(R.string.shelf_menu_item, updateAccessibility(Config.get("kDrawerMenuItemName_" + i))));
        }

        if (!Environment.getInstance().isProduction()) {
            navigationMenuManager.addMenuItem(null, APP_ENVIRONMENTS, APP_ENVIRONMENTS, APP_ENVIRONMENTS);
        }
    }

    /**
     * OK results for 1226 and 1227 go to the logout fragment with the matching tag and are
     * reported as handled. Other codes, non-OK results, or a missing or non-logout fragment are
     * passed to the base class.
     */
    @Override
    protected boolean onViewActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Environment.logDebug("onActivityResult", "request code=" + requestCode + ", result code=" + resultCode);

        if (resultCode == Activity.RESULT_OK) {
            if (mFragmentManager == null) {
                mFragmentManager = this.getSupportFragmentManager();
            }

            Fragment f;
            if (requestCode == SUBMIT_FEEDBACK_REQUEST_CODE) {
                f = mFragmentManager.findFragmentByTag(FRAGMENT_LOGOUT);
            } else if (requestCode == SUBMIT_FEEDBACK_BBM_REQUEST_CODE) {
                f = mFragmentManager.findFragmentByTag(FRAGMENT_LOGOUT_BUSINESS);
            } else {
                return super.onViewActivityResult(requestCode, resultCode, data);
            }

            Environment.logDebug("onActivityResult", "current fragment = " + f);
            if (f != null && f instanceof NRLogoutFragment) {
                ((NRLogoutFragment) f).onActivityResult(requestCode, resultCode, data);
                return true;
            }
        }
        return super.onViewActivityResult(requestCode, resultCode, data);
    }

    /**
     * Public flag; setIsClearBCloginSelectorFields sets it to true, and nothing in this class
     * resets it.
     */
    public boolean mIsClearBCloginSelectorFields = false;

    public void setIsClearBCloginSelectorFields() {
        mIsClearBCloginSelectorFields = true;
    }

    /**
     * Changes screens. It shows the wait indicator and schedules a ribbon collapse in 20 ms; when
     * leaving a logout screen it also schedules a promotion rebuild in 10 ms. It then records the
     * new tag and builds the fragment. The login screens other than the selector return early with
     * the blocking message while MSiteServiceClient reports blocking. Unknown tags show a "Coming
     * soon" toast.
     */
    public void switchFragment(final String strFragment) {
        ActivityBase.enableWait(true);
        //Collapse the ribbon after a short delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ribbon.collapseRibbonMenu();
            }
        }, 20);

        // Checked before mCurrentFragment is overwritten, so it tests the screen being left; the
        // delayed rebuild runs after this method has returned.
        if (mCurrentFragment != null && (mCurrentFragment.equalsIgnoreCase(FRAGMENT_LOGOUT_BUSINESS) || mCurrentFragment.equalsIgnoreCase(FRAGMENT_LOGOUT))) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    setUpPromotionTiles();
                }
            }, 10);
        }

        mCurrentFragment = strFragment;

        Environment.logDebug("switchFragment", "@switchFragment start time is:" + mCurrentTimeMillis);
        boolean isBlocked = MSiteServiceClient.getInstance().isBlockingInitiated();
        String blockingMsg = MSiteServiceClient.getInstance().getBlockingMessage();

        // Business title by default; the two logout cases replace it afterwards.
        setScreenTitle(getResources().getString(R.string.business));
        switch (strFragment) {
            case FRAGMENT_LOGIN_SELECTOR:
                mCommonComponentsLayout.setVisibility(View.VISIBLE);
                showFragment(new BCLoginSelectorFragment(), strFragment);
                break;
            case FRAGMENT_ALL_CREDENTIAL:
                if (isBlocked) {
                    showErrorMessage(blockingMsg, false);
                    return;
                }
                NR3CredentialsLogonFragment f = new NR3CredentialsLogonFragment();
                // A stored id wins over the one given through setUserID.
                String savedId = ActivityBase.getSecurePreference("BB_KEY_USER_ID", null);
                if (savedId != null) {
                    f.setUserID(savedId);
                } else
                    f.setUserID(strUserID);
                mCommonComponentsLayout.setVisibility(View.VISIBLE);
                showFragment(f, strFragment);
                break;
            case FRAGMENT_SECURITY_NUM:
                if (isBlocked) {
                    showErrorMessage(blockingMsg, false);
                    return;
                }
                NRSecurityLogonFragment securityLogonFragment = new NRSecurityLogonFragment();
                securityLogonFragment.setIsFirstLogin(isLoginPractise);
                mCommonComponentsLayout.setVisibility(View.VISIBLE);
                showFragment(securityLogonFragment, strFragment);
                break;
            case FRAGMENT_PASSWORD:
                if (isBlocked) {
                    showErrorMessage(blockingMsg, false);
                    return;
                }
                NRInternetPasswordLogonFragment internetPasswordLogonFragment = new NRInternetPasswordLogonFragment();
                internetPasswordLogonFragment.setIsFirstLogin(isLoginPractise);
                mCommonComponentsLayout.setVisibility(View.VISIBLE);
                showFragment(internetPasswordLogonFragment, strFragment);
                break;

            case FRAGMENT_LOGOUT:
                // Common components are hidden on the logout screen.
                mCommonComponentsLayout.setVisibility(View.GONE);
                NRLogoutFragment logoutFragment = new NRLogoutFragment();
                logoutFragment.setLogoutOrigin(NRLogoutFragment.LOGOUT_ORIGIN.COMSUMER);
                showFragment(logoutFragment, strFragment);
                setScreenTitle(getResources().getString(R.string.mobile_banking));
                break;
            case FRAGMENT_LOGOUT_BUSINESS:
                // Common components are hidden on the logout screen.
                mCommonComponentsLayout.setVisibility(View.GONE);
                NRLogoutFragment businessLogoutFragment = new NRLogoutFragment();
                businessLogoutFragment.setLogoutOrigin(NRLogoutFragment.LOGOUT_ORIGIN.BBM);
                showFragment(businessLogoutFragment, strFragment);
                setScreenTitle(getResources().getString(R.string.business_banking_mobile));
                break;
            case FRAGMENT_LOGIN_HELP:
                // Help replaces the title bar; its back arrow and onViewBackPressed both restore
                // it with setUpTitleBar before returning to the selector.
                setUpTitleBarForHelpPage();
                mCommonComponentsLayout.setVisibility(View.GONE);
                LoginHelpFragment loginHelpFragment = new LoginHelpFragment();
                showFragment(loginHelpFragment, strFragment);
                break;
            default:
                Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show();
                break;
        }

        ActivityBase.enableWait(false);
    }

    private void setUpTitleBarForHelpPage() {

        // The help back arrow hides the keyboard, restores the default title bar, then switches to
        // the selector.
        titleBarManager.setBackButton(R.drawable.arrow_left_dark, new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                closeSoftInputKeyBoard();
                setUpTitleBar();
                switchFragment(FRAGMENT_LOGIN_SELECTOR);
            }
        });

        titleBarManager.setBackgroundColor(getResources().getColor(R.color.title_bar_bg_color));
        titleBarManager.setTitleColor(getResources().getColor(R.color.title_bar_new_text_color));
        titleBarManager.setPageIcon(-1);
        titleBarManager.setPageTitle(getString(R.string.login_help_screen_title));
        titleBarManager.setPageTitleContentDescription(getString(R.string.login_help_screen_title));
        titleBarManager.setBackButtonContentDescription(getString(R.string.go_back_to_previous_screen));

    }

    /**
     * Read by switchFragment when it opens full credentials and no id is stored.
     */
    public void setUserID(final String userID) {
        this.strUserID = userID;

    }

    /**
     * Sets whether the login is in practice mode.
     *
     * @param loginPractise - indicates, whether the login is practice mode or not.
     */
    public void setIsLoginPractise(boolean loginPractise) {
        this.isLoginPractise = loginPractise;
    }

    /**
     * After 400 ms, empties the user id text view and asks the selector fragment, if present, to
     * clear its details. Any exception, such as the view being absent, is logged and not rethrown.
     */
    public void clearUserdIdField() {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    if (mFragmentManager == null) {
                        mFragmentManager = getSupportFragmentManager();
                    }
                    ((TextView) findViewById(R.id.bb_etxt_user_id)).setText("");
                    BCLoginSelectorFragment bcLoginSelectorFragment = (BCLoginSelectorFragment) mFragmentManager.findFragmentByTag(FRAGMENT_LOGIN_SELECTOR);
                    if (bcLoginSelectorFragment != null) {
                        bcLoginSelectorFragment.clearUserDetails();
                    }
                } catch (Exception e) {
                    Environment.logError("Error while clearing User Details. Exception: " + e.toString());
                }
            }
        }, 400);
    }

    /**
     * Shows a popup whose two buttons both simply hide the dialog.
     */
    private void showErrorMessage(String message) {
        showPopupMessageNotification(message, new NRGeneralAlertView.SimplifiedLogonDialogListener() {
            @Override
            public void onDialogPositiveClick(UserInteractionAwareView dialog) {
                dialog.hide();
            }

            @Override
            public void onDialogNegativeClick(UserInteractionAwareView dialog) {
                dialog.hide();
            }
        });
    }

    /**
     * The null check covers layouts without the locate-us labels; the same holds for
     * setNearestBranch.
     */
    @Override
    public void setNearestATM(String text) {
        TextView v = (TextView) findViewById(R.id.locateus_common_atm);
        if (v != null) {
            v.setText(text);
        }
    }

    @Override
    public void setNearestBranch(String text) {
        TextView v = (TextView) findViewById(R.id.locateus_common_branch);
        if (v != null) {
            v.setText(text);
        }
    }

    /*
    *
    *       Ribbon API Implementation
    *
    */
    private Ribbon.RibbonCallBack mRibbonCallBack = new Ribbon.RibbonCallBack() {


        // Inflates with ribbonContainer as parent for layout params but attaches the view through
        // addView.
        @Override
        public void addRibbonLayoutIntoActivity(int layoutId) {
            ribbonContainer.addView(mLayoutInflater.inflate(layoutId, ribbonContainer, false));
        }

        // Dispatches on the item's action string: exact match for the first two, case-insensitive
        // for the rest, and any unmatched string opens InterestRatesActivity. Products open when
        // content is ready or a connection exists. The external app named by a string resource is
        // tracked, then started if installed, or else its store page opens with the escaped
        // package name. The ribbon collapses after each item.
        @Override
        public void ribbonItemClicked(String actionUrl) {
            if (actionUrl.equals("Our Products")){
                if (ProductService.getInstance().isContentReady() || isInternetConnectionAvailable()) {
                    AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.PRODUCTSFAMILY.getLink());
                } else {
                    showErrorMessage(getResources().getString(R.string.sl_err_01_no_internet));
                }
            } else if (actionUrl.equals("Contact Us")){
                //contact us
                AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.CONTACTUS.getLink());
            } else if (actionUrl.equalsIgnoreCase("Tools & Calcs")) {
                AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.TOOLS_AND_CALC.getLink());
            } else if (actionUrl.equalsIgnoreCase("PayWay")) {
                //start payway app
                String payWayAppPackageName = getResources().getString(R.string.payway_package_name);
                Intent payWayAppIntent = Utils.isPackageExisted(CURRENT_ACTIVITY, payWayAppPackageName);
                AnalyticsManager.trackEvents(CURRENT_ACTIVITY, "event69", "StGHomePayWay");
                if (payWayAppIntent != null) {
                    startActivity(payWayAppIntent);
                } else {
                    AppInternalLinkage.handleLink(AppInternalLinkage.Linkage.PLAY_STORE.getLink() + "?package=" + AppInternalLinkage.CharEncoding.escape(payWayAppPackageName));
                }
            } else if (actionUrl.equalsIgnoreCase("Locate Us")){
                //locate us
                LocateUsAdapter.getInstance().startMapView(CURRENT_ACTIVITY, true);
            }else {
                Intent i = new Intent(ShelfMenuBaseActivity.this,InterestRatesActivity.class);
                startActivity(i);
            }

            ribbon.collapseRibbonMenu();
        }

        @Override
        public void ribbonHeightChanged(float ribbonHeight) {
        }

        // Re-arms the keyboard listener on each expansion, since the listener removes itself after
        // firing.
        @Override
        public void ribbonExpandeded() {
            setUpKeyboardVisibilityListener();
        }
    };

    /**
     * Collapses only when expanded, so calling it on a collapsed ribbon does nothing.
     */
    public void collapseRibbonMenu() {
        if (ribbon.isExpanded()) {
            ribbon.collapseRibbonMenu();
        }
    }

    /**
     * Replaces a few drawer labels with longer spoken forms for the content description; other
     * labels come back unchanged. A null label throws NullPointerException at the string switch.
     */
    private String updateAccessibility(String origin) {
        switch (origin) {

            case "Visit St George Website":
                origin = "Visit Saint George Website";
                break;
            case "Visit Bank of Melb Website":
                origin = "Visit Bank of Melbourne Website";
                break;
            case "Visit BankSA Website":
                origin = "Visit Bank of South Australia Website";
                break;
            default:
                Environment.logDebug("it is not required to update accessibility");
                break;
        }
        return origin;
    }

    /**
     * Turns horizontal flings on the promotion flipper into page changes; other motion leaves the
     * page as it is. Exceptions, such as a null start event, are logged and the fling is not
     * consumed.
     */
    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Right-to-left, where start x exceeds end x by more than 120: next tile, entering
                // from the right, and the counter goes up by one.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(CURRENT_ACTIVITY, R.anim.activity_transition_enter_from_right));
                    mViewFlipper.showNext();
                    mPromotionPageCounter++;
                    setCurrentPromotionPageSelector();
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(CURRENT_ACTIVITY, R.anim.activity_transition_enter_from_left));
                    // Adding childCount - 1 equals one step back modulo the tile count: with 3
                    // tiles, counter 0 becomes 2, matching the flipper's wrap to its last child.
                    mViewFlipper.showPrevious();
                    // step back one page while keeping the counter non-negative
                    mPromotionPageCounter += mViewFlipper.getChildCount() - 1;
                    setCurrentPromotionPageSelector();
                    return true;
                }
            } catch (Exception e) {
                Environment.logError(TAG, e);
            }
            return false;
        }
    }

}
