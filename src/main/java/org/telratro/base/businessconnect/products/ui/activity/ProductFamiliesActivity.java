/*
 * Shows a scrollable list of product families and opens the product groups screen for the tapped
 * family. onViewCreate sets up the list and its footer, turns on the wait indicator and calls
 * downloadProductsFeed. That method reads the families either from a bundled asset (stub mode) or
 * through ProductService.loadProducts, and both routes report to mOnDataReceiveListener. On
 * success the listener builds one MenuSelectionObject row per family and sets a fresh adapter. On
 * failure it shows a time-out popup whose buttons both close the activity.
 */
package org.telratro.base.businessconnect.products.ui.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.pojo.MenuSelectionObject;
import org.telratro.base.businessconnect.products.ui.adapter.ProductFamiliesAdapter;
import org.telratro.base.businessconnect.ui.manager.ProductsFooterManager;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.base.businessconnect.util.Values;
import org.telratro.morrello.data.product.BaseItem;
import org.telratro.morrello.data.product.Family;
import org.telratro.morrello.proxy.OnDataReceivedListener;
import org.telratro.morrello.service.ProductService;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.view.UserInteractionAwareView;

public class ProductFamiliesActivity extends BCActivityBase

{
    /**
     * Tag passed to Environment.logError for errors raised while loading products.
     */
    private static final String TAG = ProductFamiliesActivity.class.getSimpleName();

    private View                     mFooterLayout;
    private ListView                 mProductsListView;
    /**
     * Set by the global layout listener: true while the footer stays inside the list, false once
     * it has been moved to the fixed products_footer layout.
     */
    private boolean                  mIsFooterFromListView = false;

    /**
     * Rows handed to the adapter; created on the first populate and cleared on later ones, so the
     * same list instance is reused.
     */
    List<MenuSelectionObject>         mProductFamiliesList;
    /**
     * Raw families from ProductService; stays null until the first populate, which lets
     * onViewResume tell whether data has been loaded yet.
     */
    private List<BaseItem>           mProductFamilies;

