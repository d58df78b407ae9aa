/*
 * Keeps a download directory at a fixed place under the temporary directory, creates, clears and
 * checks it, copies files and streams, and downloads addresses into it. canWrite is the gate for
 * most operations, and it creates the directory when it is missing. storeFile hands download to
 * the parallel executor. That task fetches with HttpClient, writes through copyStream, and reports
 * to the listener before the returned Future completes. copyStream closes both streams it is
 * given, so passing them to it hands over their ownership.
 */
package com.dorrifen.banking.commons.files;

import com.dorrifen.banking.commons.environment.Environment;
import com.dorrifen.banking.commons.http.HttpClient;
import com.dorrifen.banking.commons.http.HttpClientException;
import com.dorrifen.banking.commons.http.HttpClientFactory;
import com.dorrifen.banking.commons.http.HttpRequest;
import com.dorrifen.banking.commons.http.HttpResponse;
import com.dorrifen.banking.commons.http.HttpStatus;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.services.ServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Platform-neutral {@link FilesProvider}: files live in
 * <code>&lt;java.io.tmpdir&gt;/download/&lt;application name&gt;</code> (on Android the
 * application's cache directory).
 */
public class DefaultFilesProvider implements FilesProvider {

    private static final String TAG = DefaultFilesProvider.class.getSimpleName();

    private static final int BUFFER_SIZE = 8192;

    @Override
    public File getDownloadDirectory() {
        // Without the temporary directory property there is no directory. canWrite,
        // createDownloadDirectory and createOrClearDownloadDirectory check for this null
        // themselves.
        String tmpDir = System.getProperty("java.io.tmpdir");
        if (tmpDir == null) {
            return null;
        }
        return new File(tmpDir + File.separator + "download" + File.separator + Environment.getApplicationName());
    }

    /**
     * Creates the download directory when it is missing.
     */
    @Override
    public boolean canWrite() {
        File downloadDirectory = getDownloadDirectory();
        if (downloadDirectory == null) {
            return false;
        }
        if (!downloadDirectory.isDirectory()) {
            // The result of the creation is ignored; the check below judges the directory as it
            // now stands, so a creation done meanwhile by another caller still counts.
            createDownloadDirectory();
        }
        return downloadDirectory.isDirectory() && downloadDirectory.canWrite();
    }

    @Override
    public boolean createDownloadDirectory() {
        File downloadDirectory = getDownloadDirectory();
        // mkdirs answers false when the directory already exists, so false here does not mean the
        // directory is unusable.
        return downloadDirectory != null && downloadDirectory.mkdirs();
    }

    @Override
    public boolean clearDownloadDirectory() {
        boolean success = false;
        if (canWrite()) {
            // Success is true for an empty directory. The &= turns it false for good once any
            // delete fails, but the loop still tries the remaining entries. A non-empty
            // subdirectory cannot be deleted this way, so it also makes the result false.
            success = true;
            File[] files = getDownloadDirectory().listFiles();
            if (files != null) {
                for (File file : files) {
                    success &= file.delete();
                }
            }
        }
        return success;
    }

    @Override
    public boolean createOrClearDownloadDirectory() {
        File downloadDirectory = getDownloadDirectory();
        // && binds tighter than ?:, so the test is (not null and exists). A null directory takes
        // the create branch, which then answers false.
        return downloadDirectory != null && downloadDirectory.exists()
                ? clearDownloadDirectory() : createDownloadDirectory();
    }

    @Override
    public boolean copyFile(File source, File destination) {
        boolean result = false;
        if (source != null && destination != null) {
            try {
                InputStream in = new FileInputStream(source);
                OutputStream out;
                try {
                    out = new FileOutputStream(destination);
                } catch (IOException ex) {
                    // copyStream never received the source stream, so it is closed here before the
                    // exception reaches the outer catch, which logs it and returns false.
                    close(in);
                    throw ex;
                }
                result = copyStream(in, out);
            } catch (IOException ex) {
                Log.warn(TAG, "Failed to copy file source=" + source + ", destination=" + destination);
            }
        }
        return result;
    }

    @Override
    public boolean copyStream(InputStream in, OutputStream out) {
        boolean result = false;
        if (in != null && out != null) {
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                // The copy runs in 8192-byte chunks. For example, 20000 bytes take reads of 8192,
                // 8192 and 3616 bytes before read returns -1.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                result = true;
            } catch (IOException ex) {
                Log.warn(TAG, "Failed to copy streams");
            } finally {
                // Both streams are closed on success and on failure alike. A close failure is only
                // logged and does not change the result.
                close(in);
                close(out);
            }
        }
        return result;
    }

    @Override
    public Future<File> storeFile(final URI uri, final String filename, final FileListener listener) {
        // download returns null instead of throwing, so the Future completes normally with null on
        // failure. The cause reaches only the log and the listener.
        return ServiceLocator.INSTANCE.getParallelExecutorService().submit(new Callable<File>() {
            @Override
            public File call() {
                return download(uri, filename, listener);
            }
        });
    }

    /**
     * Stores the body of a 200 answer; any other status, or an error, is a failure and leaves no
     * file behind.
     */
    private File download(URI uri, String filename, FileListener listener) {
        File result = null;
        Exception failure = null;

        if (!canWrite()) {
            failure = new IllegalStateException("Download directory unavailable");
        } else {
            HttpClient httpClient = HttpClientFactory.newInstance().newHttpClient();
            HttpResponse httpResponse = null;
            File file = new File(getDownloadDirectory(), filename);
            try {
                httpResponse = httpClient.connect(new HttpRequest.Builder(uri).build());
                if (httpResponse.getStatus() != HttpStatus.OK) {
                    failure = new IOException("Download of " + uri + " answered " + httpResponse.getStatus());
                } else if (copyStream(httpResponse.getContentStream(), new FileOutputStream(file))) {
                    result = file;
                } else {
                    failure = new IOException("Download of " + uri + " was not stored");
                }
            } catch (HttpClientException | IOException ex) {
                failure = ex;
            } finally {
                if (httpResponse != null) {
                    try {
                        httpResponse.close();
                    } catch (HttpClientException ex) {
                        Log.warn(TAG, "Failed to close response");
                    }
                }
            }
            // When no result was stored, a file of that name is deleted, even one that was there
            // before this download. After a refused status no file was opened, so exists() skips
            // the delete.
            if (result == null && file.exists() && !file.delete()) {
                Log.warn(TAG, "Failed to delete partial file " + file);
            }
        }

        if (result != null) {
            // The listener runs on the executor thread, before the Future returned by storeFile
            // completes.
            if (listener != null) {
                listener.operationSuccessful(new FileEvent(this, result));
            }
        } else {
            Log.error(TAG, "Failed to store " + uri, failure);
            if (listener != null) {
                listener.operationFailed(new FileEvent(this, failure));
            }
        }
        return result;
    }

    @Override
    public boolean removeFile(String filename) {
        boolean success = false;
        if (canWrite()) {
            File[] files = getDownloadDirectory().listFiles();
            if (files != null) {
                for (File file : files) {
                    // Only direct children of the download directory, matched by exact name.
                    if (file.getName().equals(filename)) {
                        // Names are unique within one directory, so at most one entry matches. The
                        // result is false when nothing matches or the directory is not writable.
                        success = file.delete();
                    }
                }
            }
        }
        return success;
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ex) {
            Log.warn(TAG, "Failed to close stream resource");
        }
    }
}
