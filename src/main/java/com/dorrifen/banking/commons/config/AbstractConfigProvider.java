package com.dorrifen.banking.commons.config;

/**
 * Base class of the configuration providers.
 */
public abstract class AbstractConfigProvider implements ConfigProvider {

    protected AbstractConfigProvider() {
    }

}
