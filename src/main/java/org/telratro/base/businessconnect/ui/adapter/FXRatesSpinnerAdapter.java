/*
 * A spinner adapter over a list of FXRateItem objects. It inflates one row layout, caches the
 * row's child views in a ViewHolder stored as the view tag, and fills in country code, rate and
 * flag for each position. The drop-down list reuses the same rows. setDataSet swaps the backing
 * list and tells the spinner to redraw.
 */
package org.telratro.base.businessconnect.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.pojo.FXRateItem;
import org.telratro.ng.recipe.environment.Environment;

public class FXRatesSpinnerAdapter extends BaseAdapter implements
		SpinnerAdapter {

	Context mContext;
	List<FXRateItem> mFXRatesList;

	public FXRatesSpinnerAdapter(Context context, List<FXRateItem> resultList) {
		mContext = context;
		mFXRatesList = resultList;
	}

	@Override
	public int getCount() {
		return mFXRatesList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Environment.logInfo("@getView - position: " + position);
		// This holder is only used when a new row is inflated; for a recycled row it is replaced
		// by the holder already stored in the tag.
		ViewHolder viewHolder = new ViewHolder();

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.fx_currency_spinner_item, parent,
					false);

			viewHolder.mCountryCodeTV = (TextView) convertView
					.findViewById(R.id.country_code_tv);
			viewHolder.mCurrencyRateTV = (TextView) convertView
					.findViewById(R.id.fx_rate_tv);
			viewHolder.mCountryFlagIV = (ImageView) convertView
					.findViewById(R.id.flag_imageview);

			// Storing the holder in the tag lets recycled rows skip the three findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FXRateItem anItem = mFXRatesList.get(position);
		viewHolder.mCountryCodeTV.setText(anItem.getCountryCode());
		viewHolder.mCurrencyRateTV.setText(anItem.getFXRate());

		// Any icon id of 0 or more is used as a drawable resource, while -1 or lower falls back to
		// the app logo. For example, an item with getIconId() of -1 shows R.drawable.app_logo.
		if (anItem.getIconId() > -1)
			viewHolder.mCountryFlagIV.setImageDrawable(mContext.getResources()
					.getDrawable(anItem.getIconId()));
		else
			viewHolder.mCountryFlagIV.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.app_logo));
		return convertView;
	}

	class ViewHolder {
		TextView mCountryCodeTV, mCurrencyRateTV;
		ImageView mCountryFlagIV;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// BaseAdapter's default drop-down view calls getView, so the open list uses the same row
		// layout as the closed spinner.
		return super.getDropDownView(position, convertView, parent);
	}

	@Override
	public Object getItem(int position) {
		return mFXRatesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mFXRatesList.get(position).getId();
	}

	/**
	 * Only the list reference is replaced; notifyDataSetChanged then makes the spinner ask for its
	 * rows again from the new list.
	 */
	public void setDataSet(List<FXRateItem> mFXRatesItemsList) {

		mFXRatesList = mFXRatesItemsList;
		notifyDataSetChanged();
	}
}
