/*
 * Loads foreign-exchange rates through a proxy, parses the JSON reply into a list of currency
 * items, and answers rate and disclaimer lookups from that list. One instance is kept in a static
 * field. Each getFXRatesBuilderInstance call either creates it or reuses it to start a new
 * request, and the Context overloads also replace the shared context and listener. A request goes
 * from a URL-backed service proxy or a stream-backed stub to one response handler, which parses
 * the data, marks the content ready and tells the listener the outcome. A reply flagged as
 * downloaded is later saved to a private file with a timestamp, and a null reply falls back to
 * that file through the stub. Lookups read static state, so they give real rates only after a
 * parse has succeeded.
 */
package org.telratro.morrello.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.telratro.morrello.data.fxrate.FXCurrencyDataObject;
import org.telratro.morrello.data.fxrate.FXCurrencyItem;
import org.telratro.morrello.data.fxrate.FXRateItem;
import org.telratro.morrello.proxy.FXRatesProxy;
import org.telratro.morrello.proxy.FXRatesProxyStub;
import org.telratro.morrello.proxy.FXRatesServiceProxy;
import org.telratro.morrello.proxy.OnDataReceivedListener;
import org.telratro.ng.recipe.environment.Environment;
import org.json.JSONObject;

public class FXRatesBuilder {
    /**
     * Name of the private cache file in internal storage; the save and the offline fallback both
     * use it, so they must stay the same.
     */
    private final String FX_RATES_CACHE_FILE = "FXRatesCacheFile.fxr";
    /**
     * Transfer-type names are compared case-insensitively, and in the rate lookup they map in this
     * order to currency-data index 0, 1 and 2.
     */
    private final String TRANSER_TYPE_TT = "tt";
    private final String TRANSER_TYPE_NOTES = "notes";
    private final String TRANSER_TYPE_CHEQUES = "cheques";
    /**
     * Preferences key for the time of the last cached save, read back by
     * getFXRatesUpdateTimeStamp.
     */
    private static final String FX_RATES_UPDATE_TIME = "FX_RATES_UPDATE_TIME";

    /**
     * Application context shared by the cache and preference methods; only the Context overloads
     * of getFXRatesBuilderInstance set it, so it stays null if only the stream overload has run.
     */
    private static Context	mContetx;
    /**
     * Replaced as a whole by each successful parse; it is null until the first one, and lookups
     * read it directly.
     */
    private static List<FXCurrencyItem>	mFXCurrencyItemList;
    /**
     * Set true by the first successful parse and never reset here, so a later failed request
     * leaves both this flag and the old list in place.
     */
    private static boolean mIsContentDownloaded = false;

    private static final String LOG_TAG = FXRatesBuilder.class.getSimpleName();
    /**
     * Receives true after a parse succeeds, and false when the reply fails to parse or when there
     * is no reply and no cache; the two-argument getter clears it.
     */
    private static OnDataReceivedListener mOnDatareceivedListener;

    private String FX_RATE_TYPE_BUY = "BuyRate";
    private String FX_RATE_TYPE_SELL = "SellRate";

    /**
     * Callback the proxies use to hand back raw content; isContentDownloaded decides whether that
     * content is cached.
     */
    public interface FXRatesResponseHandler {
        void responseReceived(Object response, boolean isContentDownloaded);
    }

    /**
     * Lazily created single instance, shared by every getter.
     */
    private static FXRatesBuilder mFXRatesBuilderInsttance = null;

    FXRatesBuilder(InputStream contentInputStream) {
        requestFXRates(contentInputStream);
    }

    private FXRatesBuilder(String contentUrl) {
        requestFXRates(contentUrl);
    }

    /**
     * Stores the application context so that a short-lived context is not held in the static
     * field. Clears any listener left from an earlier call before requesting from url.
     */
    public static FXRatesBuilder getFXRatesBuilderInstance(Context context, String url) {
        mContetx = context != null ? context.getApplicationContext() : null;
        mOnDatareceivedListener = null;
        if (mFXRatesBuilderInsttance == null) {
            mFXRatesBuilderInsttance = new FXRatesBuilder(url);
        } else {
            mFXRatesBuilderInsttance.requestFXRates(url);
        }
        return mFXRatesBuilderInsttance;
    }

    /**
     * Same as the two-argument form, but installs the listener before the request starts, so even
     * a reply delivered before this returns reaches it.
     */
    public static FXRatesBuilder getFXRatesBuilderInstance(Context context, String url, OnDataReceivedListener onDataReceivedListener) {
        mContetx = context != null ? context.getApplicationContext() : null;
        mOnDatareceivedListener = onDataReceivedListener;
        if (mFXRatesBuilderInsttance == null) {
            mFXRatesBuilderInsttance = new FXRatesBuilder(url);
        } else {
            mFXRatesBuilderInsttance.requestFXRates(url);
        }
        return mFXRatesBuilderInsttance;
    }

