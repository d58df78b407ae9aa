/*
 * Does no network I/O: every connect overload returns null and disconnect does nothing.
 * readFileContent loads a whole UTF-8 text file into a string.
 */
package com.dorrifen.banking.commons.http;

import com.dorrifen.banking.commons.logging.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class StubHttpClient implements HttpClient {
    
    private static final String TAG = StubHttpClient.class.getSimpleName();
    private static final int CHARS_SIZE = 1024;

    /**
     * Reads in chunks of CHARS_SIZE chars until read returns -1. On an I/O error it logs and
     * returns what was read so far, which is empty if the file could not be opened.
     */
    protected String readFileContent(String fileName) {
        Reader reader = null;
        StringBuilder contents = new StringBuilder();

        try {
            reader = new InputStreamReader(new FileInputStream(fileName), Charset.forName("UTF-8"));
            char[] resource = new char[CHARS_SIZE];
            int read = 0;

            while ((read = reader.read(resource, 0, CHARS_SIZE)) > 0) {
                contents.append(resource, 0, read);
            }
        }
        catch(IOException ex) {
            Log.error(TAG, ex);
        }
        finally {
            // The reader is null when opening the file failed, so only a reader that was actually
            // opened is closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    Log.warn(TAG, "Failed to close reader.", ex);
                }
            }
        }
        return contents.toString();
    }

    @Override
    public HttpResponse connect(HttpRequest request) { return null; }

    @Override
    public HttpResponse connect(HttpRequest request, HttpProxy proxy) { return null; }

    @Override
    public HttpResponse connect(HttpRequest request, boolean keepAlive) { return null; }

    @Override
    public HttpResponse connect(HttpRequest request, HttpProxy proxy, boolean keepAlive) {
        return null;
    }

    @Override
    public void disconnect() {
    }

}
