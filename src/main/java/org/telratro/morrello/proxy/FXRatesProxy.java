/*
 * Declares the single call that fetches FX rates and reports them to a response handler.
 */
package org.telratro.morrello.proxy;

import org.telratro.morrello.service.FXRatesBuilder;

public interface FXRatesProxy {

    void requestFXRates(FXRatesBuilder.FXRatesResponseHandler fxRatesResponseHandler);

}
