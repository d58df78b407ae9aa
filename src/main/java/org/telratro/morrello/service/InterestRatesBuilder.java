/*
 * Loads interest rates and comparison rates as plain text through a proxy and parses them into two
 * key-to-value maps. The single-URL path downloads at most once per calendar day. When a context
 * is given, it saves each downloaded reply to a private file and stamps the day in preferences,
 * and on later calls that day it reads the file back through the stream stub. The two-source
 * constructors fill both maps through parseRates without caching. Results arrive through
 * MorrelloResponseHandler callbacks, and mIsContentDownloaded turns true after any non-null reply.
 */
package org.telratro.morrello.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.telratro.morrello.proxy.InterestRatesProxy;
import org.telratro.morrello.proxy.InterestRatesProxyStub;
import org.telratro.morrello.proxy.InterestRatesServiceProxy;
import org.telratro.morrello.util.DataHelper;
import org.telratro.ng.recipe.environment.Environment;

public class InterestRatesBuilder {
    private static final String INTEREST_RATES_UPDATE_TIME = "kInterestRatesUpdateTime";
    private static final String INTEREST_RATES_FILE = "kInterestRatesFileName";

    private boolean mIsContentDownloaded = false;
    private static final String ASSIGN_COLON = ":";
    private static final String ASSIGN_EQUAL = "=";
    /**
     * StringTokenizer treats this as a set of separator characters, so any one of the characters
     * '{', ',', '}' or ';' splits entries, not the four-character string.
     */
    private static final String DELIMITER = "{,};";

    /**
     * Filled by the parser with String keys and values; the getters return these same map objects,
     * not copies.
     */
    private Map mInterestRatesMap = new HashMap();
    private Map mComparisonRatesMap = new HashMap();
    private static final String TAG = DataHelper.class.getSimpleName();
    /**
     * True only while the single-URL path fetches from the network. downloadOnlyInterestRates
     * serves both the network path and the cache-file path, and saves the reply only when this is
     * set.
     */
    protected boolean mIsDownloadingInterestRatesFromService=false;
    private Context mContext;

    public interface MorrelloResponseHandler {
        void responseReceived(Object response);
    }

    /**
     * The context must be stored before the request, because the daily check and the save both
     * read it.
     */
    InterestRatesBuilder(Context context, String url1) {
        mContext = context;
        requestInterestRates(url1);
    }

    InterestRatesBuilder(InputStream is1, InputStream is2) {
        requestInterestRates(is1, is2);
    }

    /**
     * Without a context the update time cannot be read, so the daily check sees null and always
     * downloads, and nothing is saved.
     */
    InterestRatesBuilder(String contentUrl) {
        requestInterestRates(contentUrl);
    }

    InterestRatesBuilder(String url1, String url2) {
        requestInterestRates(url1, url2);
    }

    Map getInterestRatesMap() {
        return this.mInterestRatesMap;
    }

    Map getComparisonRatesMap() {
        return this.mComparisonRatesMap;
    }

    private void requestInterestRates(String url) {
        InterestRatesProxy proxy = getInterestRatesProxy(url);
        // Download at most once a day; otherwise use the saved copy
        if(checkIfInterestRatesToBeDownloadedToday())
        {
        	mIsDownloadingInterestRatesFromService=true;
            downloadOnlyInterestRates(proxy);
        }
        else
        {
        	mIsDownloadingInterestRatesFromService=false;
        	InputStream rates = getInputStreamFromInterestRatesFile();
            requestInterestRates(rates);
        }
    }

    private void requestInterestRates(String url1, String url2) {
        InterestRatesProxy proxy = getInterestRatesProxy(url1, url2);

        parseRates(proxy);
    }

    private void requestInterestRates(InputStream is1) {
        InterestRatesProxy proxy = getInterestRatesProxy(is1);
        downloadOnlyInterestRates(proxy);
    }

    private void requestInterestRates(InputStream is1, InputStream is2) {
        InterestRatesProxy proxy = getInterestRatesProxy(is1, is2);
        parseRates(proxy);
    }

    private InterestRatesProxy getInterestRatesProxy(String url) {
        return InterestRatesServiceProxy.getInstance().setInterestRatesURL(url);
    }

    private InterestRatesProxy getInterestRatesProxy(String url1, String url2) {
        return InterestRatesServiceProxy.getInstance().setInterestRatesURL(url1).setComparisonRateURL(url2);
    }

    private InterestRatesProxy getInterestRatesProxy(InputStream is1) {
        return InterestRatesProxyStub.getInstance().setInputStream(is1);
    }

    private InterestRatesProxy getInterestRatesProxy(InputStream is1, InputStream is2) {
        return InterestRatesProxyStub.getInstance().setInputStream(is1, is2);
    }

    /**
     * Issues two independent requests, one per map, and each callback fills only its own map.
     * Either non-null reply alone sets mIsContentDownloaded, so the flag does not mean that both
     * maps are filled.
     */
    private void parseRates(InterestRatesProxy proxy) {
        proxy.requestInterestRates(new MorrelloResponseHandler() {
            public void responseReceived(Object response) {
                if (response != null) {
                    Log.d(TAG, response.toString());
                    populateContentFromString((String) response, ASSIGN_EQUAL, mInterestRatesMap);
                    mIsContentDownloaded = true;
                } else {
                    Log.d(TAG, "Response null");
                }
            }
        });

        proxy.requestComparisonRates(new MorrelloResponseHandler() {
            public void responseReceived(Object response) {
                if (response != null) {
                    Log.d(TAG, response.toString());
                    populateContentFromString(response.toString(), ASSIGN_EQUAL, mComparisonRatesMap);
                    mIsContentDownloaded = true;
                } else {
                    Log.d(TAG, "Response null");
                }
            }
        });
    }

