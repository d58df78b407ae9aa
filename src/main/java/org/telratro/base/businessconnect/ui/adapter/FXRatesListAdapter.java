/*
 * Fills a container with one inflated row per FX rate, showing each item's country code and rate
 * in list order. Each call clears the container first, so calling it again with a new list
 * replaces the rows.
 */
package org.telratro.base.businessconnect.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.pojo.FXRateItem;

public class FXRatesListAdapter {
	public void getFXRatesListView(Context context, ViewGroup fxCurrencyListViewContainerLayout, List<FXRateItem> fxRatesList) {
		// Clearing first keeps repeated calls from stacking duplicate rows; an empty list leaves
		// the container empty.
		fxCurrencyListViewContainerLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int listSize = fxRatesList.size();
		for (int i = 0; i < listSize; i++) {
			// Inflating with a null parent means the row's root layout_* attributes are not
			// applied, so addView gives each row the container's default layout params.
			View currencyListItem = inflater
					.inflate(R.layout.fx_currency_list_item, null, false);
			((TextView) currencyListItem.findViewById(R.id.fx_country_code_tv))
					.setText(fxRatesList.get(i).getCountryCode());
			
			((TextView) currencyListItem
					.findViewById(R.id.fx_currency_rate_tv))
					.setText(fxRatesList.get(i)
							.getFXRate());
			fxCurrencyListViewContainerLayout.addView(currencyListItem);
		}
	}
}
