/*
 * Shows a list of menu entries, each row carrying an entry's name and description, and restyles
 * the last row apart from the others. Each row's view references are kept in a holder stored as
 * the view's tag, so a recycled row skips the lookups. The arrow drawable from a freshly inflated
 * row is saved in that holder, which lets a recycled row that once showed the last-row arrow get
 * its default arrow back. Every row is given the same dp height, and only its background and
 * styling vary by position.
 */
package org.telratro.base.businessconnect.products.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.pojo.MenuSelectionObject;
import org.telratro.ng.recipe.environment.Environment;

public class OurProductsAdapter extends ArrayAdapter<MenuSelectionObject> {
	
	Context mContext;
	private static int ROW_HEIGHT_IN_DP = 90;
	
	/**
	 * 90 + 10 gives 100 dp, the height passed for every row in getView.
	 */
	private static int ROW_HEIGHT_WITH_TRANSPARENCY_IN_DP = ROW_HEIGHT_IN_DP + 10;	//FIXME hardcoded value!
	List<MenuSelectionObject> mProductsList;
	
	/**
	 * The last-row styling is applied only while this flag is false.
	 */
	private boolean mIsFindARightProductScreen = false;
	
	public OurProductsAdapter(Context context, List<MenuSelectionObject> resultList){
		// The layout given to the superclass is used only by the inherited getView. The override
		// below inflates its own row layout instead.
		super(context, R.layout.products_row, resultList);
		mContext = context;
		mProductsList = resultList;
		Environment.logInfo("OurProductsAdapter", "mIsFindARightProductScreen: "+mIsFindARightProductScreen);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // When a recycled view arrives, this new holder is replaced by the one stored in the
	    // view's tag.
	    ViewHolder holder = new ViewHolder();
	    if(convertView == null){
		    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.our_products_row, parent, false);
		    // Initialize the views in the layout
		    holder.titleTextView = (TextView) convertView.findViewById(R.id.tv_prod_row_title);
		    holder.subTitleTextView = (TextView) convertView.findViewById(R.id.tv_prod_row_subtitle);
		    holder.iconImageView = (ImageView) convertView.findViewById(R.id.img_prod_row_icon);
		    holder.arrowImageView = (ImageView) convertView.findViewById(R.id.img_row_arrow);
		    // Saved before any restyling so the else branch below can put this drawable back on a
		    // reused row.
		    holder.defaultArrowDrawable = holder.arrowImageView.getDrawable();
		    convertView.setTag(holder);
	    }
	    else{
	    	holder = (ViewHolder) convertView.getTag();
	    }
	    MenuSelectionObject anItem = mProductsList.get(position);
	    // Set the data in the views
	    holder.titleTextView.setText(anItem.getName());
	    holder.subTitleTextView.setText(anItem.getDescription());
	    Environment.logInfo("OurProductsAdapter", "position: " + position + " and size of mProductsList: " +  mProductsList.size());
	    //FIXME TODO : may be the handling of the correct UI could be moved to a different place, could be a little cleaner ?
	    if(position >= mProductsList.size()-1 && !mIsFindARightProductScreen){
	    	holder.titleTextView.setTextColor(Color.WHITE);
    		holder.subTitleTextView.setTextColor(Color.WHITE);
	    	holder.arrowImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_r_dark));
	    	holder.iconImageView.setVisibility(View.GONE);
	    	changeBgndAndHeight(convertView, R.drawable.products_list_selector, ROW_HEIGHT_WITH_TRANSPARENCY_IN_DP);
	    }
	    else{
	    	// A recycled view may have been the last row before, so the default arrow and icon
	    	// visibility are reset here.
	    	holder.arrowImageView.setImageDrawable(holder.defaultArrowDrawable);
	    	holder.iconImageView.setVisibility(View.VISIBLE);
	    	changeBgndAndHeight(convertView, R.drawable.panel_dark, ROW_HEIGHT_WITH_TRANSPARENCY_IN_DP);
	    }
	    return convertView;
    }
	
	
	/**
	 * Converts the dp height to pixels for the current screen density. For example, 100 dp at
	 * density 2.0 becomes 200 px. The cast assumes the row was inflated against a list parent,
	 * which gives it AbsListView layout parameters.
	 */
	private void changeBgndAndHeight(View view, int idDrawable, int height){
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
		Resources res = view.getResources();	
		view.setBackgroundDrawable(res.getDrawable(idDrawable));
		params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, res.getDisplayMetrics());
	}
	
	private class ViewHolder {
	    private TextView titleTextView;
	    private TextView subTitleTextView;
	    private ImageView iconImageView;
	    public ImageView arrowImageView;
	    private Drawable defaultArrowDrawable;
	}
	
	
}
