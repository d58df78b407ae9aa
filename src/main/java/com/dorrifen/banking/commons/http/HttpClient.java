/*
 * Contract for sending an HttpRequest and getting its HttpResponse, optionally through an
 * HttpProxy and with keep-alive chosen; failures come back as HttpClientException.
 */
package com.dorrifen.banking.commons.http;

/**
 * HTTP client interface; obtain one through {@link HttpClientFactory#newInstance()}.
 */
public interface HttpClient {

    HttpResponse connect(HttpRequest request) throws HttpClientException;

    HttpResponse connect(HttpRequest request, HttpProxy proxy) throws HttpClientException;

    HttpResponse connect(HttpRequest request, boolean keepAlive) throws HttpClientException;

    HttpResponse connect(HttpRequest request, HttpProxy proxy, boolean keepAlive) throws HttpClientException;

    void disconnect();

}
