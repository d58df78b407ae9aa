/*
 * Feeds fragments to a vertical pager and makes a short card list look endless by repeating
 * mNumPages cards LOOPS times, mapping each page back to a card with a modulo. The adapter also
 * listens to the pager. Scroll offsets shrink the page after the current one and grow the page
 * after that. A selection snaps the surrounding pages to fixed sizes, leaving only the page one
 * past the selected position at full size. Pages are looked up in the FragmentManager by a tag
 * built from pagerId and position.
 */
package com.dorrifen.banking.android.commons.ui.carousel;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.dorrifen.banking.commons.logging.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class CardPagerAdapter extends FragmentPagerAdapter implements VerticalViewPager.OnPageChangeListener {
    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = 0.45f;
    /**
     * BIG_SCALE - DIFF_SCALE equals SMALL_SCALE (1.0 - 0.55 = 0.45), so scaling by DIFF_SCALE
     * times an offset from 0 to 1 moves exactly between the two sizes.
     */
    public static final float DIFF_SCALE = 0.55f;
    public static final int NUM_LOOPS = 200;
    /**
     * Mutable and static, so every adapter shares it; getCount multiplies by it.
     */
    public static int LOOPS = NUM_LOOPS;
    protected static final String TAG = CardPagerAdapter.class.getSimpleName();
    /**
     * Tasks kept here are cancelled and dropped together by cancelTasks.
     */
    protected List<AsyncTask> lstAsyncTask = new ArrayList<>();

    protected int mNumPages = 2;
    protected int mFirstPageIndex;
    protected FragmentManager fm;
    protected int scrollState;
    protected int pagerId;

    public CardPagerAdapter(FragmentManager fm, int pagerId) {
        super(fm);
        this.fm = fm;
        this.pagerId = pagerId;
    }

    public int getNumPages() {
        return mNumPages;
    }

    public void setNumPages(int numPages) {
        this.mNumPages = numPages;
    }

    public int getFirstPageIndex() {
        return mFirstPageIndex;
    }

    public void setFirstPageIndex(int firstPageIndex) {
        this.mFirstPageIndex = firstPageIndex;
    }

    protected abstract Fragment getItemInternal(int positionId, int mobileCardIndex, float scale);

    protected abstract void onPageSelectedInternal(int position);


    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        // Only the page right after mFirstPageIndex starts large; for example, with
        // mFirstPageIndex 400, page 401 gets 1.0 and every other page gets 0.45.
        float scale = (i == mFirstPageIndex + 1) ? BIG_SCALE : SMALL_SCALE;
        // For example, with 2 cards, page 401 maps to card 1.
        int mobileCardIndex = i % mNumPages;
        fragment = getItemInternal(i, mobileCardIndex, scale);

        return fragment;
    }

    @Override
    public int getCount() {
        // For example, 2 cards times 200 loops gives 400 page slots.
        return mNumPages * LOOPS;
    }


    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // Offsets outside 0..1 are ignored, and so is NaN, because both comparisons fail for it.
        if (!(offset >= 0 && offset <= 1)) {
            return;
        }

        CardFragment current = getRootView(position);
        CardFragment next = getRootView(position + 1);
        CardFragment next2 = getRootView(position + 2);
        // While settling, sizing is left to onPageSelected. Otherwise the next page shrinks from
        // 1.0 to 0.45 and the one after grows from 0.45 to 1.0 as the offset goes from 0 to 1; at
        // offset 0.5 both are 0.725.
        if (scrollState != ViewPager.SCROLL_STATE_SETTLING) {
            if (next != null) {
                next.setScaleBoth(BIG_SCALE - DIFF_SCALE * offset, scrollState == ViewPager.SCROLL_STATE_DRAGGING);
            }
            if (next2 != null) {
                next2.setScaleBoth(SMALL_SCALE + DIFF_SCALE * offset, scrollState == ViewPager.SCROLL_STATE_DRAGGING);
            }
        }

    }

    @Override
    public void onPageSelected(int position) {

        // The subclass hook runs before the scales are snapped.
        onPageSelectedInternal(position);

        CardFragment prev = getRootView(position - 1);
        CardFragment current = getRootView(position);
        CardFragment next = getRootView(position + 1);
        CardFragment next2 = getRootView(position + 2);
        CardFragment next3 = getRootView(position + 3);

        // Five pages are set, from one before to three after; only position + 1 is made large,
        // which matches the rule in getItem.
        if (prev != null) {
            prev.setScaleBoth(SMALL_SCALE, scrollState == ViewPager.SCROLL_STATE_DRAGGING);
        }
        if (current != null) {
            current.setScaleBoth(SMALL_SCALE, scrollState == ViewPager.SCROLL_STATE_DRAGGING);
        }
        if (next != null) {
            next.setScaleBoth(BIG_SCALE, scrollState == ViewPager.SCROLL_STATE_DRAGGING);
        }
        if (next2 != null) {
            next2.setScaleBoth(SMALL_SCALE, scrollState == ViewPager.SCROLL_STATE_DRAGGING);
        }
        if (next3 != null) {
            next3.setScaleBoth(SMALL_SCALE, scrollState == ViewPager.SCROLL_STATE_DRAGGING);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Kept for onPageScrolled and for the dragging flag passed to setScaleBoth.
        scrollState = state;
    }

    public void cancelTasks() {

        Log.debug(TAG, "number of outstanding task " + lstAsyncTask.size());
        for (int nCtr = 0; nCtr < lstAsyncTask.size(); ++nCtr) {
            // cancel(false) requests cancellation without interrupting a task that is already
            // running; the list is then cleared whatever the outcome.
            lstAsyncTask.get(nCtr).cancel(false);
        }
        lstAsyncTask.clear();
    }

    /**
     * Get the root view at position.
     *
     * @param position the index of the root view
     * @return the {@link CardFragment} object that corresponds to the
     * page at position. If the fragment hasn't been instantiated
     * return null.
     */
    public CardFragment getRootView(int position) {
        // Returns null when no fragment carries that tag; the cast throws if the fragment found is
        // not a CardFragment.
        return (CardFragment) fm.findFragmentByTag(getFragmentTag(position));
    }


    protected String getFragmentTag(int position) {
        return "android:switcher:" + pagerId + ":" + position;
    }


}
