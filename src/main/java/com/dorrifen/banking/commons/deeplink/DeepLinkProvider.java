/*
 * Supplies the two URL prefixes that deep-link parsing checks for.
 */
package com.dorrifen.banking.commons.deeplink;

public interface DeepLinkProvider {

    String getDefaultSchema();

    String getBankingSchema();
}
