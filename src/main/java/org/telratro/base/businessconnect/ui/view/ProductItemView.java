/*
 * Renders one product row from product_groups_page_item_child, holding a title, a subtitle and a
 * bottom divider. The constructor inflates the row. initContent fills in the texts, the getters
 * read back what is shown, and hideBottomDivider removes the divider line.
 */
package org.telratro.base.businessconnect.ui.view;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.telratro.base.businessconnect.R;

public class ProductItemView extends RelativeLayout {

	private TextView mTitle;
	private TextView mSubtitle;
	private ImageView mDivider;
	private Activity mActivity;

	public ProductItemView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		mActivity = activity;

		initView();
	}

	private void initView() {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// Inflating with a null root means the XML root's own layout parameters are not applied;
		// addView then gives the row default parameters.
		View view = inflater.inflate(R.layout.product_groups_page_item_child, null);

		mTitle = (TextView) view.findViewById(R.id.prod_title_tv);
		mSubtitle = (TextView) view.findViewById(R.id.tv_prod_row_subtitle);
		mDivider = (ImageView) view.findViewById(R.id.prod_divider);

		this.addView(view);
	}

	/**
	 * Either text may be replaced at any time; the getters return whatever was set last.
	 */
	public void initContent(String title, String subtitle) {
		mTitle.setText(title);
		mSubtitle.setText(subtitle);
	}

	public void hideBottomDivider() {
		// GONE rather than INVISIBLE, so the divider's space is also removed from the row.
		mDivider.setVisibility(View.GONE);
	}
	
	public String getTitle() {
		return mTitle.getText().toString();
	}
	
	public String getSubtitle() {
		return mSubtitle.getText().toString();
	}
}
