/*
 * Lets a listing screen hand over its product family name, data set observer, host activity and a
 * click listener for each child item.
 */
package org.telratro.base.businessconnect.products;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;

/**
 * Product listing call back interface
 */
public interface IProductListingCB {
	public String getProductFamilyName();

    public DataSetObserver getDataSetObserver();

	public Activity getActivity();
	
	public View.OnClickListener getListItemClickListener(ProductsContent.BaseItem childProduct);
}
