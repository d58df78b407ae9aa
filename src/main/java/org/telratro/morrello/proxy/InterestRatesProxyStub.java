/*
 * Supplies interest and comparison rates from caller-set input streams instead of the network,
 * through a lazily created shared instance. One setInputStream overload sets both streams; the
 * other sets only the interest-rate stream. Each request reads its own stream to a string and
 * passes it to the handler synchronously.
 */
package org.telratro.morrello.proxy;

import java.io.IOException;
import java.io.InputStream;

import org.telratro.morrello.service.InterestRatesBuilder;
import org.telratro.morrello.util.DataHelper;

public class InterestRatesProxyStub implements InterestRatesProxy{
    private InputStream mStreamInterestRates;
    
    private InputStream mStreamComparisonRate;
    
        private static InterestRatesProxyStub mProxy;
        
        public static InterestRatesProxyStub getInstance() {
            if (mProxy == null) {
                mProxy = new InterestRatesProxyStub();
            }
            return mProxy;
        }
        
        public InterestRatesProxyStub setInputStream(InputStream streamInterestRates, InputStream streamComparisonRate) {
            this.mStreamInterestRates = streamInterestRates;
            this.mStreamComparisonRate = streamComparisonRate;
            return this.mProxy;
        }
        
        /**
         * Leaves mStreamComparisonRate untouched, so a later requestComparisonRates reads
         * whichever comparison stream was set earlier, if any.
         */
        public InterestRatesProxyStub setInputStream(InputStream streamInterestRates) {
            this.mStreamInterestRates = streamInterestRates;
            return this.mProxy;
        }

        @Override
        public void requestInterestRates(InterestRatesBuilder.MorrelloResponseHandler morrelloResponseHandler) {
            try {
                String content = DataHelper.getStringFromInputStream(mStreamInterestRates);                                          
                // On IOException the handler is not called; only the stack trace is printed.
                morrelloResponseHandler.responseReceived(content);                                        
            } catch (IOException e1) {                       
                e1.printStackTrace();
            }
            
        }

        @Override
        public void requestComparisonRates(InterestRatesBuilder.MorrelloResponseHandler morrelloComparisonRateResponseHandler) {
            try {
                String content = DataHelper.getStringFromInputStream(mStreamComparisonRate);                                          
                // Same rule as the interest-rate request: the handler runs only if reading the
                // stream succeeds.
                morrelloComparisonRateResponseHandler.responseReceived(content);                                        
            } catch (IOException e1) {                       
                e1.printStackTrace();
            }
        }

}
