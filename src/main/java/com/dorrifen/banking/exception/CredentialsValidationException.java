package com.dorrifen.banking.exception;

/**
 * Thrown when a customer id or password fails validation before anything is sent.
 */
public class CredentialsValidationException extends Exception {

    /**
     * What was wrong with the credentials.
     */
    public enum ValidationStatus {
        NO_CUSTOMER_ID,
        INVALID_CUSTOMER_ID,
        NO_PASSWORD,
        INVALID_PASSWORD,
        NO_CUSTOMER_ID_OR_PASSWORD,
        INVALID_CUSTOMER_ID_OR_PASSWORD
    }

    private final ValidationStatus validationStatus;

    /**
     * The status name becomes the message.
     */
    public CredentialsValidationException(ValidationStatus validationStatus) {
        super(String.valueOf(validationStatus));
        this.validationStatus = validationStatus;
    }

    public ValidationStatus getValidationStatus() {
        return validationStatus;
    }
}
