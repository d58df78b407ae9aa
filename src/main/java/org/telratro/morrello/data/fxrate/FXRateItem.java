package org.telratro.morrello.data.fxrate;

import java.util.ArrayList;
import java.util.List;

import org.telratro.ng.recipe.environment.Environment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the singleton data class for storing all the FX Rates retrieved
 * from a json file and populating the data structure accordingly
 */

public class FXRateItem
{
	private static FXRateItem mFXRateItemInstance = null;

	private List<FXCurrencyItem> mFXCurrencyItemList;

	private static boolean mIsFXRatesContentReady = false;

	public boolean mIsActiveInUI;

	public String mCommonDisclaimer = null;

	public String mTTDisclaimerBelow50000 = null;

	public String mTTDisclaimerAbove50000 = null;

	public String mNotesDisclaimerBelow50000 = null;

	public String mNotesDisclaimerAbove50000 = null;

	public String mChequeDisclaimerBelow50000 = null;

	public String mChequeDisclaimerAbove50000 = null;

	public FXRateItem() {
		mFXCurrencyItemList = new ArrayList<FXCurrencyItem>();
		mIsActiveInUI = false;
	}

	/**
	 * Created on first call; the constructor is public, so other instances can exist apart from
	 * this one.
	 */
	public static FXRateItem getInstance() {
		if (mFXRateItemInstance == null) {
			mFXRateItemInstance = new FXRateItem();
		}
		return mFXRateItemInstance;
	}

	/**
	 * Fills a new list with this content's currencies and returns it, so a refresh replaces the
	 * earlier rates. jsonContent must hold a "FXRateResult" object, which is
	 * used without a null check.
	 */
	public List<FXCurrencyItem> populateFXRateObjectsFromJSONData(JSONObject jsonContent) throws JSONException {

		mFXCurrencyItemList = new ArrayList<FXCurrencyItem>();
		JSONObject fXRateObject = jsonContent.optJSONObject("FXRateResult");
		JSONArray responseArray = fXRateObject.optJSONArray("Response");

		if (responseArray != null) {
			// FX Rate Data Item

			// Use the length to loop.
			int itemArraySize = responseArray.length();
			JSONObject item;

			for (int i = 0; i < itemArraySize; i++) {

				// getJSONObject is outside the try, so a non-object entry throws out of the whole
				// method.
				item = responseArray.getJSONObject(i);
				FXCurrencyItem fxCurrencyItem = new FXCurrencyItem();

				// A currency that fails to parse (for example, with no "CurrencyData" array) is
				// logged and skipped. It is added only after all its rows succeed, so no partly
				// built item is kept.
				try {
					// Currency Code Item
					String currencyCode = item.optString("Currency");
					fxCurrencyItem.setCurrencyCode(currencyCode);

					// Transfer types with their buy and sell rates for this currency
					JSONArray currencyDataArray = item.optJSONArray("CurrencyData");
					JSONObject currencyDataObject;
					FXCurrencyDataObject fxCurrencyDataObject;
					String amount;
					for (int j = 0; j < currencyDataArray.length(); j++) {
						currencyDataObject = currencyDataArray.getJSONObject(j);
						fxCurrencyDataObject = new FXCurrencyDataObject();
						fxCurrencyDataObject.setTransferType(currencyDataObject.optString("TransferType"));
						amount = currencyDataObject.optString("BuyRate");
						fxCurrencyDataObject.setBuyRate(getCorrectedValue(amount));
						amount = currencyDataObject.optString("SellRate");
						fxCurrencyDataObject.setSellRate(getCorrectedValue(amount));
						fxCurrencyItem.setCurrencyData(fxCurrencyDataObject);
					}
					mFXCurrencyItemList.add(fxCurrencyItem);
				}
				catch (Throwable ex) {
					Environment.logError(ex);
				}

				// These are set only inside the loop, so an empty "Response" array leaves the
				// disclaimers unchanged and the ready flag false.
				mCommonDisclaimer = fXRateObject.optString("CommonDisclaimer");
				mTTDisclaimerBelow50000 = fXRateObject.optString("TTDisclaimerBelow50000");
				mTTDisclaimerAbove50000 = fXRateObject.optString("TTDisclaimerAbove50000");
				mNotesDisclaimerBelow50000 = fXRateObject.optString("NotesDisclaimerBelow50000");
				mNotesDisclaimerAbove50000 = fXRateObject.optString("NotesDisclaimerAbove50000");
				mChequeDisclaimerBelow50000 = fXRateObject.optString("ChequeDisclaimerBelow50000");
				mChequeDisclaimerAbove50000 = fXRateObject.optString("ChequeDisclaimerAbove50000");

				// Static and never reset, and set even when this currency failed to parse.
				mIsFXRatesContentReady = true;
			}
		}
		return mFXCurrencyItemList;
	}

	/**
	 * Only the exact text "0" becomes "n/a"; "0.00" passes through unchanged, and a missing rate
	 * stays "".
	 */
	private String getCorrectedValue(String amount) {
		if (amount.equalsIgnoreCase("0")) {
			return "n/a";
		}
		return amount;
	}

	public static boolean isFXRatesContentAvailable() {
		return mIsFXRatesContentReady;
	}

}
