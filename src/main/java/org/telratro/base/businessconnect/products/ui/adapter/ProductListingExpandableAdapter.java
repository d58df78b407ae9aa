/*
 * Feeds an expandable list with one product family taken from the shared products content. The
 * family's children become groups, and each group's own children become that group's rows. Before
 * the list can draw anything, the caller sets an inflater and calls checkAndPopulate or populate.
 * Groups that are products draw as single clickable rows, with a separate layout for the credit
 * card finding type. Other groups draw as headers with an up or down arrow, and expanding one
 * header collapses the one expanded before it. Row icons load asynchronously through a resource
 * cache, and the image is put in place on the callback activity's UI thread.
 */
package org.telratro.base.businessconnect.products.ui.adapter;

import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.util.ArrayList;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.products.IProductListingCB;
import org.telratro.base.businessconnect.products.ProductsContent;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.ResourceCache;

public class ProductListingExpandableAdapter extends BaseExpandableListAdapter {

	private final static String TAG = ProductListingExpandableAdapter.class
			.getSimpleName();
	/**
	 * 85 dp is used for inner rows and expanded headers. The derived 95 dp is used for last rows,
	 * collapsed headers and product groups.
	 */
	private static int ROW_HEIGHT_IN_DP = 85; // FIXME hardcoded value!

	private static int ROW_HEIGHT_WITH_TRANSPARENCY_IN_DP = ROW_HEIGHT_IN_DP + 10;

	private ProductsContent.Family mProductsFamily;
	private ArrayList<ProductsContent.BaseItem> mProductGroups;
	/**
	 * Indexed the same as mProductGroups, because populate adds one child list per group in the
	 * same order. getChildrenCount and getChildView rely on that match.
	 */
	private ArrayList<ArrayList<ProductsContent.BaseItem>> childItems = new ArrayList<ArrayList<ProductsContent.BaseItem>>();
	private LayoutInflater mLayoutInflater;

	private ExpandableListView mExpandableList;
	private IProductListingCB mProductListingCB;
	/**
	 * -1 means no group has been expanded yet.
	 */
	private int intLastExpandedPosition = -1;
	private ResourceCache mresourceCache;

	public class ViewHolder{
		private TextView tvTitle;
		private TextView tvSubTitle;
		private ImageView ivIcon;
		public ProductsContent.BaseItem baseItem;
		
	}
	
	public ProductListingExpandableAdapter(IProductListingCB productListingCB, ExpandableListView expandableList) {
		mExpandableList = expandableList;
		setProductListingCB(productListingCB);
		
		if (mProductListingCB != null) {
			// The cache is obtained only when a callback was given. setImageIcon needs it for any
			// non-empty icon URL.
			mresourceCache = ResourceCache.getInstance(null);
		}
	}

	
	/**
	 * Null is ignored. A non-null callback has its observer registered, so each notify call below
	 * reaches it. Each such call registers the returned observer again.
	 */
	public void setProductListingCB(IProductListingCB productListingCB) {
		
		if (productListingCB != null) {
			mProductListingCB = productListingCB;
			DataSetObserver observer = mProductListingCB.getDataSetObserver();
			if (observer != null) {
				this.registerDataSetObserver(observer);
			}
		}
	}
	
	public boolean checkAndPopulate() {

		boolean isPopulated = false;
		
		// Returns true only when the content reports ready and populate ran. Otherwise nothing
		// changes and the caller gets false.
		if (ProductsContent.getInstance().isContentReady(this)) {
			populate();
			isPopulated = true;
		}
		
		return isPopulated;
	}

	
	public void populate() {

		try {
			// The family is looked up by the name the callback supplies. If it is missing, groups
			// stay null, so getGroupCount reports 0 and the list stays empty.
			mProductsFamily = ProductsContent.getInstance().getProductFamily(
					mProductListingCB.getProductFamilyName());
			if (mProductsFamily == null) {
				Environment.logDebug("Data does not seem to have been downloaded!");
				return;
			}
			mProductGroups = (ArrayList<ProductsContent.BaseItem>) mProductsFamily
					.getChildren();
			// Each call appends one child list per group to childItems.
			for (ProductsContent.BaseItem item : mProductGroups) {
				childItems
						.add((ArrayList<ProductsContent.BaseItem>) item
								.getChildren());
			}
		} catch (Exception e) {
			Environment.logError(TAG, e);
		}
	}

