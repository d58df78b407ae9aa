package com.dorrifen.banking.commons.http;

/**
 * Failure of an HTTP exchange. An I/O failure is kept as the cause.
 */
public class HttpClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpClientException(final String message) {
        super(message);
    }

    public HttpClientException(final Throwable cause) {
        super(cause);
    }

    public HttpClientException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