    private void downloadOnlyInterestRates(InterestRatesProxy proxy) {

        proxy.requestInterestRates(new MorrelloResponseHandler() {
            public void responseReceived(Object response) {
                if (response != null) {
                    Log.d(TAG, response.toString());
                    populateContentFromString((String) response, ASSIGN_EQUAL, mInterestRatesMap);
                    mIsContentDownloaded = true;
                    // Saving needs a context and a network fetch. Replies read back from the file
                    // are not rewritten, so the stored day does not move forward.
                    if(mContext!=null && mIsDownloadingInterestRatesFromService)
                    {
                    	saveInterestRates((String) response);
                    }
                } else {
                    Log.d(TAG, "Response null");
                }
            }
        });
    }

    /**
     * Returns true unless the saved yyyyMMdd stamp falls on the same year, month and day as the
     * current time read from cal2. An empty or null stamp, as on a first run or without a context,
     * means a download. A stamp that fails to parse shows a toast and also leaves the answer true.
     */
    private boolean checkIfInterestRatesToBeDownloadedToday() {

        boolean isToBeDownloaded = true;

        String timeStamp = getInterestRatesUpdateTime();

        if (timeStamp != null && timeStamp.length() > 0) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                Date savedDate = simpleDateFormat.parse(timeStamp);
                Date todaysDate = new Date();

                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(savedDate);
                int year1 = cal1.get(Calendar.YEAR);
                int month1 = cal1.get(Calendar.MONTH) ;
                int day1 = cal1.get(Calendar.DATE);

                Calendar cal2 = Calendar.getInstance();
                cal1.setTime(todaysDate);
                int year2  = cal2.get(Calendar.YEAR);
                int month2  = cal2.get(Calendar.MONTH) ;
                int day2 = cal2.get(Calendar.DATE);
                
                // Already saved today: no download needed
                if (year1 == year2 && month1 == month2 && day1 == day2) {
                    isToBeDownloaded = false;
                }

            } catch (Exception e) {
                Toast.makeText(mContext, "Exception while comparing the date. Exception: " + e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        return isToBeDownloaded;
    }

    /**
     * Writes the file before the stamp, so if the write throws the day is not recorded and the
     * next check downloads again. The stamp goes into the same preferences file the FX builder
     * uses, under its own key, and commit() writes it synchronously.
     */
    private void saveInterestRates(String interestRates) {
        try {
            DataHelper.writeToFileinInternalStorage(mContext, INTEREST_RATES_FILE, interestRates);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            Calendar calendar = Calendar.getInstance();
            String timeStamp = simpleDateFormat.format(calendar.getTime());

            SharedPreferences sharedPreferences = mContext.getSharedPreferences("xocvboi", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sharedPreferences.edit();
            spe.putString(INTEREST_RATES_UPDATE_TIME, timeStamp);
            spe.commit();
        } catch (Throwable th) {
            Environment.logError(Environment.APPLICATION_LOG_TAG, th);
        }
    }

    public void saveFXRatesContentForOffilneUsage(Context context, String fileName, String fxRatesdata) {
        DataHelper.writeToFileinInternalStorage(context, fileName, fxRatesdata);
    }

    /**
     * Returns an empty string when nothing was saved and null when the preferences cannot be read;
     * the daily check treats both as a reason to download.
     */
    protected String getInterestRatesUpdateTime() {
        String timeStamp = null;
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("xocvboi", Context.MODE_PRIVATE);
            timeStamp = sharedPreferences.getString(INTEREST_RATES_UPDATE_TIME, "");
        } catch (Throwable th) {
            Environment.logError(Environment.APPLICATION_LOG_TAG, th);
        }
        return timeStamp;

    }

    /**
     * Any failure, such as a missing file or context, is swallowed and yields null.
     */
    protected FileInputStream getInputStreamFromInterestRatesFile() {
        FileInputStream stream = null;
        try {
            stream = mContext.openFileInput(INTEREST_RATES_FILE);
        } catch (Exception e) {
        }
        return stream;
    }

    private void dumpMap(Map map) {
        Set rates = map.keySet();
        Log.d(TAG, "Size of map: " + rates.size());
        for (Object aRate : rates) {
            Log.d(TAG, "map item(" + aRate + ", " + map.get(aRate) + ")");
        }
    }

    /**
     * Splits the text into entries on the delimiter characters and keeps only entries that contain
     * assignKey. Each kept entry is split on that key, and its first two parts become key and
     * value. Example: "{home=5.19,car=7.25};" gives home to 5.19 and car to 7.25. A later
     * duplicate key overwrites the earlier value, and "a=b=c" stores a to b. An entry like "k="
     * has no second part, so nextElement throws.
     */
    private void populateContentFromString(String fileContent, String assignKey, Map map) {
        StringTokenizer delimStr = new StringTokenizer(fileContent, DELIMITER);
        while (delimStr.hasMoreElements()) {
            String token = delimStr.nextElement().toString();
            if (token.contains(assignKey)) {
                StringTokenizer keyStr = new StringTokenizer(token, assignKey);
                String mapKey = keyStr.nextElement().toString();
                String value = keyStr.nextElement().toString();
                map.put(mapKey, value);
            }
        }
    }
}
