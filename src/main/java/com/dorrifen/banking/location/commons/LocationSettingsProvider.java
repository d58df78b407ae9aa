/*
 * Contract for reading and changing the show-ATMs-only flag.
 */
package com.dorrifen.banking.location.commons;

public interface LocationSettingsProvider {

    boolean getShowATMsOnly();

    void setShowATMsOnly(boolean showATMsOnly);

}
