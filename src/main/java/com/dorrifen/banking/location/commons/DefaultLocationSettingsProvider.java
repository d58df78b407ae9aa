/*
 * Holds the show-ATMs-only flag in an AtomicBoolean that starts as false, so a value set on one
 * thread is seen by reads on another without extra locking.
 */
package com.dorrifen.banking.location.commons;

import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultLocationSettingsProvider implements LocationSettingsProvider {

    private AtomicBoolean showATMsOnly;

    public DefaultLocationSettingsProvider() {
        this.showATMsOnly = new AtomicBoolean(false);
    }

    /**
     * Seeds the flag with the caller's value instead of the false default.
     */
    public DefaultLocationSettingsProvider(boolean showATMsOnly) {
        this.showATMsOnly = new AtomicBoolean(showATMsOnly);
    }

    @Override
    public boolean getShowATMsOnly() {
        return showATMsOnly.get();
    }

    @Override
    public void setShowATMsOnly(boolean showATMsOnly) {
        this.showATMsOnly.set(showATMsOnly);
    }

}
