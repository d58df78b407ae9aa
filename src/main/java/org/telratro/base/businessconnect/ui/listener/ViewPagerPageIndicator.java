/*
 * Draws a row of dot images, one per pager page, and keeps only the selected page's dot turned on.
 * The constructor finds the dot container in the activity and adds the dots. onPageSelected then
 * swaps dot images by view id and tells a listener whether the last page is showing.
 */
package org.telratro.base.businessconnect.ui.listener;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.telratro.base.businessconnect.R;

public class ViewPagerPageIndicator implements ViewPager.OnPageChangeListener {
    /**
     * Base for dot view ids: the dot for page n gets id INITIAL_ID + n, so lookups need no stored
     * references.
     */
    private static final int INITIAL_ID     = 1193046;
    private LinearLayout     mPageIndicatorLayout          = null;
    private Context          mContext              = null;
    private int      mNoOfPages                = 0;
    private LastPageSelectedListener        mOnLastpageSelectedListener;
    /**
     * Starts at page 0's dot id, matching the dot turned on at creation; since the base is
     * positive, the check in onPageSelected always passes.
     */
    private int              mPreviousPageId       = INITIAL_ID;

    public ViewPagerPageIndicator(Context context,
        LastPageSelectedListener viewPagerLastPageSelectedListener,
        int pageIndicatorLayoutId, int noOfPages) {
        mContext = context;
        mNoOfPages = noOfPages;
        mOnLastpageSelectedListener = viewPagerLastPageSelectedListener;
        // The context must be an Activity whose layout already contains this LinearLayout, or the
        // cast or the later addView fails.
        mPageIndicatorLayout = (LinearLayout) ((Activity) mContext).findViewById(pageIndicatorLayoutId);
        addImageToLinyerLayout();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {

        if (mPreviousPageId > 0) {
            ImageView imageView = (ImageView) mPageIndicatorLayout.findViewById(mPreviousPageId);
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btndot_off));
        }

        // With three pages, selecting position 2 turns on id INITIAL_ID + 2 and reports true to
        // the listener; a position outside 0 to pages-1 finds no dot.
        ImageView imageView = (ImageView) mPageIndicatorLayout.findViewById(position + INITIAL_ID);
        imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btndot_on));
        mPreviousPageId = position + INITIAL_ID;

        if (position == (mNoOfPages - 1))

        {
            // The listener must be non-null, because it is called on every selection.
            mOnLastpageSelectedListener.onLastPageSelected(true);
        } else {
            mOnLastpageSelectedListener.onLastPageSelected(false);
        }

    }

    private void addImageToLinyerLayout() {
        ImageView imageView = null;
        int childPadding = 5;
        // Dot 0 starts on, matching page 0 as the shown page before any selection arrives.
        for (int counterValue = 0; counterValue < mNoOfPages; counterValue++) {
            imageView = new ImageView(mContext);
            if (counterValue == 0) {
                imageView.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.btndot_on));
            } else {
                imageView.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.btndot_off));
            }
            imageView.setMaxHeight(40);
            imageView.setPadding(childPadding, childPadding, childPadding, childPadding);
            imageView.setId(INITIAL_ID + counterValue);
            imageView.setMaxWidth(40);
            mPageIndicatorLayout.addView(imageView);
        }
        mPageIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

}