    /**
     * Stream overload: keeps whatever context and listener earlier calls left in the static
     * fields, since it sets neither.
     */
    public static FXRatesBuilder getFXRatesBuilderInstance(InputStream contentInputStream) {
        if (mFXRatesBuilderInsttance == null) {
            mFXRatesBuilderInsttance = new FXRatesBuilder(contentInputStream);
        } else {
            mFXRatesBuilderInsttance.requestFXRates(contentInputStream);
        }
        return mFXRatesBuilderInsttance;
    }

    private void requestFXRates(String URL) {
        FXRatesProxy proxy = getFXratesProxy(URL);
        parseFXRates(proxy);
    }

    private void requestFXRates(InputStream inputStream) {
        FXRatesProxy proxy = getFXratesProxy(inputStream);
        parseFXRates(proxy);
    }

    private FXRatesProxy getFXratesProxy(String url) {
        return FXRatesServiceProxy.getInstance().setFXRatesURL(url);
    }

    private FXRatesProxy getFXratesProxy(InputStream inputStream) {
        return FXRatesProxyStub.getInstance().setInputStream(inputStream);
    }

    /**
     * Sends one request and handles its single reply: a non-null reply is parsed, a null reply
     * reads the cache file, and any exception while parsing is reported as failure.
     */
    private void parseFXRates(FXRatesProxy proxy) {
        proxy.requestFXRates(new FXRatesResponseHandler() {
            public void responseReceived(final Object response, final boolean isContentDownloaded) {
                if (response != null) {
                    try {
                        // Errors inside populateContentFromJson are logged there and rethrown, so a
                        // rejected structure, a non-String response or invalid JSON reaches the catch below.
                        JSONObject jsonContent = new JSONObject((String) response);
                        populateContentFromJson(jsonContent);
                        // Set only after the list is assigned, so readiness becomes true only once
                        // the list holds parsed data.
                        mIsContentDownloaded = true;
                        if (mOnDatareceivedListener != null) {
                            mOnDatareceivedListener.onDataReceived(true);
                        }
                        // Only a reply flagged as downloaded is cached. new Handler() binds to the
                        // calling thread's Looper, so this callback must run on a thread that has
                        // one; the save runs about 100 ms later on that thread, after the listener
                        // has already been told of success.
                        if (isContentDownloaded) {
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    saveFXRatesContentForOffilneUsage((String) response);
                                }
                            }, 100);
                        }
                    } catch (Exception e) {
                        if (mOnDatareceivedListener != null) {
                            mOnDatareceivedListener.onDataReceived(false);
                        }
                        Environment.logError(e);
                    }
                } else {
                    // No response: fall back to the cached copy, if any
                    FileInputStream inputStream = getInputStreamFromFXRatesFile();
                    // A null stream means no cache file or no context, and the listener then
                    // learns of failure. A found stream goes back through parseFXRates with the
                    // stub, so the listener hears the outcome from that second pass.
                    if (inputStream != null) {
                        requestFXRates(inputStream);
                    } else if (mOnDatareceivedListener != null) {
                        mOnDatareceivedListener.onDataReceived(false);
                    }
                }
            }
        });
    }

    /**
     * Returns null instead of throwing when the cache file is absent or the context was never set;
     * the error is only logged.
     */
    protected FileInputStream getInputStreamFromFXRatesFile() {
        FileInputStream stream = null;
        try {
            stream = mContetx.openFileInput(FX_RATES_CACHE_FILE);
        } catch (Exception e) {
            Environment.logError(LOG_TAG, e);
        }
        return stream;
    }

    /**
     * Writes the raw JSON first, then stamps the current local time as weekday, month, day, year
     * and 12-hour clock with an AM/PM marker.
     */
    private void saveFXRatesContentForOffilneUsage(String fxRatesData) {
        FXRatesServiceProxy.getInstance().saveFXRatesContentForOffilneUsage(mContetx, FX_RATES_CACHE_FILE, fxRatesData);

        SimpleDateFormat dfDate  = new SimpleDateFormat("EEE MMM dd, yyyy hh:mm a");
        Calendar c = Calendar.getInstance();

        String data = dfDate.format(c.getTime());
        saveFXRatesUpdateTime(data);
    }

    /**
     * apply() writes the preference in the background and reports no failure; exceptions such as a
     * missing context are logged and dropped.
     */
    private void saveFXRatesUpdateTime(String updateTimeStamp) {
        try {
            SharedPreferences sharedPreferences = mContetx.getSharedPreferences("xocvboi", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(FX_RATES_UPDATE_TIME, updateTimeStamp);
            editor.apply();

        } catch (Exception ex) {
            Environment.logError(LOG_TAG, ex);
        }
    }

    /**
     * Gives "N/A" when no save has happened yet, and null when the preferences cannot be read, for
     * example with no context.
     */
    protected String getFXRatesUpdateTimeStamp() {
        String updateTimeStamp = null;
        try {
            SharedPreferences sharedPreferences = mContetx.getSharedPreferences("xocvboi", Context.MODE_PRIVATE);
            updateTimeStamp = sharedPreferences.getString(FX_RATES_UPDATE_TIME, "N/A");
        } catch (Exception ex) {
            Environment.logError(LOG_TAG, ex);
        }
        return updateTimeStamp;
    }

    /**
     * Parsing is delegated to the FXRateItem singleton, the same object getTnCForCurrentSelection
     * reads disclaimers from. The list is assigned only when parsing returns, so a failure keeps
     * the previous list.
     */
    private void populateContentFromJson(JSONObject jsonContent) {
        try {
            FXRateItem fxRateItem =  FXRateItem.getInstance();
            mFXCurrencyItemList = fxRateItem.populateFXRateObjectsFromJSONData(jsonContent);
        } catch(Exception exception) {
            Environment.logError(exception);
            throw new RuntimeException(exception);
        }
    }

    protected List<FXCurrencyItem> getAllCurrenciesList() {
        return mFXCurrencyItemList;
    }

    /**
     * Finds the first currency whose code matches case-insensitively and that has data for the
     * transfer type. Returns its sell rate when isBuying is true and its buy rate otherwise.
     * Example: ("usd", "Notes", true) takes index 1 of the USD item and returns getSellRate().
     * With no match or an unknown type the result is "1.000". The list must already be populated,
     * since its size is read directly.
     */
    protected String getFXRateForTransferType(final String currencyCode,
                                              final String mTransactionType, boolean isBuying) {
        FXCurrencyDataObject fxCurrencyDataObject;
        String fxRateForCurrency = "1.000";
        int count = mFXCurrencyItemList.size();
        for (int i = 0; i < count; i++) {
            final FXCurrencyItem fxCurrencyItem = mFXCurrencyItemList.get(i);
            if (fxCurrencyItem.getCurrencyCode().equalsIgnoreCase(currencyCode)) {
                fxCurrencyDataObject = null;
                if (mTransactionType.equalsIgnoreCase(TRANSER_TYPE_TT)) {
                    fxCurrencyDataObject = fxCurrencyItem.getCurrencyData(0);
                } else if (mTransactionType.equalsIgnoreCase(TRANSER_TYPE_NOTES)) {
                    fxCurrencyDataObject = fxCurrencyItem.getCurrencyData(1);
                } else if (mTransactionType.equalsIgnoreCase(TRANSER_TYPE_CHEQUES)) {
                    fxCurrencyDataObject = fxCurrencyItem.getCurrencyData(2);
                }

                // The loop breaks only once data is found. When the type is not one of the three,
                // or the item has no data for it, the scan goes on to later items with the same
                // code.
                if (fxCurrencyDataObject != null) {
                    if (isBuying) {
                        fxRateForCurrency = fxCurrencyDataObject.getSellRate();
                    } else {
                        fxRateForCurrency = fxCurrencyDataObject.getBuyRate();
                    }
                    break;
                }
            }
        }
        return fxRateForCurrency;
    }

    protected boolean isFXRatesContentRaedy() {
        return mIsContentDownloaded;
    }

    /**
     * Builds HTML text: the common disclaimer, two br tags, then one type-specific disclaimer
     * chosen by amount. The limit is exclusive: 50000 takes the below text and 50001 the above
     * text. Any type other than tt or notes, including an empty one, gets the cheque text.
     */
    public String getTnCForCurrentSelection(final String transactionType, int amount) {
        FXRateItem fxRateItem = FXRateItem.getInstance();
        StringBuilder disclaimerForCurrentSelection = new StringBuilder(fxRateItem.mCommonDisclaimer);
        disclaimerForCurrentSelection.append(" <br> <br> ");

        if (amount > 50000) {
            if (transactionType.equalsIgnoreCase(TRANSER_TYPE_TT)) {
                disclaimerForCurrentSelection.append(fxRateItem.mTTDisclaimerAbove50000);
            } else if (transactionType.equalsIgnoreCase(TRANSER_TYPE_NOTES)) {
                disclaimerForCurrentSelection.append(fxRateItem.mNotesDisclaimerAbove50000);
            } else {
                disclaimerForCurrentSelection.append(fxRateItem.mChequeDisclaimerAbove50000);
            }
        } else {
            if (transactionType.equalsIgnoreCase(TRANSER_TYPE_TT)) {
                disclaimerForCurrentSelection.append(fxRateItem.mTTDisclaimerBelow50000);
            } else if (transactionType.equalsIgnoreCase(TRANSER_TYPE_NOTES)) {
                disclaimerForCurrentSelection.append(fxRateItem.mNotesDisclaimerBelow50000);
            } else {
                disclaimerForCurrentSelection.append(fxRateItem.mChequeDisclaimerBelow50000);
            }
        }

        return disclaimerForCurrentSelection.toString();
    }
}
