/*
 * Fetches two savings quotes, one from a fixed-term service URL and one from a savings service
 * URL, and delivers them together. Each response callback parses its JSON into a
 * SavingsComparisonDataItem and stores it in a fixed slot: 0 for savings, 1 for fixed-term. Each
 * callback also increments a static counter that all calls share. When the counter reaches 2, the
 * listener receives the array, or null if any step failed, and the counter and failure flag reset.
 * Because this state is static, overlapping comparisons would share the same counter and slots.
 * The listener must be set before the second response is handled.
 */
package org.telratro.morrello.service;

import android.content.Context;

import java.util.Map;

import org.telratro.morrello.data.savingscomparison.SavingsComparisonDataItem;
import org.telratro.morrello.proxy.SavingsComparisonProxy;
import org.telratro.morrello.proxy.SavingsComparisonServiceProxy;
import org.telratro.ng.recipe.environment.Environment;
import org.json.JSONObject;

public class SavingsComparisonBuilder {

    private static SavingsComparisonBuilder mSavingsComparisonBuilder = null;
    private static Context mContetx;
    private static String mFixedTermsSavingsServiceURL = null;
    private static String mSavingsServiceURL = null;
    /**
     * A fresh two-slot array is created on every getSavingsComparisonBuilderInstance call,
     * discarding any earlier results.
     */
    private static SavingsComparisonDataItem[] mSavingsComparisonDataItemList = null;
    /**
     * Counts the callbacks handled since the last delivery. It runs 0, 1, 2 and is reset to 0 on
     * delivery.
     */
    private static int mItemsInsertedCount = 0;
    /**
     * Set to false by any failed response or parse, and set back to true when a pair is delivered.
     */
    private static boolean mIsDataParsedProperly = true;
    private static SavingsComparisonResponseReceivedListener mSavingsComparisonResponseReceivedListener;
    /**
     * Filled from the fixed-term response and copied into slot 1 as the disclaimer.
     */
    private String mTermsnConditions = null;

    /**
     * The instance is built only once, so the URLs from the first call stay in use. Later calls
     * update only the context and the result array.
     */
    public static SavingsComparisonBuilder getSavingsComparisonBuilderInstance(Context context, String contentUrl1, String contentUrl2) {

        Environment.logInfo("@getFXRatesBuilderInstance -url: " + contentUrl1);
        mContetx = context != null ? context.getApplicationContext() : null;
        if (mSavingsComparisonBuilder == null)
            mSavingsComparisonBuilder = new SavingsComparisonBuilder(contentUrl1, contentUrl2);
        mSavingsComparisonDataItemList = new SavingsComparisonDataItem[2];
        return mSavingsComparisonBuilder;
    }

    private SavingsComparisonBuilder(String contentUrl1, String contentUrl2) {

        mFixedTermsSavingsServiceURL = contentUrl1;
        mSavingsServiceURL = contentUrl2;
    }

    protected void requestFixedTermsSavingACDetails(Map requestMap) {
        // Each request gets a new proxy bound to its own URL.
        parseFixedTermsSavingsAcDetails(requestMap, new SavingsComparisonServiceProxy(mFixedTermsSavingsServiceURL));

    }

    protected void requestSavingsAcDetails(Map requestMap) {
        parseSavingsAcDetails(requestMap, new SavingsComparisonServiceProxy(mSavingsServiceURL));

    }


    private void parseSavingsAcDetails(final Map requestMap, final SavingsComparisonProxy proxy) {
        //check to see if its a valid response

        proxy.requestSavingAcDetails(requestMap, new SavingsComparisonResponseHandler() {

            public void responseReceived(Object response, boolean isContentDownloaded) {
                if(response != null){
                    try {
                        // Convert response to JSON Object
                        JSONObject jsonObject = new JSONObject((String) response);
                        // optJSONObject returns null when the key is absent.
                        // grabUsefulContentFromJson then fails inside its own try and marks the
                        // pair as failed.
                        jsonObject = jsonObject.optJSONObject("GetSavingsResult");
                        // The counter is incremented before parsing so that the completion check
                        // inside grabUsefulContentFromJson counts this response.
                        mItemsInsertedCount = mItemsInsertedCount + 1;
                        grabUsefulContentFromJson(jsonObject,0);
                    } catch (Exception e) {
                        //Add counter
                        mItemsInsertedCount = mItemsInsertedCount + 1;
                        mIsDataParsedProperly=false;
                        grabUsefulContentFromJson(null,0);
                        e.printStackTrace();
                    }
                } else {
                    mItemsInsertedCount = mItemsInsertedCount + 1;
                    mIsDataParsedProperly=false;
                    grabUsefulContentFromJson(null,0);
                }
            }
        });
    }