    /**
     * The tapped row's position becomes the seletedIndex query value; because rows are built in
     * service order, position 2 opens the third family's page. The footer is added with no data
     * object, so a tap on it yields null here and is ignored.
     */
    private AdapterView.OnItemClickListener onProductSelectedListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
        {
            MenuSelectionObject item = (MenuSelectionObject) parent.getItemAtPosition(position);
            if(item != null)
            {
                // The key keeps the spelling "seletedIndex" because ProductGroupsActivity reads an
                // extra under exactly that name.
                String intentParams = "?seletedIndex="+position;
                AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.PRODUCTGROUPS.getLink()+intentParams);
            }
        }
    };

    @Override
    protected int getContentLayout() {

        return R.layout.product_families_layout;
    }

    @Override
    protected void onViewResumeFragments() {
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState)
    {
        super.onViewCreate(savedInstanceState);
        setScreenTitle(getResources().getString(R.string.our_products));

        AnalyticsManager.track(CURRENT_ACTIVITY, "ProductFamilies");
        mProductsListView = (ListView) findViewById(R.id.ourproducts_listview);
        mFooterLayout = inflater.inflate(R.layout.products_footer, null);
        mFooterLayout.setPadding(5, mFooterLayout.getPaddingTop(), mFooterLayout.getPaddingRight(), mFooterLayout.getPaddingBottom());
        // The footer is added before any adapter is set, which older ListView versions require.
        mProductsListView.addFooterView(mFooterLayout);
        new ProductsFooterManager(CURRENT_ACTIVITY, (ViewGroup) mFooterLayout);
        mProductsListView.setOnItemClickListener(onProductSelectedListener);
        // The listener is never removed, so it re-checks on every layout pass, including the one
        // after the adapter is filled.
        final ViewTreeObserver vto = mProductsListView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Only the sign of the argument matters here: any positive value asks whether the
                // list can scroll further down. If it can, the fixed footer is hidden and the
                // in-list footer stays. If it can't, the in-list footer is removed and a new
                // ProductsFooterManager is bound to the fixed footer on each such pass.
                if (mProductsListView.canScrollVertically(130)) {
                    (findViewById(R.id.products_footer)).setVisibility(View.GONE);
                    mIsFooterFromListView = true;
                } else {
                    mProductsListView.removeFooterView(mFooterLayout);
                    new ProductsFooterManager(CURRENT_ACTIVITY, (ViewGroup) findViewById(R.id.products_footer));
                    mIsFooterFromListView = false;
                }
            }
        });

        // Turned back off at the start of mOnDataReceiveListener.
        CURRENT_ACTIVITY.enableWait(true);
        downloadProductsFeed();
    }

    private void downloadProductsFeed()
    {
        // An empty test_env preference selects "PROD"; any other stored value is passed to the
        // service unchanged.
        String testEnv = ActivityBase.getDefaultSecurePreference("test_env", "");
        if(testEnv.length() == 0)
        {
            testEnv = "PROD";
        }
        // Environment and brand are set before the stub-mode check and before any load, so both
        // routes use them.
        ProductService.getInstance().setCurrentEnv(testEnv).setCurrentBrand(Values.BRAND_NAME);

        // In stub mode the products come from a bundled asset instead of loadProducts. An
        // IOException there is logged, and the listener is then called as for a normal load.
        if(ProductService.getInstance().inStubMode())
        {
            AssetManager assets = getAssets();
            InputStream  is;
            try
            {
                is = assets.open("stg_productRoot_sample.txt");
                ProductService.getInstance().init(is);
            }
            catch(IOException e)
            {
                Environment.logError(TAG, e);
            }
            // Called with true even after an IOException; the listener's isContentReady check then
            // decides between showing the list and showing the time-out popup.
            mOnDataReceiveListener.onDataReceived(true);
        }
        else
        {
            try
            {
                // loadProducts receives the listener. An exception thrown from this call is only
                // logged.
                ProductService.getInstance().loadProducts(CURRENT_ACTIVITY, mOnDataReceiveListener);
            }
            catch(Exception e)
            {
                Environment.logError(TAG, e);
            }
        }

    }

    private OnDataReceivedListener mOnDataReceiveListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(boolean isDataReceivedSuccessfully)
        {
            // The wait indicator is cleared first, so it goes away on both success and failure.
            CURRENT_ACTIVITY.enableWait(false);
            // Both the success flag and the service's content-ready state are required; either one
            // failing leads to the popup.
            if (isDataReceivedSuccessfully && ProductService.getInstance().isContentReady()) {
                populateProductFamiliesList();
            }
            else
            {
                showPopupMessageNotification(getResources().getString(R.string.sl_err_03_time_out), new NRGeneralAlertView.SimplifiedLogonDialogListener()
                {
                    @Override
                    public void onDialogPositiveClick(UserInteractionAwareView dialog) {
                        finish();
                    }

                    @Override
                    public void onDialogNegativeClick(UserInteractionAwareView dialog) {
                        finish();
                    }
                });
            }
        }
    };


    /**
     * Before the first load finishes mProductFamilies is null, so the first population comes only
     * from the data listener.
     */
    @Override
    protected void onViewResume()
    {
        if(mProductFamilies !=null) {
            populateProductFamiliesList();
        }
    }

    private void populateProductFamiliesList()
    {

        // Clearing rather than appending keeps repeated calls from onViewResume from duplicating
        // rows.
        if(mProductFamiliesList == null)
        {
            mProductFamiliesList = new ArrayList();
        }
        else
        {
            mProductFamiliesList.clear();
        }

        // Fetched again on each call, so the rows follow the service's current "Business"
        // families.
        mProductFamilies = ProductService.getInstance().getAllProductFamilies("Business");
        int i=0;
        for(BaseItem item : mProductFamilies)
        {
            // Every item is cast to Family; an item of any other type would throw
            // ClassCastException.
            Family family = (Family)item;
            // The counter gives the first family id 0, matching its list position; the title is
            // passed in both the second and fourth arguments.
            mProductFamiliesList.add(new MenuSelectionObject(i++, family.mTitle, family.mSubtitle, family.mTitle));
        }
        showFindaProductOptions();
    }

    @Override
    protected void onViewStart() {
        // keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onViewRestart() {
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
    protected void onViewNewIntent(Intent intent) {
    }

    @Override
    protected void onViewLowMemory() {
    }

    private void showFindaProductOptions() {
        // A new adapter is created on every populate instead of notifying the old one.
        ProductFamiliesAdapter productFamilyAdapter = new ProductFamiliesAdapter(this, mProductFamiliesList);

        mProductsListView.setAdapter(productFamilyAdapter);
    }
}
