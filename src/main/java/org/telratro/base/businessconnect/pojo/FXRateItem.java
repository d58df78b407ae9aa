/*
 * Holds one exchange rate entry, set by a constructor and read by getters: id, country code, rate
 * as text and icon id.
 */
package org.telratro.base.businessconnect.pojo;

public class FXRateItem {

    private String mCountryCode, mExchangeRate;
    private int mIconId;
    private Integer mId;

    public FXRateItem(Integer id, String countryCode, String exchangeRate, int iconId) {
        this.mId = id;
        this.mCountryCode = countryCode;
        this.mExchangeRate = exchangeRate;
        this.mIconId = iconId;
    }

    /**
     * Leaves the icon id at its int default of 0.
     */
    public FXRateItem(Integer id, String countryCode, String exchangeRate) {
        this.mId = id;
        this.mCountryCode = countryCode;
        this.mExchangeRate = exchangeRate;
    }

    public String getFXRate() {
        return mExchangeRate;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public int getIconId() {
        return mIconId;
    }

    /**
     * Unboxes the Integer id, so a null id throws NullPointerException here.
     */
    public int getId() {
        return mId;
    }
}
