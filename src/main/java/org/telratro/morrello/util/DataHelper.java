package org.telratro.morrello.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.telratro.ng.recipe.environment.Environment;

/**
 * Reads content from streams and keeps content in the app's internal storage.
 */
public final class DataHelper {

    private static final String CHARSET = "UTF-8";

    private DataHelper() {
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String getStringFromInputStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }

    /**
     * Writes the content as UTF-8 to the file of that name in internal storage, replacing it.
     * A failure is logged.
     */
    public static void writeToFileinInternalStorage(Context context, String fileName, String content) {
        OutputStream out = null;
        try {
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(content.getBytes(CHARSET));
        } catch (IOException e) {
            Environment.logError(Environment.APPLICATION_LOG_TAG, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Environment.logError(Environment.APPLICATION_LOG_TAG, e);
                }
            }
        }
    }
}
