/*
 * Serves product data from a caller-set input stream instead of the network, through a lazily
 * created shared instance. requestProducts reads the stream, parses it as a JSON object and hands
 * it to the handler with false; requestProductsCSS does nothing.
 */
package org.telratro.morrello.proxy;

import java.io.IOException;
import java.io.InputStream;

import org.telratro.morrello.service.ProductsBuilder;
import org.telratro.morrello.util.DataHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class MorrelloProxyStub implements MorrelloProxy {

    private InputStream mIS;

    private static MorrelloProxyStub mProxy;

    public static MorrelloProxyStub getInstance() {
        if (mProxy == null) {
            mProxy = new MorrelloProxyStub();
        }
        return mProxy;
    }
    public MorrelloProxy setInputStream(InputStream is) {
        this.mIS = is;
        return this.mProxy;
    }

    @Override
    public void requestProductsCSS(ProductsBuilder.MorrelloResponseHandler morrelloResponseHandler){
        
    }
    
    @Override
    public void requestProducts(ProductsBuilder.MorrelloResponseHandler morrelloResponseHandler) {
        try {
            String content = DataHelper.getStringFromInputStream(mIS);                                          
        
            // Content that is not valid JSON throws JSONException; the handler is then not called,
            // and only the stack trace is printed.
            JSONObject jsonResponse = new JSONObject(content);
   
            morrelloResponseHandler.responseReceived(jsonResponse, false);                                        
        } catch (JSONException e) {                       
            e.printStackTrace();
        } catch (IOException e1) {                       
            e1.printStackTrace();
        }
    }

}
