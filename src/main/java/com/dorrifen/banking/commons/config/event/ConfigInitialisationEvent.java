/*
 * Event object whose source is the ConfigProvider that raised it, held in EventObject's source
 * field.
 */
package com.dorrifen.banking.commons.config.event;

import com.dorrifen.banking.commons.config.ConfigProvider;

import java.util.EventObject;

public class ConfigInitialisationEvent extends EventObject {

    public ConfigInitialisationEvent(ConfigProvider source) {
        super(source);
    }

}
