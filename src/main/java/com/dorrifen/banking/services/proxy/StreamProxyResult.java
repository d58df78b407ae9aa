package com.dorrifen.banking.services.proxy;

import com.dorrifen.banking.commons.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Provides an input stream as a proxy result.
 */
public abstract class StreamProxyResult<T> extends ProxyResult<T> {
	private final static String TAG = StreamProxyResult.class.getSimpleName();

	/**
	 * Constructor.
	 * @param content
	 */
	public StreamProxyResult(T content) {
		super(content);
	}

	/**
	 * Gets the contents of the URL specified in the request.
	 * @return
	 * @throws IOException
	 */
	public abstract InputStream getContentStream() throws IOException;

	/**
	 * Gets a reader to read from the contents of the URL specified in the request.
	 * @return
	 * @throws IOException
	 */
	public Reader getContentReader() throws IOException {
		// Uses the platform default charset, since no charset is passed.
		return new InputStreamReader(getContentStream());
	}

	/**
	 * Closes the input stream for the result.
	 * @throws IOException
	 */
	public abstract void close() throws IOException;

	/**
	 * Gets the contents of the URL as a string.
	 * @return the content, or null if it could not be read
	 */
	public String getContentString() {
		// Return the string that was read.
		StringBuilder builder = new StringBuilder();

		// Buffer chunks of the response.
		int readSize = 1024;
		// Each read fills at most 1024 chars, so 2500 chars may arrive as 1024, 1024 and 452.
		char[] chunk = new char[readSize]; 
		int read;

		Reader reader = null;
		try {
			// Open the stream.
			reader = getContentReader();
			
			// Read the response into a string buffer.
			while((read = reader.read(chunk, 0, readSize)) != -1) {
				builder.append(chunk, 0, read);
			}
		} catch(IOException ex) {
			// A read failure is logged, and the caller gets null rather than partial content.
			Log.error(TAG, ex);
			return null;
		} finally {
			if(reader != null) {
				try {
					// Closing the reader also closes the underlying stream.
					reader.close();
				} catch(IOException ex) {
					Log.warn(TAG, "Failed to close stream resource.", ex);
				}
			}
		}

		return builder.toString();
	}
}
