/*
 * Keeps a single service that looks up the rates URL from its EnvironmentSetting, starts a load
 * through FXRatesBuilder and forwards every query to the builder it got back. Brand and
 * environment must be set before init, because the URL is looked up only then. Apart from
 * isFXRatesContentReady, the query methods assume that some init overload has already run.
 */
package org.telratro.morrello.service;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

import org.telratro.morrello.data.fxrate.FXCurrencyItem;
import org.telratro.morrello.proxy.OnDataReceivedListener;
import org.telratro.morrello.util.EnvironmentSetting;
import org.telratro.morrello.util.PList;

public class FXRatesService {

    private static FXRatesService mFXRatesServiceInstance;
    /**
     * Brand and environment state used to pick the rates URL; the private constructor and lazy
     * getter allow only one service, so there is one setting.
     */
    EnvironmentSetting mSetting = new EnvironmentSetting();

    public static FXRatesService getInstance(){
        if (mFXRatesServiceInstance == null) {
            mFXRatesServiceInstance = new FXRatesService();
        }
        return mFXRatesServiceInstance;
    }
    private FXRatesService(){
    }

    /**
     * Set by every init overload. FXRatesBuilder keeps one instance, so each init returns that
     * same object and starts a new request on it.
     */
    private static FXRatesBuilder mFxRatesBuilder = null;

    public void init(Context context){
        String url = PList.getFXRatesUrl(mSetting);
        mFxRatesBuilder = FXRatesBuilder.getFXRatesBuilderInstance(context, url);
    }

    public void init(Context context, OnDataReceivedListener onDataReceivedListener){
        String url = PList.getFXRatesUrl(mSetting);
        mFxRatesBuilder = FXRatesBuilder.getFXRatesBuilderInstance(context, url, onDataReceivedListener);
    }

    public void init(Context context, String url){
        mFxRatesBuilder = FXRatesBuilder.getFXRatesBuilderInstance(context, url);
    }

    /**
     * Loads from a stream through the stub proxy instead of a URL; the context and listener left
     * by earlier init calls stay in effect.
     */
    public void init(InputStream inputStream){
        PList.getDomain(mSetting);
        mFxRatesBuilder = FXRatesBuilder.getFXRatesBuilderInstance(inputStream);
    }

    /**
     * Returns the singleton for chaining, as in setCurrentBrand(b).setCurrentEnv(e).init(ctx); the
     * new values only reach a load started by a later init.
     */
    public FXRatesService setCurrentBrand(String brandName){
        mSetting.setCurrentBrand(brandName);
        return mFXRatesServiceInstance;
    }

    public EnvironmentSetting.Brand getCurrentBrand(){
        return mSetting.getCurrentBrand();
    }

    public FXRatesService setCurrentEnv(String envName){
        mSetting.setCurrentEnv(envName);

        return mFXRatesServiceInstance;
    }

    public EnvironmentSetting.Env getCurrentEnv(){
        return mSetting.getCurrentEnv();
    }

    public boolean inStubMode(){
        return mSetting.inStubMode();
    }

    public boolean inSIT(){
        return mSetting.inSIT();
    }

    public boolean inProduction(){
        return mSetting.inProduction();
    }

    /**
     * The only query that checks for a missing builder, so it reports false before init instead of
     * failing.
     */
    public boolean isFXRatesContentReady() {
        if (mFxRatesBuilder != null) {
            return mFxRatesBuilder.isFXRatesContentRaedy();
        } else {
            return false;
        }
    }

    public String getFXRateForTransferType(final String currencyCode,
                                           final String mTransactionType, boolean isBuying) {
        return mFxRatesBuilder.getFXRateForTransferType(currencyCode, mTransactionType, isBuying);
    }

    public List<FXCurrencyItem> getAllCurrenciesList() {
        return mFxRatesBuilder.getAllCurrenciesList();
    }

    public String getTnCForCurrentSelection(final String transactionType, int amount) {
        return mFxRatesBuilder.getTnCForCurrentSelection(transactionType, amount);
    }

    public String getFXRatesUpdateTimeStamp() {
        return mFxRatesBuilder.getFXRatesUpdateTimeStamp();
    }
}
