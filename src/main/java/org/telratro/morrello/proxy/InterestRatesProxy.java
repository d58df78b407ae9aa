/*
 * Declares requests for current interest rates and for comparison rates, each reporting to an
 * InterestRatesBuilder response handler.
 */
package org.telratro.morrello.proxy;

import org.telratro.morrello.service.InterestRatesBuilder;

public interface InterestRatesProxy {

    void requestInterestRates(InterestRatesBuilder.MorrelloResponseHandler morrelloResponseHandler);

    void requestComparisonRates(InterestRatesBuilder.MorrelloResponseHandler morrelloComparisonRateResponseHandler);

}