	/**
	 * Must be set before the list asks for any group or child view, since both methods inflate
	 * through this field.
	 */
	public void setInflater(LayoutInflater mInflater) {
		this.mLayoutInflater = mInflater;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		try {

			// Child rows reuse recycled views through a ViewHolder tag, while group rows are
			// always inflated anew.
			ArrayList<ProductsContent.BaseItem> childList = childItems
					.get(groupPosition);

			final ProductsContent.BaseItem baseItem = childList.get(childPosition);

			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.products_row,
						parent, false);
				ViewHolder vh = new ViewHolder();
				vh.tvTitle   = (TextView) convertView.findViewById(R.id.tv_prod_row_title);
				vh.tvSubTitle = (TextView) convertView.findViewById(R.id.tv_prod_row_subtitle);
				vh.ivIcon     = (ImageView) convertView.findViewById(R.id.img_prod_row_icon);
				convertView.setTag(vh);
			}
			ViewHolder vh = (ViewHolder)convertView.getTag();
			vh.tvTitle.setText(baseItem.mTitle);
			vh.tvSubTitle.setText(baseItem.mSubtitle);
			// The icon starts hidden and becomes visible only once setImageIcon finishes loading
			// an image.
			vh.ivIcon.setVisibility(View.GONE);
			setImageIcon(vh.ivIcon, baseItem.mIconUrl);
			vh.baseItem = baseItem;
			
