/*
 * Declares the savings account details request, sent as a map of fields and answered through a
 * handler.
 */
package org.telratro.morrello.proxy;

import java.util.Map;

import org.telratro.morrello.service.SavingsComparisonBuilder;

public interface SavingsComparisonProxy {

        void requestSavingAcDetails(Map requestmap, final SavingsComparisonBuilder.SavingsComparisonResponseHandler savingsComparisonResponseHandler);


}