    private void parseFixedTermsSavingsAcDetails(final Map requestMap, final SavingsComparisonProxy proxy) {
        //check to see if its a valid response

        proxy.requestSavingAcDetails(requestMap, new SavingsComparisonResponseHandler() {

            public void responseReceived(Object response, boolean isContentDownloaded) {
                if(response != null){
                    try {
                        // Convert response to JSON Object
                        JSONObject jsonObject;
                        // Throws when either nested object is missing, which sends control to the
                        // catch. That path still counts the response and marks the pair as failed.
                        jsonObject = new JSONObject((String) response).getJSONObject("GetFixedTermsSavingsResult").getJSONObject("SearchResponse");
                        mTermsnConditions = jsonObject.optString("TermsAndConditions");
                        JSONObject jsonObjectTemp = ((JSONObject) jsonObject.getJSONArray("SearchResults").get(0));
                        // Example: if result 0 is titled "Flexi Saver" it does not end in "Term
                        // Deposit", so result 1 is used, without checking its title. A missing
                        // result 1 throws into the catch.
                        if(!jsonObjectTemp.getString("Title").endsWith("Term Deposit")){
                            jsonObjectTemp = ((JSONObject) jsonObject.getJSONArray("SearchResults").get(1));
                        }
                        mItemsInsertedCount = mItemsInsertedCount + 1;
                        grabUsefulContentFromJson(jsonObjectTemp,1);
                    } catch (Exception e) {
                        //Add counter
                        mItemsInsertedCount = mItemsInsertedCount + 1;
                        mIsDataParsedProperly=false;
                        grabUsefulContentFromJson(null,1);
                        e.printStackTrace();
                    }
                } else {
                    mItemsInsertedCount = mItemsInsertedCount + 1;
                    mIsDataParsedProperly=false;
                    grabUsefulContentFromJson(null,0);
                }
            }
        });
    }


    /**
     * optString returns "" for a missing key. A null jsonObject throws before the slot is written,
     * so the flag goes false and that slot keeps whatever it held.
     */
    private void grabUsefulContentFromJson(JSONObject jsonObject, int indexInArray) {

        try {
            //Parse JSON Response
            SavingsComparisonDataItem savingsComparisonDataItem = new SavingsComparisonDataItem();
            String data;

            data = jsonObject.optString("Rate");
            savingsComparisonDataItem.setInterestRate(data);

            data = jsonObject.optString("SavingAmount");
            // When SavingAmount is empty, AmountAtMaturity is used instead. Example:
            // {"SavingAmount":"","AmountAtMaturity":"1050"} stores "1050".
            if(data!=null && data.length()<1) {
                data = jsonObject.optString("AmountAtMaturity");
            }
            savingsComparisonDataItem.setAmountAtMaturity(data);

            // Only the fixed-term slot carries the terms and conditions as its disclaimer.
            if(indexInArray==1) {
                data =  mTermsnConditions;
                savingsComparisonDataItem.setDisclaimer(data);
            }

            mSavingsComparisonDataItemList[indexInArray] = savingsComparisonDataItem;
        } catch (Exception th) {
            //If something happens bad, return a signal with  null
            mIsDataParsedProperly=false;
            Environment.logError("Exception while parsing the savings account calculato result. Exception: "+th.toString());
        }

        // The check runs even after a parse failure, so the listener is called once per pair of
        // responses.
        if (mItemsInsertedCount == 2) {
            //Reset the global variable
            mItemsInsertedCount = 0;
            //If data parsing for all accounts is successful send the list to the listener
            if(mIsDataParsedProperly) {
                mIsDataParsedProperly=true;
                mSavingsComparisonResponseReceivedListener.responseReceived(mSavingsComparisonDataItemList);
            } else{
                mIsDataParsedProperly=true;
                mSavingsComparisonResponseReceivedListener.responseReceived(null);
            }
        }
    }

    public void setSavingsComparisonResponseReceivedListener(SavingsComparisonResponseReceivedListener savingsComparisonResponseReceivedListener) {
        mSavingsComparisonResponseReceivedListener = savingsComparisonResponseReceivedListener;
    }

    /**
     * Callback that the proxy invokes with the raw response, a String on success.
     */
    public interface SavingsComparisonResponseHandler {
        void responseReceived(Object response, boolean isContentDownloaded);
    }

    /**
     * Receives both slots, or null when either response failed.
     */
    public interface SavingsComparisonResponseReceivedListener {
        void responseReceived(SavingsComparisonDataItem[] savingsComparisonDataItem);
    }

}
