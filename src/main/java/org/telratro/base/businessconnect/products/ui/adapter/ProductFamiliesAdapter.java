/*
 * Shows product family names as one text line per row. The first row also carries a spoken
 * description built from a string resource and that row's name, for accessibility services. A
 * row's text view is looked up once at inflation and kept in the view's tag, so recycled rows
 * reuse it.
 */
package org.telratro.base.businessconnect.products.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.pojo.MenuSelectionObject;

public class ProductFamiliesAdapter extends ArrayAdapter<MenuSelectionObject> {
	
	Context mContext;
	private static int ROW_HEIGHT_IN_DP = 90;
	
	private static int ROW_HEIGHT_WITH_TRANSPARENCY_IN_DP = ROW_HEIGHT_IN_DP + 10;	//FIXME hardcoded value!

	List<MenuSelectionObject> mProductsList;
	private boolean mIsFindARightProductScreen = false;
	
	public ProductFamiliesAdapter(Context context, List<MenuSelectionObject> resultList){
		// The superclass layout is used only by the inherited getView. This class inflates its own
		// row layout in the override.
		super(context, R.layout.products_row, resultList);
		mContext = context;
		mProductsList = resultList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = new ViewHolder();
	    if(convertView == null){
		    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.product_family_layout_row, parent, false);
		    holder.titleTextView = (TextView) convertView.findViewById(R.id.tv_prod_row_title);
		    convertView.setTag(holder);
	    }
	    else{
	    	holder = (ProductFamiliesAdapter.ViewHolder) convertView.getTag();
	    }
	    MenuSelectionObject anItem = mProductsList.get(position);
	    holder.titleTextView.setText(anItem.getName());
	    // The description is set only on position 0. Every other row has it cleared, so a recycled
	    // view that was once the first row doesn't keep announcing the list.
	    if(position == 0)
	    	holder.titleTextView.setContentDescription(mContext.getResources().getString(R.string.list_of_products, anItem.getName()));
	    else
	    	holder.titleTextView.setContentDescription(null);
	    return convertView;
    }
	
	
	/**
	 * Sets the background and converts the dp height to pixels using display density. The cast
	 * requires AbsListView layout parameters, which a row inflated against its list parent has.
	 */
	private void changeBgndAndHeight(View view, int idDrawable, int height){
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
		Resources res = view.getResources();	
		view.setBackgroundDrawable(res.getDrawable(idDrawable));
		params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, res.getDisplayMetrics());
	}
	
	private class ViewHolder {
	    private TextView titleTextView;
	}
	
	
	
}
