package com.dorrifen.banking.commons.config;

import com.dorrifen.banking.commons.config.event.ConfigInitialisationListener;

/**
 * Source of configuration values. The provider fills the {@link ConfigMap} that {@link Config}
 * answers from.
 */
public interface ConfigProvider {

    /**
     * Loads the locally available configuration into the map.
     */
    void initLocalConfig(ConfigMap configMap);

    /**
     * Fetches the remote configuration into the map; the listener is told the outcome.
     */
    void initRemoteConfig(ConfigMap configMap, ConfigInitialisationListener listener);

    /**
     * Fetches the configuration again into the map; the listener is told the outcome.
     */
    void refresh(ConfigMap configMap, ConfigInitialisationListener listener);

}
