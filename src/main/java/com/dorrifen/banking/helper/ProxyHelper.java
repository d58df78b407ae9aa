package com.dorrifen.banking.helper;

import com.dorrifen.banking.commons.http.HttpClient;
import com.dorrifen.banking.commons.http.HttpClientFactory;
import com.dorrifen.banking.commons.http.HttpRequest;
import com.dorrifen.banking.commons.http.HttpResponse;
import com.dorrifen.banking.commons.http.HttpStatus;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.net.URIBuilder;
import com.dorrifen.banking.services.proxy.HttpResponseProxyResult;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.proxy.StreamProxyResult;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * This class is a helper for the Proxy layer. It provides a facade above the httpClient
 * or other networking mechanism for making connections.
 * <p/>
 * Additionally and importantly, it encapsulates the use of the HttpClient to ensure it is used consistently.
 */
public class ProxyHelper {

    private static final String TAG = ProxyHelper.class.getSimpleName();

    /**
     * It executes a very simple get using the HttpClient. It is effectively a utility that should only be used for
     * very simple cases.
     *
     * @param url the url
     * @return StreamProxyResult
     */
    public static StreamProxyResult doSimpleGet(final String url) throws ProxyException {
        // URI.create throws IllegalArgumentException, not ProxyException, for a malformed url.
        return doSimpleGet(URI.create(url));
    }

    /**
     * It executes a very simple get using the HttpClient. It is effectively a utility that should only be used for
     * very simple cases.
     *
     * @param uriBuilder The uriBuilder is validated and then built into the URI to request.
     * @return StreamProxyResult
     * @throws ProxyException
     */
    public static StreamProxyResult doSimpleGet(final URIBuilder uriBuilder) throws ProxyException {

        // This will throw an exception if the URI is not valid.
        try {
            uriBuilder.validate();
        } catch (URISyntaxException e) {
            // A syntax error is reported as ProxyException, so callers of this overload deal with
            // one checked type.
            throw new ProxyException(e);
        }

        // Finally, we'll create the URI
        final URI uri = uriBuilder.build();

        // build runs only after validate has succeeded.
        return doSimpleGet(uri);
    }

    /**
     * It executes a very simple get using the HttpClient. It is effectively a utility that should only be used for
     * very simple cases.
     *
     * @param uri the endpoint uri, not null
     * @return returns the StreamProxyResult
     * @throws com.dorrifen.banking.services.proxy.ProxyException
     */
    public static StreamProxyResult doSimpleGet(final URI uri) throws ProxyException {
        return doSimpleRequest(uri, false);
    }

    /**
     * It executes a very simple post using the HttpClient. It is effectively a utility that should only be used for
     * very simple cases.
     *
     * @param uri the endpoint uri, not null
     * @return returns the StreamProxyResult
     * @throws com.dorrifen.banking.services.proxy.ProxyException
     */
    public static StreamProxyResult doSimplePost(final URI uri) throws ProxyException {
        return doSimpleRequest(uri, true);
    }

    /**
     * This method is used to centralize the use of the HttpClient -- all simple requests should be routed via
     * this method.
     *
     * @param uri  The uri for the request
     * @param post set to true if posting a request as opposed to a simple get
     * @return returns the StreamProxyResult
     */
    private static StreamProxyResult doSimpleRequest(final URI uri, final boolean post) throws ProxyException {

        // Connect to the endpoint using the http client.
        final HttpClient httpClient = HttpClientFactory.newInstance().newHttpClient();

        // Here we actually connect.
        HttpResponse httpResponse;
        // Any exception from building the request or connecting, checked or not, is logged and
        // wrapped in ProxyException with the original as its cause.
        try {
            final HttpRequest.Builder httpRequestBuilder = new HttpRequest.Builder(uri);
            if (post) {
                // Only a post needs this call; a get uses the builder as constructed.
                httpRequestBuilder.post();
            }
            httpResponse = httpClient.connect(httpRequestBuilder.build());


        } catch (Exception ex) {
            Log.error(TAG, "HttpClient.connect error", ex);
            throw new ProxyException(ex);
        }

        // Verify the http status in the response was as expected.
        final HttpStatus httpStatus = httpResponse.getStatus();
        // Only HttpStatus.OK is accepted; every other status throws.
        if (httpStatus != HttpStatus.OK) {

            // Redirects are not followed. The location header goes into the message so the target
            // can be seen.
            if (httpStatus == HttpStatus.MOVED_TEMPORARILY) {
                final String newUrl = httpResponse.getHeader("location");
                closeQuietly(httpResponse);
                throw new ProxyException("Unexpected redirect to: " + newUrl);

            } else {
                closeQuietly(httpResponse);
                throw new ProxyException("Invalid http-status in response: " + httpStatus);
            }
        }

        // An empty content type is treated as a failed response.
        if ("".equals(httpResponse.getContentType())) {
            // Only an exact empty string fails; a null content type passes this check.
            final String contentType = httpResponse.getContentType();
            closeQuietly(httpResponse);
            throw new ProxyException("Invalid content-type in response: " + contentType);
        }

        // The caller is responsible for closing the returned result.
        return new HttpResponseProxyResult(httpResponse);
    }

    public static void closeQuietly(final HttpResponse httpResponse) {
        try {
            httpResponse.close();
        } catch (Exception ignored) {
            // Nothing more can be done; the original error is reported instead.
        }
    }
}
