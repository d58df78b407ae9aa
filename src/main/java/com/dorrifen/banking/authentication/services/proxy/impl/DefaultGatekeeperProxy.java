/*
 * Fetches gatekeeper data for a customer over HTTP. It builds the URI with GatekeeperURIBuilder,
 * attaches a cookie store when getCookieStore supplies one, and sends the request. Only an OK
 * response with the exact JSON content type is returned, wrapped still open in an
 * HttpResponseProxyResult, so whoever reads that result owns the stream. Every other outcome
 * closes the response and throws. A temporary redirect whose location contains
 * appaction=unavailable throws BankingUnavailableException, and any other redirect, status or
 * content type throws ProxyException.
 */
package com.dorrifen.banking.authentication.services.proxy.impl;

import com.dorrifen.banking.authentication.BankingUnavailableException;
import com.dorrifen.banking.authentication.services.proxy.GatekeeperProxy;
import com.dorrifen.banking.commons.http.HttpClient;
import com.dorrifen.banking.commons.http.HttpClientException;
import com.dorrifen.banking.commons.http.HttpClientFactory;
import com.dorrifen.banking.commons.http.HttpRequest;
import com.dorrifen.banking.commons.http.HttpResponse;
import com.dorrifen.banking.commons.http.HttpStatus;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.util.StringUtil;
import com.dorrifen.banking.helper.ProxyHelper;
import com.dorrifen.banking.net.GatekeeperURIBuilder;
import com.dorrifen.banking.services.proxy.HttpResponseProxyResult;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.proxy.StreamProxyResult;

import java.net.CookieStore;
import java.net.URI;

public class DefaultGatekeeperProxy implements GatekeeperProxy {

    /**
     * Compared with equals, so a value with parameters such as "application/json; charset=UTF-8"
     * does not match and is rejected.
     */
    private static final String CONTENT_TYPE = "application/json";

    private static final String APP_ACTION_UNAVAILABLE = "appaction=unavailable";

    private static final String TAG = DefaultGatekeeperProxy.class.getSimpleName();

    @Override
    public StreamProxyResult getInitData(String customerId) throws ProxyException {

        URI uri = new GatekeeperURIBuilder(customerId).build();

        Log.info(TAG, "Connecting to Gatekeeper on url: " + uri);

        HttpClient client = HttpClientFactory.newInstance().newHttpClient();

        HttpResponse response;
        try {

            HttpRequest.Builder requestBuilder = new HttpRequest.Builder(uri);

            // The default getCookieStore returns null, so no cookie store is attached unless a
            // subclass overrides it.
            CookieStore cookieStore = getCookieStore();
            if(cookieStore != null){
                requestBuilder.cookieStore(cookieStore);
            }

            HttpRequest request = requestBuilder.build();

            response = client.connect(request);

        }catch (HttpClientException ex){
            // Connection failures are wrapped, so callers only have to handle ProxyException from
            // this step.
            throw new ProxyException(ex);
        }

        // Identify true outcome
        if(response.getStatus() == HttpStatus.OK){

            if(!CONTENT_TYPE.equals(response.getContentType())){
                // The content type is read before the response is closed so that it can still
                // appear in the exception message.
                String contentType = response.getContentType();
                ProxyHelper.closeQuietly(response);
                throw new ProxyException("Invalid content-type in Gatekeeper response: " + contentType);
            }

            return new HttpResponseProxyResult(response);

        }else if(response.getStatus() == HttpStatus.MOVED_TEMPORARILY){

            // The location is read before closing the response. A missing location skips the
            // unavailable check and ends in the generic redirect ProxyException.
            String location = response.getHeader("location");
            ProxyHelper.closeQuietly(response);

            // The check is case-insensitive and matches anywhere in the location, so
            // "...?AppAction=Unavailable" also counts.
            if(location != null && StringUtil.containsIgnoreCase(location, APP_ACTION_UNAVAILABLE)){
                throw new BankingUnavailableException();
            }

            throw new ProxyException("Unknown redirect location in Gatekeeper response: " + location);

        }else{
            HttpStatus status = response.getStatus();
            ProxyHelper.closeQuietly(response);
            throw new ProxyException("Unsupported HTTP status in Gatekeeper response: "
                    + status);
        }

    }

    /**
     * Hook for a cookie store to send with the request; a null return means the request goes out
     * without one.
     */
    public CookieStore getCookieStore() {
        return null;
    }
}
