/*
 * Wraps an OkHttp Response, copies status, content length, content type and headers into the base
 * response as soon as it is built, and exposes the body stream directly.
 */
package com.dorrifen.banking.commons.http;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

public final class OkHttpResponse extends AbstractHttpResponse {

    private Response okResponse;

    public OkHttpResponse(Response okResponse) throws IOException {
        super();
        this.okResponse = okResponse;
        initialiseResponse(okResponse);
    }

    private void initialiseResponse(Response okResponse) throws IOException {
        setStatus(HttpStatus.forCode(okResponse.code()));
        // OkHttp reports -1 when the body length is unknown, and that value is stored as is.
        setContentLength(okResponse.body().contentLength());
        MediaType contentType = okResponse.body().contentType();
        // A missing content type is stored as null, not as an empty string.
        setContentType(contentType != null ? contentType.toString() : null);
        Headers okResponseHeaders = okResponse.headers();
        // Every value of a repeated header is kept under its name.
        for (String name: okResponseHeaders.names()) {
            getHeaders().put(name, okResponseHeaders.values(name));
        }
    }

    @Override
    public InputStream getContentStream() throws HttpClientException {
        try {
            // The body can be read only once, so repeated calls all return streams over the same
            // body.
            return okResponse.body().byteStream();
        } catch (IOException ex) {
            throw new HttpClientException(ex);
        }
    }

    @Override
    public void close() throws HttpClientException {
        try {
            // An I/O error while closing the body becomes HttpClientException.
            okResponse.body().close();
        }
        catch (IOException ex) {
            throw new HttpClientException(ex);
        }
    }

    @Override
    public void disconnect() {
        // Released through close()
    }
}
