package org.telratro.base.businessconnect.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.products.IProductListingCB;
import org.telratro.base.businessconnect.products.ui.activity.ProductsActivity;
import org.telratro.base.businessconnect.products.ui.adapter.ProductListingExpandableAdapter;
import org.telratro.ng.recipe.base.FragmentBase;
import org.telratro.ng.recipe.environment.Environment;

/**
 * Left panel of the product listing. It shows categories and products in an expandable list and
 * keeps its scroll position across pause and resume.
 */
public class ProductsLeftFragment extends FragmentBase {

	private static final String TAG = ProductsLeftFragment.class.getSimpleName();

	private ExpandableListView mExpandableList;
	private ProductListingExpandableAdapter mAdapter;

	private Parcelable mListState = null;

	private int mListPosition = 0;
	private int mItemTopOffset = 0;


	// ============================================== Life Cycle Methods Start.



	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View theView = inflater.inflate(R.layout.fragment_product_listing_left, null);
		mExpandableList = (ExpandableListView) theView.findViewById(R.id.products_list_view);
		mExpandableList.setDividerHeight(2);
		mExpandableList.setGroupIndicator(null);
		mExpandableList.setClickable(true);

		return theView;
	}   //  endOf method.



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// The adapter is created only once. Each time the activity is created again, only the
		// inflater and the list binding are renewed.
		if (mAdapter == null) {
			IProductListingCB cb = null;
			Activity theActivity = getActivity();
			// cb stays null when the hosting activity does not implement IProductListingCB.
			if (theActivity instanceof IProductListingCB) {
				cb = (IProductListingCB) theActivity;
			}
			mAdapter = new ProductListingExpandableAdapter(cb, mExpandableList);
		}  // endOf if.
		mAdapter.setInflater((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		mExpandableList.setAdapter(mAdapter);
		// A false result is only logged. The data set observer below repopulates the adapter once
		// the data changes.
		if (!mAdapter.checkAndPopulate()) {
			Environment.logDebug(TAG, "Dataset not yet Populated! Please Wait!");
		}
		super.onActivityCreated(savedInstanceState);

	}  // endOf method.



	@Override
	public void resume() {
		super.resume();

		// Restore previous state (including selected item index and scroll position) so that current / previous selected page's Category/Product items are shown which are displayed on right panel's detail page.
		final ExpandableListView list = mExpandableList;
		// Before the first pause there is nothing to restore.
		if (mListState != null) {
			list.onRestoreInstanceState(mListState);
			list.setSelectionFromTop(mListPosition, mItemTopOffset);
		}  // endOf if.

	}  // endOf method.



	@Override
	public void pause() {

		final ExpandableListView list = mExpandableList;
		if (list != null) {

			// Save list state (including selected item index and scroll position) so that current / previous selected page's Category/Product items are shown which are displayed on right panel's detail page.
			mListState = list.onSaveInstanceState();

			// Saves the first visible row and its pixel offset. For example, row 3 scrolled up by
			// 40 px gives 3 and -40, which resume passes to setSelectionFromTop(3, -40).
			mListPosition = list.getFirstVisiblePosition();
			View view = list.getChildAt(0);
			// An empty list has no child, so the offset falls back to 0.
			mItemTopOffset = view == null ? 0 : view.getTop();
		}  // endOf if.

	}  // endOf method.



	// ============================================== Life Cycle Methods End.




	public void invalidateList() {
		mExpandableList.invalidateViews();
	}  // endOf method.



	/**
	 * Returned by getDataSetObserver for registration with the data source. On each change it
	 * repopulates the adapter, then notifies the activity.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {

			// Repopulate the adapter so the expandable list shows the changed data.
			Environment.logDebug(TAG, "DataSet Changed!");
			if (mAdapter != null) {
				mAdapter.populate();
			}  // endOf if.

			final Activity activity = getActivity();
			// The activity is null while the fragment is detached, so the notification is skipped.
			if (activity != null) {
				((ProductsActivity)activity).dataPopulated();
			}
			super.onChanged();
		}  // endOf method.

	};



	public DataSetObserver getDataSetObserver() {
		return mDataSetObserver;
	}  // endOf method.




}
