/*
 * Shows the products of one family type, taken from the "family" extra and defaulting to
 * "creditcards" when absent. When the layout has a fragment_container it runs single-pane: a left
 * list fragment is added, and each product picked replaces it with a new details fragment on the
 * back stack. Otherwise both list and details fragments come from the layout, and details load
 * into the existing right fragment. The activity is the fragments' IProductListingCB, supplying
 * the family name, item click listeners and the list's data observer, and it marks exactly one
 * item as active in the UI.
 */
package org.telratro.base.businessconnect.products.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.products.IProductListingCB;
import org.telratro.base.businessconnect.products.ProductsBuilder;
import org.telratro.base.businessconnect.products.ProductsContent;
import org.telratro.base.businessconnect.products.ui.adapter.ProductListingExpandableAdapter;
import org.telratro.base.businessconnect.ui.fragment.ProductsLeftFragment;
import org.telratro.base.businessconnect.ui.fragment.ProductsRightFragment;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.ng.recipe.environment.Environment;

/**
 * Class used to display the products list
 *
 */
public class ProductsActivity extends BCActivityBase  implements IProductListingCB, View.OnClickListener {
    /**
     * Non-null once onViewCreate has run, because of the "creditcards" default.
     */
    private String mFamilyType;

    private ProductsLeftFragment mProductsLeftFrag;
    private ProductsRightFragment mProductsRightFrag;
    /**
     * The item whose mIsActiveInUI is currently true; showDetailsPage clears it before marking the
     * next one.
     */
    private ProductsContent.BaseItem baseItemActive;
    /**
     * True when the single-pane layout with fragment_container is in use.
     */
    private boolean phoneMode = false;
    private View viewGoHome;
    private View viewGoBack;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_products_listing;
    }

    @Override
    protected void onViewResumeFragments() {
    }

    @Override
    protected void  onViewCreate(Bundle savedInstance){
        super.onViewCreate(savedInstance);
        // Obtains the ProductsBuilder singleton for this activity; the returned instance is not
        // kept.
        ProductsBuilder.getInstance(CURRENT_ACTIVITY);

        // Catching Throwable also covers an intent with no extras, where getExtras() returns null;
        // the family type then stays null and is defaulted below.
        try{
            mFamilyType = getIntent().getExtras().getString("family");
        }catch(Throwable e){
            Environment.logError(e);
        }

        Environment.logInfo("@ProductsActivity", "mFamilyType: " + mFamilyType);
        Toast.makeText(CURRENT_ACTIVITY, "@ProductsActivity --> mFamilyType: " + mFamilyType, Toast.LENGTH_SHORT).show();

        if(mFamilyType == null) mFamilyType = "creditcards";

        // Single-pane layout when fragment_container is present
        if (findViewById(R.id.fragment_container) != null) {
            phoneMode = true;
            // Looking the fragment up by tag reuses the one restored after recreation, so a second
            // left fragment is not stacked on top.
            mProductsLeftFrag = (ProductsLeftFragment) getSupportFragmentManager().findFragmentByTag("productsLeftFrag");
            if (mProductsLeftFrag == null) {
                mProductsLeftFrag = new ProductsLeftFragment();
                mProductsLeftFrag.setArguments(getIntent().getExtras());

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, mProductsLeftFrag, "productsLeftFrag")
                        .commit();
            }
        }else{
            // Two-pane: both fragments are declared in the layout and only looked up here.
            mProductsLeftFrag = (ProductsLeftFragment) getSupportFragmentManager().findFragmentById(R.id.prods_left_frag);
            mProductsRightFrag = (ProductsRightFragment)getSupportFragmentManager().findFragmentById(R.id.prods_right_frag);
        }
    }

    @Override
    protected void  onViewStart(){
    }

    @Override
    protected void onViewResume() {
        // Only three family types are tracked; "homeloans" and any other value send nothing.
        if(mFamilyType.equalsIgnoreCase("creditcards")) {
            AnalyticsManager.trackCreditCardSelector(this);

        } else if(mFamilyType.equalsIgnoreCase("personalloans")){
            AnalyticsManager.trackFindAPersonalLoan(this);
        }else if(mFamilyType.equalsIgnoreCase("bankaccounts")){
            AnalyticsManager.trackSavingsSelector(this);
        }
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

    @Override
    protected void onViewRestart() {
    }

    @Override
    public void onClick(View view) {
        // The view's tag must be either a product item or a list ViewHolder; any other tag,
        // including null, makes the cast in the else branch fail.
        Object o = view.getTag();
        ProductsContent.BaseItem baseItem;
        if (o instanceof ProductsContent.BaseItem)
            baseItem = (ProductsContent.BaseItem)o;
        else
            baseItem = ((ProductListingExpandableAdapter.ViewHolder) o).baseItem;
        if(baseItem != null) {
            Environment.logDebug("Products Details URL: " + baseItem.mProductDetailUrl);
            showDetailsPage(baseItem);
            // The list is invalidated so rows redraw with the new active flag.
            mProductsLeftFrag.invalidateList();
        }
    }

    /**
     * Returns a new listener on each call that only shows a short toast.
     */
    public View.OnClickListener getFindRightCreditCardOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CURRENT_ACTIVITY, "Launch proper activity...", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Matching ignores case; a null or unrecognised family type returns null.
     */
    public String getFragmentTitle() {

        Environment.logInfo("getFragmentTitle", "Product family Type is: "+ mFamilyType);
        if(mFamilyType!=null) {
            if(mFamilyType.equalsIgnoreCase("creditcards")) {
                return getResources().getString(R.string.product_listing_title_creditcards);
            }else if(mFamilyType.equalsIgnoreCase("personalloans")) {
                return getResources().getString(R.string.product_listing_title_personalloans);
            }else if(mFamilyType.equalsIgnoreCase("bankaccounts")) {
                return getResources().getString(R.string.product_listing_title_bankaccounts);
            }else if(mFamilyType.equalsIgnoreCase("homeloans")) {
                return getResources().getString(R.string.product_listing_title_homeloans);
            }
        }

        return null;
    }

    @Override
    public String getProductFamilyName() {
        return mFamilyType;
    }

    @Override
    public View.OnClickListener getListItemClickListener(ProductsContent.BaseItem item) {
        // Credit-card-finder rows get the toast listener; every other row uses this activity's
        // onClick.
        if(item.mItemType == ProductsContent.BaseItem.ItemType.CREDIT_CARD_FINDING)
            return getFindRightCreditCardOnClickListener();
        return this;
    }

    @Override
    public DataSetObserver getDataSetObserver() {
        // Null when no left fragment has been found or created.
        return mProductsLeftFrag !=null? mProductsLeftFrag.getDataSetObserver(): null;
    }

    @Override
    public Activity getActivity() {

        return this;
    }

    /**
     * Looks up the first product of the current family. Only in two-pane mode is it shown at once,
     * because in single-pane mode showing it would replace the list the user has not yet seen.
     */
    public void dataPopulated(){
        ProductsContent productsContent =  ProductsContent.getInstance();
        ProductsContent.BaseItem baseItem = productsContent.getFirstProductInList(mFamilyType);

        if(baseItem != null) {
            Environment.logDebug("Data is Populated. Products Details URL: " + baseItem.mProductDetailUrl);
            if (!phoneMode)
                showDetailsPage(baseItem);
        }
    }

    /**
     * Moves the active flag from the previous item to this one, so at most one item is marked. In
     * single-pane mode a new details fragment gets the detail and apply URLs as arguments and
     * replaces the container; the back-stack entry lets Back return to the list. In two-pane mode
     * the existing right fragment loads the URLs and must not be null.
     */
    public void showDetailsPage(ProductsContent.BaseItem baseItem){
        if(baseItemActive != null)
            baseItemActive.mIsActiveInUI = false;

        baseItem.mIsActiveInUI = true;
        baseItemActive = baseItem;

        if(phoneMode){
            Environment.logDebug("savedInstanceState URLs parameters is null");
            // Create the details fragment
            mProductsRightFrag = new ProductsRightFragment();

            // Pass the product URLs to the fragment as arguments
            Bundle args = new Bundle();
            args.putString("productDetailUrl", baseItem.mProductDetailUrl);
            args.putString("productApplyUrl", baseItem.mProductApplyUrl);
            mProductsRightFrag.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack so the user can navigate back
            transaction.replace(R.id.fragment_container, mProductsRightFrag);
            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();

         }else
            mProductsRightFrag.showDetailsPage(baseItem.mProductDetailUrl, baseItem.mProductApplyUrl);
    }
}
