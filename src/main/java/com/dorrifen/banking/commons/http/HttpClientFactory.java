package com.dorrifen.banking.commons.http;

import com.dorrifen.banking.commons.CommonsRegistry;

public abstract class HttpClientFactory {

    /**
     * Returns the registered factory if there is one (e.g. an {@link OkHttpClientFactory}),
     * otherwise a new {@link JavaHttpClientFactory} on each call.
     */
    public static final HttpClientFactory newInstance() {
        HttpClientFactory httpClientFactory;
        if (CommonsRegistry.INSTANCE.isRegistered(HttpClientFactory.class)) {
            httpClientFactory = CommonsRegistry.INSTANCE.lookup(HttpClientFactory.class);
        } else {
            httpClientFactory = new JavaHttpClientFactory();
        }
        return httpClientFactory;
    }

    public abstract HttpClient newHttpClient();

}
