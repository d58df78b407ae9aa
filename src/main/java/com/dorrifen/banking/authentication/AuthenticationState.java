/*
 * Maps authentication outcomes to fixed integer codes 1 to 14, and maps a code back to its
 * constant.
 */
package com.dorrifen.banking.authentication;

public enum AuthenticationState {
    SUCCESS(1),
    FAILED(2),
    ERROR(3),
    SIGN_OUT(4),
    FIRST_SIGN_IN(5),
    DUPLICATE_ACTIVE_SESSION(6),
    TIMEOUT(7),
    SUSPENDED(8),
    PASSWORD_EXPIRED(9),
    TEMP_PASSWORD_EXPIRED(10),
    SERVICE_OUTAGE(11),
    TO_BE_MIGRATED(12),
    MIGRATING(13),
    MIGRATED(14);

    private int code;

    private AuthenticationState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans values() in declaration order. For example, forCode(9) gives PASSWORD_EXPIRED, while a
     * code no constant carries, such as 0, throws IllegalArgumentException.
     */
    public static AuthenticationState forCode(int code) {
        for (AuthenticationState as : AuthenticationState.values()) {
            if (as.getCode() == code) {
                return as;
            }
        }
        throw new IllegalArgumentException("Code not found.");
    }
}
