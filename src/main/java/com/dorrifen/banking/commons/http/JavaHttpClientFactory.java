package com.dorrifen.banking.commons.http;

/**
 * Provides Java client for underlying HTTP communication
 */
public class JavaHttpClientFactory extends HttpClientFactory {
    
    /**
     * Each call returns a new client with its own connection field.
     */
    @Override
    public HttpClient newHttpClient() {
        return new JavaHttpClient();
    }
    
}
