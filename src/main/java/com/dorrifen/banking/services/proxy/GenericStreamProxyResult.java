package com.dorrifen.banking.services.proxy;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides a stream proxy result for generic input streams.
 */
public class GenericStreamProxyResult extends StreamProxyResult<InputStream> {

	/**
	 * Constructor.
	 * @param content
	 */
	public GenericStreamProxyResult(InputStream content) {
		super(content);
	}

	@Override
	public InputStream getContentStream() throws IOException {
		// Returns the same stream each time, so content read once cannot be read again.
		return getContent();
	}

	@Override
	public void close() throws IOException {
		InputStream inputStream = getContent();
		if(inputStream != null) {
			// With a null stream, close does nothing.
			inputStream.close();
		}
	}
}
