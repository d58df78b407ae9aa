/*
 * Loads product data and product CSS from two configured URLs and reports the results to a
 * ProductsBuilder handler, with helpers that save either one to internal storage for offline use.
 * Loading products takes two steps: requestProducts first issues a header query, and only when the
 * answer is not 304 Not Modified does downloadProducts run a full query on the same transport. The
 * URLs are static fields set through setters on the shared instance, and they must be set before
 * either request is made.
 */
package org.telratro.morrello.proxy;

import android.content.Context;

import java.net.HttpURLConnection;

import org.telratro.morrello.service.ProductsBuilder;
import org.telratro.morrello.util.DataHelper;
import org.telratro.ng.recipe.base.HttpBase;
import org.telratro.ng.recipe.environment.Environment;
import org.json.JSONObject;

public class MorrelloServiceProxy implements MorrelloProxy {

    /**
     * Product data URL; static, so every instance shares it.
     */
    private static String mURL;
    
    private static String mMorelloCSSContentURL; //CSS content

    private static MorrelloServiceProxy mProxy;

    public static MorrelloServiceProxy getInstance() {
        if (mProxy == null) {
            mProxy = new MorrelloServiceProxy();
        }
        return mProxy;
    }
    public MorrelloProxy setURL(String url) {
        mURL = url;
        return mProxy;
    }
    
    public MorrelloProxy setMorelloCSSContentURL(String url) {
        mMorelloCSSContentURL = url;
        return mProxy;
    }

    @Override
    public void requestProducts(final ProductsBuilder.MorrelloResponseHandler morrelloResponseHandler) {
        final HttpBase.HttpTransport httpTransport = new HttpBase.HttpTransport(mURL,
                HttpBase.HttpTransport.METHOD.GET, HttpBase.HttpTransport.RESPONSE_FORMAT.JSON_HTML);
        // Only the product request sets a connect timeout, 20000; the other requests use the
        // transport's default.
        httpTransport.setConnectTimeout(20000);
               
        HttpBase.queryHeader(httpTransport, new HttpBase.HttpResponseListener() {
            @Override
            public void responseProgress(String httl, int at, int total) {
            }
            @Override
            public void responseReceived(HttpBase.HttpTransport transport) {
                try {
                    if (transport.getErrors().isEmpty()) {
                        // Any status other than 304 leads to a full download; for example, a 200
                        // from the header query still triggers a second request through
                        // downloadProducts.
                        if(transport.getResponseCode() != HttpURLConnection.HTTP_NOT_MODIFIED) {
                            // data needs to be downloaded
                            Environment.logInfo("transport.getResponseCode(): " + transport.getResponseCode());
                            downloadProducts(transport, morrelloResponseHandler);
                        } else {
                            // not modified: use the payload already available
                            JSONObject cachedJSONResponse = (JSONObject) transport.getResponsePayload(true); 
                            morrelloResponseHandler.responseReceived(cachedJSONResponse, true);
                        }
                    } else {                        
                        // The cast to JSONObject selects the JSONObject overload of
                        // responseReceived, because the handler also has a String overload that
                        // the CSS request uses.
                        morrelloResponseHandler.responseReceived((JSONObject)null, false);
                    }
                } catch (Throwable th) {
                    // Exceptions are logged here, and the handler is then told of the failure.
                    Environment.logError(th);
                    // The failure callback is itself guarded, so an exception thrown by the
                    // handler is logged instead of escaping the listener.
                    try {
                        morrelloResponseHandler.responseReceived((JSONObject)null, false);
                    } catch (Throwable inner) {
                        Environment.logError(inner);
                    }
                } 
            }
        }
         , true
        ); 
    }

    /**
     * Reuses the transport from the header query, so the URL and the timeout carry over. It is
     * protected, so subclasses may override it.
     */
    protected void downloadProducts(HttpBase.HttpTransport transport,
            final ProductsBuilder.MorrelloResponseHandler morrelloResponseHandler) {
        HttpBase.query(transport, 
                new HttpBase.HttpResponseListener() {
                    @Override
                    public void responseProgress(String httl, int at, int total) {
                    }
                    @Override
                    public void responseReceived(HttpBase.HttpTransport transport) {
                        try {
                            // Only 200 counts as success here; any other status on this second
                            // request reports null with false.
                            if (transport.getErrors().isEmpty() && transport.getResponseCode() == HttpURLConnection.HTTP_OK) {

                                JSONObject jsonResponse = (JSONObject) transport.getResponsePayload(true);
                                morrelloResponseHandler.responseReceived(jsonResponse, true);
                            }  else {
                                morrelloResponseHandler.responseReceived((JSONObject)null, false);
                            } 

                        } catch (Throwable th) {
                            Environment.logError(th);
                            try {
                                morrelloResponseHandler.responseReceived((JSONObject)null, false);
                            } catch (Throwable inner) {
                                Environment.logError(inner);
                            }
                        } 
                    }
                }
                , true
                ); 
    }
    
    @Override
    public void requestProductsCSS(final ProductsBuilder.MorrelloResponseHandler morrelloResponseHandler) {
    
        final HttpBase.HttpTransport httpTransport = new HttpBase.HttpTransport(mMorelloCSSContentURL,
                HttpBase.HttpTransport.METHOD.GET, HttpBase.HttpTransport.RESPONSE_FORMAT.PLAIN);
        HttpBase.query(httpTransport, new HttpBase.HttpResponseListener() {
            @Override
            public void responseProgress(String httl, int at, int total) {
            }

            @Override
            public void responseReceived(HttpBase.HttpTransport transport) {
                try {
                    if (transport.getErrors().isEmpty() && transport.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        // The CSS is requested in PLAIN format, so the payload is cast to String
                        // instead of JSONObject.
                        String css = (String) transport.getResponsePayload(true);
                        morrelloResponseHandler.responseReceived(css, true);
                    } else {
                        // The (String) cast selects the String overload of responseReceived.
                        morrelloResponseHandler.responseReceived((String) null, false);
                    }
                } catch (Throwable th) {
                    Environment.logError(th);
                    try {
                        morrelloResponseHandler.responseReceived((String) null, false);
                    } catch (Throwable inner) {
                        Environment.logError(inner);
                    }
                }
            }
        }
       , false

        );
    }
    
    /**
     * Both save helpers delegate to DataHelper. The file name names a file in the app's internal
     * storage, and the data is the text written to it.
     */
    public void saveProductsForOffilneUsage(Context context, String productsCacheFile, String productsData) {
        DataHelper.writeToFileinInternalStorage(context, productsCacheFile, productsData);
    }
    
    public void saveProductsCSSForOffilneUsage(Context context, String productsCssCacheFile, String productsCSSData) {
        DataHelper.writeToFileinInternalStorage(context, productsCssCacheFile, productsCSSData);
    }
    
}
