package com.dorrifen.banking.android.commons.ui.carousel;

import android.support.v4.app.FragmentManager;

/**
 * The carousel's pager adapter: the support library's, whose pages are kept in the fragment
 * manager under "android:switcher:&lt;pager id&gt;:&lt;position&gt;", the tag CardPagerAdapter
 * looks its cards up by.
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
