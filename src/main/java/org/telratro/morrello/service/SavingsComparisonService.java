/*
 * Singleton front end for the savings comparison. init creates the shared builder with two URLs,
 * taken from PList or given by the caller, and must run before setResponseReceivedListener or
 * requestSavingsComparisonDetails. A request sends the same inputs to both services under their
 * own key names, and results come back through the builder's listener. The brand, environment and
 * mode methods pass through to one EnvironmentSetting.
 */
package org.telratro.morrello.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.telratro.morrello.util.EnvironmentSetting;
import org.telratro.morrello.util.PList;

public class SavingsComparisonService {

    private static SavingsComparisonBuilder mSavingsComparisonBuilder = null;


    private static SavingsComparisonService mSavingsComparisonService;
    EnvironmentSetting mSetting;
    /**
     * The two services name some inputs differently: brand is Division for fixed-term and Brand
     * for savings, and the time frame is TimeFrame for fixed-term and Term for savings.
     */
    private final String KEY_DIVISION = "Division";
    private final String KEY_BRAND = "Brand";
    private final String KEY_STATE = "State";
    private final String KEY_AMOUNT = "Amount";
    private final String KEY_TIME_FRAME = "TimeFrame";
    private final String KEY_IS_FLEXI = "IsFlexi";
    private final String KEY_TIER_ID = "TierID";
    private final String KEY_TERM = "Term";

    private SavingsComparisonService() {
        mSetting = new EnvironmentSetting();
    }

    public static SavingsComparisonService getInstance() {
        if (mSavingsComparisonService == null)
            mSavingsComparisonService = new SavingsComparisonService();
        return mSavingsComparisonService;
    }

    public void init(Context context) {
        String[] url = PList.getSavingsCompariosnUrlsList(mSetting);
        // url[0] becomes the fixed-term URL and url[1] the savings URL, matching the builder's
        // constructor order.
        mSavingsComparisonBuilder = SavingsComparisonBuilder.getSavingsComparisonBuilderInstance(context, url[0], url[1]);
    }

    public void init(Context context, String contentUrl1, String contentUrl2) {
        mSavingsComparisonBuilder = SavingsComparisonBuilder.getSavingsComparisonBuilderInstance(context, contentUrl1, contentUrl2);
    }

    public void setResponseReceivedListener(SavingsComparisonBuilder.SavingsComparisonResponseReceivedListener l) {
        mSavingsComparisonBuilder.setSavingsComparisonResponseReceivedListener(l);
    }

    /**
     * Both requests are sent one after the other. The order of results is set by the builder's
     * fixed slots, not by the order in which they arrive.
     */
    public void requestSavingsComparisonDetails(String state, String brandName, String amount, String timeFrame, String tierID) {
        Map fixedTermSavingsRequestMap = new HashMap();
        Map savingsRequestMap = new HashMap();

        fixedTermSavingsRequestMap.put(KEY_DIVISION, brandName);
        savingsRequestMap.put(KEY_BRAND, brandName);
        fixedTermSavingsRequestMap.put(KEY_STATE, state);
        savingsRequestMap.put(KEY_STATE, state);
        fixedTermSavingsRequestMap.put(KEY_AMOUNT, amount);
        savingsRequestMap.put(KEY_AMOUNT, amount);
        fixedTermSavingsRequestMap.put(KEY_TIME_FRAME, timeFrame);
        savingsRequestMap.put(KEY_TERM, timeFrame);
        // IsFlexi is always "0" for fixed-term, and TierID is sent only to the savings service.
        fixedTermSavingsRequestMap.put(KEY_IS_FLEXI, "0");
        savingsRequestMap.put(KEY_TIER_ID, tierID);


        mSavingsComparisonBuilder.requestFixedTermsSavingACDetails(fixedTermSavingsRequestMap);
        mSavingsComparisonBuilder.requestSavingsAcDetails(savingsRequestMap);
    }

    /**
     * Returns the static singleton for chaining; only getInstance constructs this class, so that
     * is the same object.
     */
    public SavingsComparisonService setCurrentBrand(String value) {
        mSetting.setCurrentBrand(value);
        return mSavingsComparisonService;
    }

    public EnvironmentSetting.Brand getCurrentBrand() {
        return mSetting.getCurrentBrand();
    }

    public SavingsComparisonService setCurrentEnv(String value) {
        mSetting.setCurrentEnv(value);
        return mSavingsComparisonService;
    }

    public EnvironmentSetting.Env getCurrentEnv() {
        return mSetting.getCurrentEnv();
    }

    /**
     * The mode checks read the same EnvironmentSetting that setCurrentEnv and setCurrentBrand
     * change.
     */
    public boolean inStubMode() {
        return mSetting.inStubMode();
    }

    public boolean inSIT() {
        return mSetting.inSIT();
    }

    public boolean inProduction() {
        return mSetting.inProduction();
    }


}
