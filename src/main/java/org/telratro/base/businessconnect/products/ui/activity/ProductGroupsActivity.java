/*
 * Shows one swipeable page per product family, with a tab strip, and opens on the page whose index
 * arrives in the seletedIndex extra. The families come from the same ProductService "Business"
 * query that the families list uses, so indexes line up between the two screens. Each page is a
 * ProductGroupsFragment built from the family's 1-based number and its node type. Each page shown,
 * whether the initial one or a later one the user selects, is reported to analytics under its
 * title.
 */
package org.telratro.base.businessconnect.products.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.ui.adapter.ProductGroupsPageAdapter;
import org.telratro.base.businessconnect.ui.fragment.ProductGroupsFragment;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.morrello.data.product.BaseItem;
import org.telratro.morrello.service.ProductService;

public class ProductGroupsActivity extends BCActivityBase

{
    private ViewPager              mProductFamiliesViewPager;
    private ProductGroupsPageAdapter mPageAdapter;
    private int                      mNoOfProductFamilies;
    private List<BaseItem>           mProductFamiliesList = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every touch is handed to the pager's onTouchEvent first, and normal dispatch then runs
        // as usual.
        mProductFamiliesViewPager.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.product_groups_layout;
    }

    @Override
    protected void onViewResumeFragments() {
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState)
    {
        super.onViewCreate(savedInstanceState);
        // The extra must be present and numeric; a missing or non-numeric value makes parseInt
        // throw NumberFormatException.
        int selectedPageIndex = Integer.parseInt(getIntent().getStringExtra("seletedIndex"));

        setScreenTitle(getResources().getString(R.string.our_products));
        // Must be assigned before getProductFamiliesFragments runs below, because that method
        // reads this list.
        mProductFamiliesList = ProductService.getInstance().getAllProductFamilies("Business");
        mProductFamiliesViewPager = (ViewPager) findViewById(R.id.product_families_pager);
        mPageAdapter = new ProductGroupsPageAdapter(getSupportFragmentManager(), getProductFamiliesFragments(), mProductFamiliesList);
        mProductFamiliesViewPager.setAdapter(mPageAdapter);

        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.indicator);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.nr_main_font_color));

        // Set Current Page
        mProductFamiliesViewPager.setCurrentItem(selectedPageIndex);
        // The initial page is tracked by hand, because the page-change listener is registered
        // afterwards and receives no selection event for it.
        triggerTracking(mPageAdapter.getPageTitle(selectedPageIndex).toString());

        mProductFamiliesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                triggerTracking(mPageAdapter.getPageTitle(position).toString());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Spaces are removed before tracking, so a title "Home Loans" is sent as
     * "ProductFamily-HomeLoans".
     */
    private void triggerTracking(String productFamily)
    {

        String s = productFamily.replaceAll(" ","");
        AnalyticsManager.track(CURRENT_ACTIVITY, "ProductFamily-"+s);
    }

    @Override
    protected void onViewResume()
    {
    }

    /**
     * Also stores the family count. Fragment numbers start at 1, so the family at index 0 gets
     * number 1.
     */
    private List<ProductGroupsFragment> getProductFamiliesFragments() {
        mNoOfProductFamilies = mProductFamiliesList.size();
        List<ProductGroupsFragment> fragmentsList = new ArrayList();
        for (int i = 0; i < mNoOfProductFamilies; i++) {
            fragmentsList.add(new ProductGroupsFragment(i + 1, mProductFamiliesList.get(i).mProductNodeType));
        }

        return fragmentsList;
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
}
