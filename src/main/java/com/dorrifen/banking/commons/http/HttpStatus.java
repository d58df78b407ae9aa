/*
 * Maps numeric HTTP status codes to named constants; forCode searches the constants one by one and
 * falls back to UNKNOWN, whose own code is -1.
 */
package com.dorrifen.banking.commons.http;

/**
 * HTTP response status. A code not listed here maps to {@link #UNKNOWN}.
 */
public enum HttpStatus {

    CONTINUE(100),
    SWITCHING_PROTOCOLS(101),

    OK(200),
    CREATED(201),
    ACCEPTED(202),
    NON_AUTHORITATIVE_INFORMATION(203),
    NO_CONTENT(204),
    RESET_CONTENT(205),
    PARTIAL_CONTENT(206),

    MULTIPLE_CHOICES(300),
    MOVED_PERMANENTLY(301),
    MOVED_TEMPORARILY(302),
    SEE_OTHER(303),
    NOT_MODIFIED(304),
    USE_PROXY(305),
    TEMPORARY_REDIRECT(307),
    PERMANENT_REDIRECT(308),

    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    PAYMENT_REQUIRED(402),
    FORBIDDEN(403),
    NOT_FOUND(404),
    METHOD_NOT_ALLOWED(405),
    NOT_ACCEPTABLE(406),
    PROXY_AUTHENTICATION_REQUIRED(407),
    REQUEST_TIMEOUT(408),
    CONFLICT(409),
    GONE(410),
    LENGTH_REQUIRED(411),
    PRECONDITION_FAILED(412),
    REQUEST_TOO_LONG(413),
    REQUEST_URI_TOO_LONG(414),
    UNSUPPORTED_MEDIA_TYPE(415),
    REQUESTED_RANGE_NOT_SATISFIABLE(416),
    EXPECTATION_FAILED(417),
    TOO_MANY_REQUESTS(429),

    INTERNAL_SERVER_ERROR(500),
    NOT_IMPLEMENTED(501),
    BAD_GATEWAY(502),
    SERVICE_UNAVAILABLE(503),
    GATEWAY_TIMEOUT(504),
    HTTP_VERSION_NOT_SUPPORTED(505),

    /** Any code not listed above, or no valid status line (-1). */
    UNKNOWN(-1);

    private final int code;

    HttpStatus(final int code) {
        this.code = code;
    }

    public static HttpStatus forCode(final int code) {
        // Scans values() in declaration order, which builds a fresh array on each call; no two
        // constants share a code, so at most one matches. Example: forCode(404) returns NOT_FOUND,
        // forCode(418) returns UNKNOWN, and forCode(-1) also returns UNKNOWN, here by matching its
        // code.
        for (final HttpStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return UNKNOWN;
    }

}
