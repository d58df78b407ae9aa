/*
 * Mutable base for HTTP responses: a client fills in status, content type, length, headers,
 * request URI and request time through setters, and callers read them back through the
 * HttpResponse getters, while content, close and disconnect are left to subclasses.
 */
package com.dorrifen.banking.commons.http;

import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Holds the response data that the clients fill in; subclasses give access to the content.
 */
public abstract class AbstractHttpResponse implements HttpResponse {

    private HttpStatus status;
    private String contentType;
    private long contentLength = -1;
    /**
     * Created once and never replaced, so an HttpHeaders got from getHeaders stays live and sees
     * later setHeaders calls.
     */
    private final HttpHeaders headers = new HttpHeaders();
    private URI requestUri;
    private Calendar requestDateTime;

    protected AbstractHttpResponse() {
    }

    @Override
    public HttpStatus getStatus() {
        return status;
    }

    public void setStatus(final HttpStatus status) {
        this.status = status;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    public void setContentType(final String contentType) {
        this.contentType = contentType;
    }

    /**
     * -1 when unknown.
     */
    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(final long contentLength) {
        this.contentLength = contentLength;
    }

    @Override
    public String getHeader(final String name) {
        // A null name throws, since the lookup calls equalsIgnoreCase on it.
        return headers.getValue(name);
    }

    @Override
    public HttpHeaders getHeaders() {
        return headers;
    }

    /**
     * Replaces the header fields with a copy of the given ones.
     */
    public void setHeaders(final Map<String, List<String>> headerFields) {
        // Clearing first drops fields absent from the new map; each value list is copied, so later
        // changes to the caller's lists do not reach these headers.
        headers.clear();
        for (final Map.Entry<String, List<String>> field : headerFields.entrySet()) {
            headers.put(field.getKey(), new ArrayList<String>(field.getValue()));
        }
    }

    @Override
    public URI getRequestUri() {
        return requestUri;
    }

    public void setRequestUri(final URI requestUri) {
        this.requestUri = requestUri;
    }

    @Override
    public Calendar getRequestDateTime() {
        return requestDateTime;
    }

    public void setRequestDateTime(final Calendar requestDateTime) {
        this.requestDateTime = requestDateTime;
    }

}
