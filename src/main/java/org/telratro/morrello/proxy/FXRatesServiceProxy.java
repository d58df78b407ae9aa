/*
 * Fetches FX rates by POSTing a fixed quoted JSON string to a configured URL and hands the JSON
 * response, as text, to the caller's handler. The URL is a static field set through setFXRatesURL
 * on the shared instance from getInstance, and it must be set before requestFXRates. The result
 * comes back through the HttpBase listener: success passes the JSON text with true, and transport
 * errors, a null payload and thrown exceptions all pass null with false. A separate helper writes
 * fetched content to internal storage for offline use.
 */
package org.telratro.morrello.proxy;

import android.content.Context;
import android.util.Log;

import org.telratro.morrello.service.FXRatesBuilder;
import org.telratro.morrello.util.DataHelper;
import org.telratro.ng.recipe.base.HttpBase;
import org.telratro.ng.recipe.environment.Environment;
import org.json.JSONObject;

public class FXRatesServiceProxy implements FXRatesProxy {

    /**
     * Static, so the value is shared by every instance; null means not configured.
     */
    private static String mFXRatesURL;
    
    private static FXRatesServiceProxy mProxy;
        
    private static final String TAG = FXRatesServiceProxy.class.getSimpleName();
    
    public static FXRatesServiceProxy getInstance() {
        if (mProxy == null) {
            mProxy = new FXRatesServiceProxy();            
        }
        return mProxy;
    }

    public FXRatesServiceProxy setFXRatesURL(String url) {
        mFXRatesURL = url;
        return mProxy;
    }

    @Override
    public void requestFXRates(final FXRatesBuilder.FXRatesResponseHandler fxRatesResponseHandler) {
        // With no URL the request is only logged and the handler is never called, so callers must
        // not wait for it.
        if (mFXRatesURL == null) {
            Log.d(TAG, "FXRatesService Service not configured");
        } else {

            final HttpBase.HttpTransport httpTransport = new HttpBase.HttpTransport(mFXRatesURL,
                    HttpBase.HttpTransport.METHOD.POST, HttpBase.HttpTransport.RESPONSE_FORMAT.JSON);
            StringBuffer data = new StringBuffer();
            data.append("\"ENCRYPTION_KEY_PLACEHOLDER\"");
            httpTransport.setRequestPayload(data);
            httpTransport.setRequestHeaderContentType("application/json; charset=UTF-8");
            
            HttpBase.query(httpTransport, new HttpBase.HttpResponseListener() {
                @Override
                public void responseProgress(String httpl, int at, int total) {
                }

                @Override
                public void responseReceived(HttpBase.HttpTransport transport) {
                    try {
                        if (transport.getErrors().isEmpty()) {
                            // A payload of another type throws ClassCastException, which the catch
                            // below turns into null with false.
                            JSONObject JSONResponse = (JSONObject) transport.getResponsePayload(false);
                            if(JSONResponse!=null) {
                                fxRatesResponseHandler.responseReceived(JSONResponse.toString(), true);
                            } else {
                                fxRatesResponseHandler.responseReceived(null, false);
                            }
                        } else {
                            fxRatesResponseHandler.responseReceived(null, false);
                        }
                    } catch (Throwable thr) {
                        fxRatesResponseHandler.responseReceived(null, false);
                        Environment.logError(thr);
                    }
                }
            }
            , false);
        }

    }
    
    /**
     * Delegates to DataHelper; fileName names the file in the app's internal storage.
     */
    public void saveFXRatesContentForOffilneUsage(Context context, String fileName, String fxRatesdata) {
        DataHelper.writeToFileinInternalStorage(context, fileName, fxRatesdata);
    }

}
