/*
 * Holds one currency code with its transfer-type rate rows, kept in insertion order.
 * setCurrencyData appends a row rather than replacing one, and getCurrencyData reads a row by
 * index, so callers loop from zero up to getCurrencyDataListSize.
 */
package org.telratro.morrello.data.fxrate;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Structure representing one country's currency code and
 * a list of Currency Data objects
 */

public class FXCurrencyItem
{
	private String mCurrencyCode;
	private List<FXCurrencyDataObject> mFXCurrencyDataItem;

	public FXCurrencyItem() {
		super();
		mFXCurrencyDataItem = new ArrayList<FXCurrencyDataObject>();
	}

	public String getCurrencyCode() {
		return mCurrencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.mCurrencyCode = currencyCode;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position below zero or at or past the list size.
	 */
	public FXCurrencyDataObject getCurrencyData(int itemPosition) {
		return mFXCurrencyDataItem.get(itemPosition);
	}

	public void setCurrencyData(FXCurrencyDataObject fxCurrencyDataObject) {
		mFXCurrencyDataItem.add(fxCurrencyDataObject);
	}

	public int getCurrencyDataListSize() {
		return mFXCurrencyDataItem.size();
	}
}
