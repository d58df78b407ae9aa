/*
 * Serves a list of product-group fragments to a ViewPager, with each page title taken from the
 * matching Family item. It assumes the item at position i belongs to the fragment at position i.
 */
package org.telratro.base.businessconnect.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import org.telratro.base.businessconnect.ui.fragment.ProductGroupsFragment;
import org.telratro.morrello.data.product.BaseItem;
import org.telratro.morrello.data.product.Family;

public class ProductGroupsPageAdapter extends FragmentPagerAdapter {
	String[] mPageTitle = null;
	private List<ProductGroupsFragment> mFragmentsList;

	public ProductGroupsPageAdapter(FragmentManager fm, List<ProductGroupsFragment> fragments, List<BaseItem> itemList) {
		super(fm);
		mFragmentsList = fragments;
		
		// The title array is sized from the item list, but getCount uses the fragment list, so the
		// two lists need the same length for each page to have a title.
		mPageTitle = new String[itemList.size()];
		int i = 0;
		for (BaseItem item: itemList)
		{
			// Every item must be a Family; any other BaseItem makes this cast throw a
			// ClassCastException.
			mPageTitle[i++] = ((Family)item).mTitle;
		}
	}

	@Override
	public Fragment getItem(int itemLocation) {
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
