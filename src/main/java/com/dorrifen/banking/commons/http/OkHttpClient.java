/*
 * Sends requests through one OkHttp client held for the life of this object and reconfigures it on
 * every connect from the request: timeouts, redirects, proxy, cookie handler and headers. POST
 * requests carry the request content with its media type; all others go out as GET, the builder's
 * default. The result is wrapped in an OkHttpResponse stamped with a time read before the call
 * executes.
 */
package com.dorrifen.banking.commons.http;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.dorrifen.banking.commons.cookies.Cookies;
import com.dorrifen.banking.commons.net.ServerTime;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OkHttpClient implements HttpClient {

    private com.squareup.okhttp.OkHttpClient client;

    public OkHttpClient() {
        client = new com.squareup.okhttp.OkHttpClient();
    }

    @Override
    public HttpResponse connect(HttpRequest request) throws HttpClientException {
        // The one- and two-argument forms pass keepAlive as true.
        return connect(request, null, true);
    }

    @Override
    public HttpResponse connect(HttpRequest request, HttpProxy proxy) throws HttpClientException {
        return connect(request, proxy, true);
    }

    @Override
    public HttpResponse connect(HttpRequest request, boolean keepAlive) throws HttpClientException {
        return connect(request, null, keepAlive);
    }

    @Override
    public HttpResponse connect(HttpRequest request, HttpProxy proxy, boolean keepAlive) throws HttpClientException {
        Request.Builder requestBuilder = new Request.Builder()
                                                .url(request.getUri().toString());
        if (request instanceof HttpPostRequest) {
            // MediaType.parse gives null for a malformed type, and the body is then created
            // without a media type.
            MediaType mediaType = MediaType.parse(((HttpPostRequest)request).getContentType());
            requestBuilder.post(RequestBody.create(mediaType, ((HttpPostRequest) request).getContent()));
        }

        // These settings stay on the shared client, so each connect sets all of them again instead
        // of relying on earlier values.
        client.setConnectTimeout(request.getConnectTimeout(), TimeUnit.MILLISECONDS);
        client.setReadTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS);
        client.setWriteTimeout(request.getWriteTimeout(), TimeUnit.MILLISECONDS);
        client.setFollowRedirects(request.getFollowRedirects());
        // The client is kept between calls, so a call without a proxy clears an earlier one.
        client.setProxy(proxy != null ? proxy.toJavaProxy() : null);
        // The shared default manager is switched to ACCEPT_ALL, and the change stays in place for
        // every other user of that manager.
        CookieManager cookieManager = Cookies.getDefaultCookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        client.setCookieHandler(cookieManager);

        if (request.hasHeaders()) {
            for (Map.Entry<String, Collection<String>> headerSet: request.getHeaders().entrySet()) {
                String headerName = headerSet.getKey();
                for (String headerValue: headerSet.getValue()) {
                    requestBuilder.addHeader(headerName, headerValue);
                }
            }
        }

        try {
            // Read before execute, so the stamped time is taken before the request is sent, not
            // after the reply arrives.
            Calendar time = ServerTime.now();
            Response response = client.newCall(requestBuilder.build()).execute();
            OkHttpResponse httpResponse = new OkHttpResponse(response);
            httpResponse.setRequestDateTime(time);
            return httpResponse;
        } catch (IOException e) {
            throw new HttpClientException(e);
        }

    }

    @Override
    public void disconnect() {
        // No Op
    }
}
