package com.dorrifen.banking.commons.http;

/**
 * Provides OkHttp client for underlying HTTP communication
 */
public class OkHttpClientFactory extends HttpClientFactory {
    
    /**
     * Each call returns a client wrapping a new OkHttp instance.
     */
    @Override
    public HttpClient newHttpClient() {
        return new OkHttpClient();
    }
    
}
