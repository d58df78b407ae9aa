/*
 * POSTs a savings comparison request to the URL given at construction and reports the JSON
 * response, as text, to a SavingsComparisonBuilder handler. The request body is a JSON object
 * built by hand: a fixed EncryptionKey property first, then one string property for each map
 * entry. This class has no shared instance, and it calls the handler with null and false when no
 * URL is set. Each path calls the handler exactly once.
 */
package org.telratro.morrello.proxy;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.telratro.morrello.service.SavingsComparisonBuilder;
import org.telratro.ng.recipe.base.HttpBase;
import org.telratro.ng.recipe.environment.Environment;
import org.json.JSONObject;

public class SavingsComparisonServiceProxy implements SavingsComparisonProxy {

    private static final String TAG = SavingsComparisonServiceProxy.class.getSimpleName();

    private String mComparisonServiceURL;
     
    public SavingsComparisonServiceProxy(String comparisonServiceURL) {
        mComparisonServiceURL = comparisonServiceURL;
    }

    
    @Override
    public void requestSavingAcDetails(Map requestmap,
                                       final SavingsComparisonBuilder.SavingsComparisonResponseHandler savingsComparisonResponseHandler) {
        if (mComparisonServiceURL == null) {
            Log.d(TAG, "FXRatesService Service not configured");
            // Without a URL the handler is told of the failure at once, on the calling thread.
            savingsComparisonResponseHandler.responseReceived(null, false);
        } else {

            final HttpBase.HttpTransport httpTransport = new HttpBase.HttpTransport(mComparisonServiceURL,
                    HttpBase.HttpTransport.METHOD.POST, HttpBase.HttpTransport.RESPONSE_FORMAT.JSON_HTML);
            StringBuffer data = new StringBuffer();
            data.append("{");
            // EncryptionKey is always written first with last set to false, so a comma follows it
            // and the map entries come after it.
            appendJSONProperty(data, "EncryptionKey", "ENCRYPTION_KEY_PLACEHOLDER", false);

            Set keys = requestmap.keySet();
            Iterator i = keys.iterator();
            while (i.hasNext())
            {   String key = ((String)i.next());
                // Each key and value is cast to String, and !i.hasNext() marks the final entry so
                // that no comma follows it. For example, a map {a=1, b=2} adds "a" : "1", "b" :
                // "2" in the map's iteration order.
                appendJSONProperty(data, key, (String)requestmap.get(key), !i.hasNext());
            }
            data.append("}");
            if(mComparisonServiceURL.contains("GetSavings")) {
                Environment.logDebug("");
            }         
            httpTransport.setRequestPayload(data);
            httpTransport.setRequestHeaderContentType("application/json; charset=UTF-8");
                       
            HttpBase.query(httpTransport, new HttpBase.HttpResponseListener() {
                @Override
                public void responseProgress(String httpl, int at, int total) {
                }

                @Override
                public void responseReceived(HttpBase.HttpTransport transport) {
                    // Records whether the handler was reached, so that an exception thrown by the
                    // handler itself does not lead to a second call from the catch.
                    boolean handlerCalled = false;
                    try {

                        if (transport.getErrors().isEmpty()) {
                            // The response is read with false and cast to JSONObject before it is
                            // re-serialised as text.
                            JSONObject JSONResponse = (JSONObject) transport.getResponsePayload(false);
                            String responseText = JSONResponse.toString();
                            handlerCalled = true;
                            savingsComparisonResponseHandler.responseReceived(responseText, true);
                        } else {
                            handlerCalled = true;
                            savingsComparisonResponseHandler.responseReceived(null, false);
                        }
                    } catch (Throwable thr) {
                        // Any exception before the handler is called, including a null payload,
                        // reports null with false; every exception is then logged.
                        if (!handlerCalled) {
                            savingsComparisonResponseHandler.responseReceived(null, false);
                        }
                        Environment.logInfo("Exception while parsing the result: " + thr.toString());                                        
                        Environment.logError(thr);
                    }
                }
            }, false);
        }
    }
    
    // Name and value are quoted and escaped so they cannot break the JSON payload
    private void appendJSONProperty(StringBuffer buf, String name, String value, boolean last) {
        // String.valueOf turns a null value into the text "null", which is then quoted as a string
        // instead of being written as JSON null.
        buf.append(JSONObject.quote(name) + " : " + JSONObject.quote(String.valueOf(value)));
        if (last == false) {
            buf.append(",");
        }
    }
    
    private void appendJSONProperty(StringBuffer buf, String name, int value, boolean last) {
        // Writes the number unquoted, as a JSON number; for example, name n with value 5 gives "n"
        // : 5.
        buf.append("\"" + name + "\" : " + value + "");
        if (last == false) {
            buf.append(",");
        }
    }

}
