/*
 * Fixed provider whose banking schema begins with its default schema, so banking links also pass
 * parse's check on the default schema.
 */
package com.dorrifen.banking.commons.deeplink;

public class DefaultDeepLinkProvider implements DeepLinkProvider {

    private static final String DEFAULT_SCHEMA = "wbcphone://";
    private static final String BANKING_SCHEMA = "wbcphone://banking/deep_link";

    @Override
    public String getDefaultSchema() {
        return DEFAULT_SCHEMA;
    }

    @Override
    public String getBankingSchema() {
        return BANKING_SCHEMA;
    }
}
