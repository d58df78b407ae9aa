/*
 * Wraps an HttpResponse as a stream proxy result, so reading, closing and the request time all
 * come from that response; each HttpClientException is unwrapped and its cause is rethrown as an
 * IOException.
 */
package com.dorrifen.banking.services.proxy;

import com.dorrifen.banking.commons.http.HttpClientException;
import com.dorrifen.banking.commons.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Provides a {@link StreamProxyResult} for {@link HttpResponse} objects.
 */
public class HttpResponseProxyResult extends StreamProxyResult<HttpResponse> {

	/**
	 * Constructor.
	 * @param content
	 */
	public HttpResponseProxyResult(HttpResponse content) {
		super(content);
	}

	@Override
	public InputStream getContentStream() throws IOException {
		HttpResponse httpResponse = getContent();
		try {
			return httpResponse.getContentStream();
		} catch(HttpClientException ex) {
			throw (IOException) ex.getCause();
		}
		
	}

	@Override
	public void close() throws IOException {
		HttpResponse httpResponse = getContent();
		try {
			httpResponse.close();
		} catch(HttpClientException ex) {
			throw (IOException) ex.getCause();
		}
	}

	@Override
	public Calendar getRequestDateTime() {
		// Overrides the inherited field, so calling setRequestDateTime on this result does not
		// change what this getter returns.
		return getContent().getRequestDateTime();
	}
}
