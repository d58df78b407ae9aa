package com.dorrifen.banking.commons.http;

import java.io.InputStream;
import java.net.URI;
import java.util.Calendar;

/**
 * Response of an {@link HttpClient} call. Close it when done with the content.
 */
public interface HttpResponse {

    HttpStatus getStatus();

    String getContentType();

    /**
     * First value of the named header field, the name matched in any letter case; null if absent.
     */
    String getHeader(String name);

    HttpHeaders getHeaders();

    URI getRequestUri();

    /**
     * Time of the request as given by the server or client, null if unknown.
     */
    Calendar getRequestDateTime();

    InputStream getContentStream() throws HttpClientException;

    void close() throws HttpClientException;

    void disconnect();

}
