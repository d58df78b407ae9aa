package com.dorrifen.banking.authentication;

import com.dorrifen.banking.services.proxy.ProxyException;

/**
 * Thrown to notify dependent services that the banking services
 * are unavailable.
 */
public class BankingUnavailableException extends ProxyException {

    /**
     * Always carries the fixed message "Banking Unavailable".
     */
    public BankingUnavailableException() {
        super("Banking Unavailable");
    }

}
