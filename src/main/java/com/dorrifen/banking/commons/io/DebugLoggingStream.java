/*
 * Wraps an input stream so each byte given to the caller is also copied into an in-memory buffer.
 * Reaching the end of the stream or closing it writes that buffer to the debug log and drops it.
 * After that, reads pass through without being copied.
 */
package com.dorrifen.banking.commons.io;

import com.dorrifen.banking.commons.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Passes the stream through unchanged and logs what was read, as UTF-8 text at debug level, once
 * the end is reached or the stream is closed.
 */
public class DebugLoggingStream extends FilterInputStream {

    private static final String TAG = DebugLoggingStream.class.getSimpleName();

    private static final Charset LOG_CHARSET = Charset.forName("UTF-8");

    /**
     * Set to null once logged; the null checks then stop later reads from copying and stop a
     * second log entry.
     */
    private ByteArrayOutputStream copy = new ByteArrayOutputStream();

    public DebugLoggingStream(final InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        final int b = super.read();
        if (b == -1) {
            logContent();
        } else if (copy != null) {
            copy.write(b);
        }
        return b;
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException {
        // Only the bytes actually read are copied, from offset on; e.g. a request for 8192 bytes
        // that returns 100 copies just those 100.
        final int count = super.read(buffer, offset, length);
        if (count == -1) {
            logContent();
        } else if (copy != null) {
            copy.write(buffer, offset, count);
        }
        return count;
    }

    @Override
    public void close() throws IOException {
        // Logging comes before closing the wrapped stream, so content is logged even when the
        // stream was only partly read.
        logContent();
        super.close();
    }

    /**
     * Logs at most once.
     */
    private void logContent() {
        if (copy != null) {
            Log.debug(TAG, new String(copy.toByteArray(), LOG_CHARSET));
            copy = null;
        }
    }

}
