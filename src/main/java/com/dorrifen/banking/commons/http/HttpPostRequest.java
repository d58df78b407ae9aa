/*
 * POST request that adds an optional body and its content type to the common request settings;
 * hasContent tells a client whether to send a body.
 */
package com.dorrifen.banking.commons.http;

/**
 * An HTTP POST request, with or without content; made by {@link HttpRequest.Builder}.
 */
public class HttpPostRequest extends HttpRequest {

    private final String content;
    private final String contentType;

    protected HttpPostRequest(final Builder builder, final String content, final String contentType) {
        super(builder);
        this.content = content;
        this.contentType = contentType;
    }

    /**
     * An empty string still counts as content; only null means none.
     */
    public boolean hasContent() {
        return content != null;
    }

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

}
