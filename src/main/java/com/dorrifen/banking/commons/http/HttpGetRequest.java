package com.dorrifen.banking.commons.http;

/**
 * An HTTP GET request; made by {@link HttpRequest.Builder}.
 */
public class HttpGetRequest extends HttpRequest {

    protected HttpGetRequest(final Builder builder) {
        super(builder);
    }

}
