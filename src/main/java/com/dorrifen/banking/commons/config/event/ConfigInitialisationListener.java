/*
 * Listener contract with one callback that receives a ConfigRemoteStatus value.
 */
package com.dorrifen.banking.commons.config.event;

import java.util.EventListener;

public interface ConfigInitialisationListener extends EventListener {

    void configInitRemote(ConfigRemoteStatus status);

}
