/*
 * Serves a fixed list of first-run fragments to a ViewPager, one page per fragment, with a title
 * for each page built up front in the constructor.
 */
package org.telratro.base.businessconnect.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import org.telratro.base.businessconnect.ui.fragment.FTUEFragment;

public class FTUEPageAdapter extends FragmentPagerAdapter {
	String[] mPageTitle = null;
	private List<FTUEFragment> mFragmentsList;

	public FTUEPageAdapter(FragmentManager fm, List<FTUEFragment> fragments) {
		super(fm);
		mFragmentsList = fragments;
		// The title array is sized from the fragment list so that page i and title i line up. With
		// four fragments the titles end in 1, 2, 3 and 4, and index 2 (title "3") uses the shorter
		// ". ." pattern.
		mPageTitle = new String[mFragmentsList.size()];

		for (int i = 0; i < mPageTitle.length; i++) {
			if (i == 2)
				mPageTitle[i] = "Lending & Finance . . " + (i+1);
			else
				mPageTitle[i] = "Lending & Finance and extra " + (i+1);
		}
	}

	@Override
	public Fragment getItem(int itemLocation) {
		// The list is held by reference, so it must keep the same fragments in the same order
		// after construction.
		return mFragmentsList.get(itemLocation);
	}

	@Override
	public int getCount() {
		return mFragmentsList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mPageTitle[position];
	}

}
