package com.dorrifen.banking.commons.config.event;

/**
 * Outcome of a remote configuration fetch, as passed to
 * {@link ConfigInitialisationListener#configInitRemote(ConfigRemoteStatus)}.
 */
public enum ConfigRemoteStatus {

    /** A newer configuration was downloaded and applied. */
    UPDATED,

    /** The remote configuration was not modified, could not be read or did not parse. */
    IGNORED,

    /** No attempt could be made, e.g. there is no network. */
    FAILED

}
