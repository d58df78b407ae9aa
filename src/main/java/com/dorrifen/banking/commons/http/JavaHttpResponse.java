/*
 * Wraps an HttpURLConnection whose request has already been sent. It hands out the body as a
 * buffered stream, optionally through a debug-logging wrapper, and releases the connection on
 * close or disconnect. The unbuffered stream is remembered so close() can shut it and then
 * disconnect.
 */
package com.dorrifen.banking.commons.http;

import com.dorrifen.banking.commons.environment.Environment;
import com.dorrifen.banking.commons.io.DebugLoggingStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Default HTTP response wrapper that implements common Http Response
 * operations.
 */
public class JavaHttpResponse extends AbstractHttpResponse {

    private HttpURLConnection connection;
    private InputStream contentStream;

    /**
     * Initialise a response wrapper for the given HttpURLConnection.
     *
     * @param connection     HttpURLConnection
     */
    public JavaHttpResponse(HttpURLConnection connection) {
        super();

        if (connection == null) {
            throw new IllegalArgumentException("HttpURLConnection must not be null");
        }

        this.connection = connection;
    }

    @Override
    public InputStream getContentStream() throws HttpClientException {
        // Each call asks the connection for its input stream again and replaces the remembered
        // reference. For error statuses HttpURLConnection throws here, and that surfaces as
        // HttpClientException.
        try {
            if (Environment.shouldLogHttpContent()) {
                this.contentStream = new DebugLoggingStream(connection.getInputStream());
            } else {
                this.contentStream = connection.getInputStream();
            }
            return new BufferedInputStream(contentStream);
        }
        catch (IOException ex) {
            throw new HttpClientException(ex);
        }
    }
    
    @Override
    public void close() throws HttpClientException {
        // Does nothing unless getContentStream was called first; the finally disconnects the
        // connection even when closing the stream throws.
        if (contentStream != null) {
            try {
                contentStream.close();
            }
            catch (IOException ex) {
                throw new HttpClientException(ex);
            }
            finally {
                disconnect();
            }
        }
    }

    @Override
    public void disconnect() {
        if (connection != null){
            connection.disconnect();
        }
    }

}
