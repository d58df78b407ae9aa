/*
 * Serves FX rates from a caller-supplied input stream instead of the network, through a lazily
 * created shared instance. The stream must be set before requestFXRates, which reads it whole and
 * passes the text to the handler with the flag false.
 */
package org.telratro.morrello.proxy;

import java.io.IOException;
import java.io.InputStream;

import org.telratro.morrello.service.FXRatesBuilder;
import org.telratro.morrello.util.DataHelper;

public class FXRatesProxyStub implements FXRatesProxy {
    
    private InputStream mFXRatesStream;
    
    private String mFXRatesServiceURL;

    private static FXRatesProxyStub mProxy;

    public static FXRatesProxyStub getInstance() {
        if (mProxy == null) {
            mProxy = new FXRatesProxyStub();
        }
        return mProxy;
    }

    public FXRatesProxyStub setInputStream(InputStream fxRatesInputStream) {
        this.mFXRatesStream = fxRatesInputStream;
        return this.mProxy;
    }
    
    public FXRatesProxyStub setURL(String url) {
        mFXRatesServiceURL = url;
        return mProxy;
    }

    @Override
    public void requestFXRates(FXRatesBuilder.FXRatesResponseHandler fxRatesResponseHandler) {
        try {
            String content = DataHelper.getStringFromInputStream(mFXRatesStream);                                          
            // The handler runs synchronously on the calling thread. On an IOException it is never
            // called, and the stack trace is only printed.
            fxRatesResponseHandler.responseReceived(content, false);                                        
        } catch (IOException e1) {                       
            e1.printStackTrace();
        }
        
    }

}
