/*
 * An AuthenticationException that can carry a UCodeId; the cause-based constructor leaves the id
 * unset, so getUCodeId returns null for exceptions built that way.
 */
package com.dorrifen.banking.authentication.services.service;

import com.dorrifen.banking.UCodeId;

public class GatekeeperException extends AuthenticationException {

    private UCodeId uCodeId;

    public GatekeeperException(String message, UCodeId uCodeId) {
        super(message);
        this.uCodeId = uCodeId;
    }

    public GatekeeperException(String message, Throwable cause) {
        super(message, cause);
    }

    public UCodeId getUCodeId() {
        return uCodeId;
    }
}
