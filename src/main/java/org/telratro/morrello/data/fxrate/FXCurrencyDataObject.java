package org.telratro.morrello.data.fxrate;

/**
 * Data Structure representing transfer type and its buy and sell rate for a particular Currency
 */

public class FXCurrencyDataObject
{
	public String mTransferType;
	/**
	 * Rates are kept as text, and FXRateItem stores a rate of exactly "0" as "n/a", so these may
	 * not parse as numbers.
	 */
	public String mBuyRate;
	public String mSellRate;

	public FXCurrencyDataObject() {
		super();
	}

	public String getTransferType() {
		return mTransferType;
	}

	public void setTransferType(String mNode) {
		this.mTransferType = mNode;
	}

	public String getBuyRate() {
		return mBuyRate;
	}

	public void setBuyRate(String mBuyRate) {
		this.mBuyRate = mBuyRate;
	}

	public String getSellRate() {
		return mSellRate;
	}

	public void setSellRate(String mSellRate) {
		this.mSellRate = mSellRate;
	}

}
