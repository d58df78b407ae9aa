/*
 * Fetches current interest rates and comparison rates with HTTP GET requests to two separately
 * configured URLs and returns each response body as a string to the caller's handler. The URLs
 * live in static fields set through chained setters on the shared instance from getInstance, and
 * each must be set before its matching request. A response counts as success only when the
 * transport exists, reports no errors and the status is 200. Every other outcome, thrown
 * exceptions included, sends null to the handler. Interest rates are read as a StringBuffer
 * payload, while comparison rates are read as a JSON object that is then converted to text.
 */
package org.telratro.morrello.proxy;

import android.util.Log;

import java.net.HttpURLConnection;

import org.telratro.morrello.service.InterestRatesBuilder;
import org.telratro.ng.recipe.base.HttpBase;
import org.telratro.ng.recipe.environment.Environment;
import org.json.JSONObject;

public class InterestRatesServiceProxy implements InterestRatesProxy{
    
    private static String mInterestRatesURL; //Current IR
    private static String mComparisonRateURL; //Current IR + Disclaimer
        
    private static InterestRatesServiceProxy mProxy;
    
    private static final String TAG = InterestRatesServiceProxy.class.getSimpleName();
    
    public static InterestRatesServiceProxy getInstance() {
        if (mProxy == null) {
            mProxy = new InterestRatesServiceProxy();            
        }
        return mProxy;
    }
    
    /**
     * Both setters return the shared instance for chaining; the stored URL is static, so it
     * applies to every instance.
     */
    public InterestRatesServiceProxy setInterestRatesURL(String url) {
        mInterestRatesURL = url;
        return mProxy;
    }
    
    public InterestRatesServiceProxy setComparisonRateURL(String url) {
        mComparisonRateURL = url;
        return mProxy;
    }


    @Override
    public void requestInterestRates(final InterestRatesBuilder.MorrelloResponseHandler morrelloResponseHandler) {
     // place a call to IR Rates
        if (mInterestRatesURL == null) {
            // With no URL configured nothing is sent and the handler is never called.
            Log.d(TAG, "InterestRates Service not configured");
        } else {
            
            final HttpBase.HttpTransport httpTransport = new HttpBase.HttpTransport(mInterestRatesURL,
                    HttpBase.HttpTransport.METHOD.GET, HttpBase.HttpTransport.RESPONSE_FORMAT.JSON);
            
            HttpBase.query(httpTransport, new HttpBase.HttpResponseListener() {
                @Override
                public void responseProgress(String httpl, int at, int total) {
                }

                @Override
                public void responseReceived(HttpBase.HttpTransport transport) {
                    try {
                        // A 304 or any other status than 200 counts as failure here, even when the
                        // transport reports no errors.
                        if (transport != null && transport.getErrors().isEmpty() && transport.getResponseCode() == HttpURLConnection.HTTP_OK) {
                          // The payload is taken as a StringBuffer and forwarded as its text, with
                          // no JSON parsing in this class.
                          StringBuffer strResponse = (StringBuffer) transport.getResponsePayload(true);
                            morrelloResponseHandler.responseReceived(strResponse.toString());
                        } else {
                            morrelloResponseHandler.responseReceived(null);
                        }
                    } catch (Throwable th) {
                        // Exceptions, including a failed cast, are logged and the handler receives
                        // null in that case.
                        Environment.logError(th);
                        morrelloResponseHandler.responseReceived(null);
                    }
                }
            }, false
            );
        }
        
    }



    @Override
    public void requestComparisonRates(final InterestRatesBuilder.MorrelloResponseHandler morrelloComparisonRateResponseHandler) {
        //place a call to Comparison Rates
        if (mComparisonRateURL == null) {
            // Without a URL nothing is sent and the comparison handler is never called.
            Log.d(TAG, "ComparisonRates Service not configured");
        } else {
            
            final HttpBase.HttpTransport httpTransport = new HttpBase.HttpTransport(mComparisonRateURL,
                    HttpBase.HttpTransport.METHOD.GET, HttpBase.HttpTransport.RESPONSE_FORMAT.JSON);
            
            HttpBase.query(httpTransport, new HttpBase.HttpResponseListener() {
                @Override
                public void responseProgress(String httpl, int at, int total) {
                }

                @Override
                public void responseReceived(HttpBase.HttpTransport transport) {
                    try {
                        if (transport != null && transport.getErrors().isEmpty() && transport.getResponseCode() == HttpURLConnection.HTTP_OK) {
                          // Unlike the interest-rate call, this payload is cast to JSONObject;
                          // toString re-serialises it, so key order and spacing may differ from
                          // the text the server sent.
                          JSONObject jsonResponse = (JSONObject) transport.getResponsePayload(true);
                            morrelloComparisonRateResponseHandler.responseReceived(jsonResponse.toString());
                        } else {
                            morrelloComparisonRateResponseHandler.responseReceived(null);
                        }
                    } catch (Throwable th) {
                        // Exceptions are logged and the comparison handler receives null in that
                        // case.
                        Environment.logError(th);
                        morrelloComparisonRateResponseHandler.responseReceived(null);
                    }
                }
            }
            , false
            );
        }
    }

}