			View.OnClickListener listener = null;
			if (baseItem instanceof ProductsContent.Product) {
				// Only product items get a click listener. For any other item the null listener
				// clears one left on a recycled view.
				listener = mProductListingCB.getListItemClickListener(baseItem);
			}
			convertView.setOnClickListener(listener);
			try {
				// With 3 children, positions 0 and 1 get 85 dp and position 2, the last, gets 95
				// dp.
				if (childPosition < childList.size() - 1) {
					if (baseItem.mIsActiveInUI) {
						changeBgndAndHeight(convertView, R.drawable.number_blank, ROW_HEIGHT_IN_DP);
					} else {
						changeBgndAndHeight(convertView,R.drawable.number_blank,ROW_HEIGHT_IN_DP);
					}
				} else {
					if (baseItem.mIsActiveInUI) {
						changeBgndAndHeight(convertView,R.drawable.number_blank, ROW_HEIGHT_WITH_TRANSPARENCY_IN_DP);
					} else {
						changeBgndAndHeight(convertView,R.drawable.number_blank,ROW_HEIGHT_WITH_TRANSPARENCY_IN_DP);
					}
				}
			} catch (Exception e) {
				Environment.logError(TAG, e);
			}
		} catch (Exception e) {
			Environment.logError(TAG, e);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// There is no bounds check here. The group position must refer to a group that populate
		// has added.
		ArrayList<ProductsContent.BaseItem> childList = childItems.get(groupPosition);
		return childList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return mProductGroups != null ? mProductGroups.size() : 0;

	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
			// Only one group stays open. For example, with group 2 expanded, expanding group 5
			// collapses 2 and records 5. Expanding group 2 again after collapsing it does not
			// collapse anything.
			if (intLastExpandedPosition != -1 && intLastExpandedPosition != groupPosition) {
				mExpandableList.collapseGroup(intLastExpandedPosition);
				// Tells observers, including the one registered from the callback, that the data
				// set changed.
				this.notifyDataSetInvalidated();
			}
			intLastExpandedPosition = groupPosition;
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		try {

			ProductsContent.BaseItem item = mProductGroups.get(groupPosition);
			// The recycled view is discarded, so a row never reuses a view inflated from a
			// different one of the three group layouts.
			convertView = null;

			if (item instanceof ProductsContent.Product) {
				if (((ProductsContent.Product) item).mItemType == ProductsContent.BaseItem.ItemType.CREDIT_CARD_FINDING) {
					convertView = mLayoutInflater.inflate(R.layout.special_products_row, parent,false);
					// The special row gets a fixed 80 dp, unlike the other heights here.
					changeBgndAndHeight(convertView, R.drawable.products_list_selector, 80);
					((TextView) convertView.findViewById(R.id.tv_prod_row_title)).setTextColor(Color.WHITE);
					((TextView) convertView.findViewById(R.id.tv_prod_row_subtitle)).setTextColor(Color.WHITE);
					ImageView imageView = (ImageView) convertView.findViewById(R.id.img_row_arrow);
					imageView.setImageDrawable(convertView.getResources().getDrawable(R.drawable.arrow_right));
				} else {
					convertView = mLayoutInflater.inflate(R.layout.products_row, parent, false);
					setTextViewsText(convertView, R.id.tv_prod_row_title,item.mTitle);
					setTextViewsText(convertView, R.id.tv_prod_row_subtitle,item.mSubtitle);
					if (item.mIsActiveInUI) {
						changeBgndAndHeight(convertView,R.drawable.number_blank, ROW_HEIGHT_WITH_TRANSPARENCY_IN_DP);
					} else {
						changeBgndAndHeight(convertView,R.drawable.number_blank,ROW_HEIGHT_WITH_TRANSPARENCY_IN_DP);
					}
				}

				// Unlike child rows, a group row's tag holds the item itself, not a ViewHolder.
				convertView.setTag(item);
				convertView.setOnClickListener(mProductListingCB.getListItemClickListener(item));
				final ImageView imgView = (ImageView) convertView.findViewById(R.id.img_prod_row_icon);
				setImageIcon(imgView, item.mIconUrl);
			} else {

				convertView = mLayoutInflater.inflate(R.layout.products_group_row, parent, false);
				setTextViewsText(convertView, R.id.tv_prod_group_title,item.mTitle);
				setTextViewsText(convertView, R.id.tv_prod_group_subtitle,item.mSubtitle);
				ImageView imageView = (ImageView) convertView.findViewById(R.id.img_row_arrow);

				// An expanded header uses a top-panel background with an up arrow and the shorter
				// height. A collapsed one uses the full panel with a down arrow.
				if (isExpanded) {
					changeBgndAndHeight(convertView, R.drawable.panel_dark_top,ROW_HEIGHT_IN_DP);
					imageView.setImageDrawable(convertView.getResources().getDrawable(R.drawable.arrow_light_u));
				} else {
					changeBgndAndHeight(convertView, R.drawable.panel_dark,ROW_HEIGHT_WITH_TRANSPARENCY_IN_DP);
					imageView.setImageDrawable(convertView.getResources().getDrawable(R.drawable.arrow_light_d));
				}
				// The header is made non-clickable, unlike product groups, which get the
				// callback's listener.
				convertView.setClickable(false);
			}
		} catch (Exception e) {
			Environment.logError(TAG, e);
		}
		return convertView;
	}

	private void setImageIcon(final ImageView imgView, String url) {
		// A null or empty URL hides the icon and skips the cache.
		if (url == null || url.length() <= 0) {
			imgView.setVisibility(View.GONE);
			return;
		}
		
        // cached for one hour
        mresourceCache.loadResource(url, System.currentTimeMillis() + 3600000L, new ResourceCache.ResourceStreamListener() {

               @Override
               public void resourceStreamReady(final DataInputStream dis) {
                     // The stream arrives from the cache listener, and the view changes are posted
                     // to the activity's UI thread.
                     mProductListingCB.getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                        		try {
									imgView.setVisibility(View.VISIBLE);
									try {
										imgView.setImageBitmap(BitmapFactory
												.decodeStream(dis));
									} finally {
										// Closed in the finally block so the stream is released
										// even when decoding throws.
										if (dis != null) {
											dis.close();
										}
									}
									imgView.invalidate();
								} catch (Exception e) {
									Environment.logError(TAG, e);
								}

                            }
                     });

               }
        });
		
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Converts the dp height to pixels for the screen density. For example, 95 dp at density 1.5
	 * becomes 142 px after truncation. The cast needs AbsListView layout parameters, which come
	 * from inflating with the list as parent.
	 */
	private void changeBgndAndHeight(View view, int idDrawable, int height) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) view
				.getLayoutParams();
		Resources res = view.getResources();
		view.setBackgroundDrawable(res.getDrawable(idDrawable));
		params.height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, height, res.getDisplayMetrics());
	}

	private void setTextViewsText(View parent, int idView, String text) {
		TextView view = (TextView) parent.findViewById(idView);
		view.setText(text);

	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
