package com.dorrifen.banking.android.commons.files;

import android.app.Application;
import android.os.Environment;

import com.dorrifen.banking.commons.files.FileEvent;
import com.dorrifen.banking.commons.files.FileListener;
import com.dorrifen.banking.commons.files.Files;
import com.dorrifen.banking.commons.files.FilesProvider;
import com.dorrifen.banking.commons.http.HttpClient;
import com.dorrifen.banking.commons.http.HttpClientException;
import com.dorrifen.banking.commons.http.HttpClientFactory;
import com.dorrifen.banking.commons.http.HttpRequest;
import com.dorrifen.banking.commons.http.HttpResponse;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.services.ServiceLocator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * {@link FilesProvider} implementation for Android platform based for external storage (<code>SD card</code>).
 *
 */
public class AndroidExternalFilesProvider implements FilesProvider {

    private static final String TAG = AndroidExternalFilesProvider.class.getSimpleName();

    /** Application context **/
    private Application context;

    /**
     * Constructor
     */
    public AndroidExternalFilesProvider(Application context) {
        this.context = context;
    }

    /**
     * @return current state of external storage.
     */
    private String getExternalStorageState() {

        String externalStorageState = null;
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (RuntimeException ex) {
            Log.error(TAG, ex);
        }
        return externalStorageState;
    }

    /**
     * @return the root of the application's external files directory, or <code>null</code> if the media is not
     *         mounted or the directory is unavailable.
     */
    private File getExternalFilesDir() {

        if (mediaMounted()) {
            try {
                // A null type gives the root of the application's own external files directory.
                return context.getExternalFilesDir(null);
            } catch (RuntimeException ex) {
                Log.error(TAG, ex);
            }
        }
        return null;
    }

    /**
     * @return the directory on the filesystem where files will be stored.
     */
    @Override
    public File getDownloadDirectory() {

        File externalFilesDir = getExternalFilesDir();

        if (externalFilesDir != null) {
            // The resulting layout is <external files dir>/download/<application name>. The method
            // returns null when the media is unmounted, so callers check for null.
            return new File(externalFilesDir + File.separator + "download" + File.separator +
                    com.dorrifen.banking.commons.environment.Environment.getApplicationName());
        }

        return null;
    }

    /**
     * @return true if the media volume is mounted and the download directory is writable, false otherwise
     */
    @Override
    public boolean canWrite() {

        if (mediaMounted()) {

            File downloadDirectory = getDownloadDirectory();

            if (downloadDirectory != null) {
                boolean writable = downloadDirectory.exists() && downloadDirectory.canWrite();
                if (!writable) {
                    // This may create the directory as a side effect, so canWrite is not a pure
                    // query. mkdirs returns false when the directory already exists, so an
                    // existing but read-only directory stays unwritable here.
                    if (createDownloadDirectory()) {
                        writable = downloadDirectory.exists() && downloadDirectory.canWrite();
                    }
                }
                return writable;
            }
        }

        return false;
    }

    /**
     * @return true if the external files media workspace is mounted, false otherwise
     */
    private boolean mediaMounted() {

        String externalStorageState = getExternalStorageState();

        // Comparing from the constant side treats a null state, meaning the lookup failed, as not
        // mounted.
        return Environment.MEDIA_MOUNTED.equals(externalStorageState);
    }

    /**
     * @return true if the download directory exists.
     */
    private boolean downloadDirectoryExists() {

        File downloadDirectory = getDownloadDirectory();
        return downloadDirectory != null ? downloadDirectory.exists() : false;
    }

    /**
     * Creates the download file directory.
     */
    @Override
    public boolean createDownloadDirectory() {
        boolean downloadDirCreated = false;

        File externalFilesDir = getExternalFilesDir();

        if (externalFilesDir != null) {
            File downloadDirectory = getDownloadDirectory();
            // Creation is attempted only when the parent external directory accepts writes.
            if (downloadDirectory != null && externalFilesDir.canWrite()) {
                downloadDirCreated = downloadDirectory.mkdirs();
            }
        }

        return downloadDirCreated;
    }

    /**
     * Clears the download directory.
     */
    @Override
    public boolean clearDownloadDirectory() {
        boolean success = false;

        if (canWrite()) {

            success = true;

            File[] files = getDownloadDirectory().listFiles();
            // listFiles returns null on an I/O error, and success then stays true. An empty
            // directory also yields true.
            if (files != null) {
                for (File file : files) {
                    // Using &= keeps deleting the remaining entries after one failure. Only direct
                    // children are removed, and a non-empty subdirectory cannot be deleted, which
                    // makes the result false.
                    success &= file.delete();
                }
            }
        }

        return success;
    }

    /**
     * Creates, or clears, the download directory.
     */
    @Override
    public boolean createOrClearDownloadDirectory() {
        // An existing directory is emptied rather than recreated, because createDownloadDirectory
        // relies on mkdirs, which returns false for a directory that already exists.
        return downloadDirectoryExists() ? clearDownloadDirectory() : createDownloadDirectory();
    }

    /**
     * Copies the source file to destination file.
     *
     * <p>Note: This is a blocking method, do not call from UI thread.</p>
     *
     * @param source source file
     * @param destination destination file
     */
    @Override
    public boolean copyFile(File source, File destination) {

        boolean result = false;

        if (source != null && destination != null) {

            InputStream reader = null;
            OutputStream writer = null;

            try {
                reader = new BufferedInputStream(new FileInputStream(source));
                // FileOutputStream truncates an existing destination. Returns false without touching
                // files when either argument is null.
                writer = new BufferedOutputStream(new FileOutputStream(destination));
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = reader.read(buffer, 0, buffer.length)) != -1) {
                    writer.write(buffer, 0, len);
                }
                writer.flush();
                result = true;
            } catch (IOException ex) {
                Log.warn(TAG, "Failed to copy file source=" + source + ", destination=" + destination);
            } finally {

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        Log.warn(TAG, "Failed to close stream resource");
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ex) {
                        Log.warn(TAG, "Failed to close stream resource");
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean copyStream(InputStream in, OutputStream out) {
        boolean result = false;

        if (in != null && out != null) {
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                bis = new BufferedInputStream(in);
                bos = new BufferedOutputStream(out);

                int b = 0;
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                while ((b = bis.read(buffer, 0, bufferSize)) != -1) {
                    bos.write(buffer, 0, b);
                    // Each chunk is flushed, so data reaches out as it is copied and not only when
                    // the stream is closed.
                    bos.flush();
                }
                result = true;
            } catch (IOException ex) {
                Log.warn(TAG, "Failed to copy streams");
            } finally {
                // Closing the buffered wrappers also closes the caller's in and out, so neither
                // stream can be reused after this call.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException ex) {
                        Log.warn(TAG, "Failed to close stream resource");
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ex) {
                        Log.warn(TAG, "Failed to close stream resource");
                    }
                }
            }
        }

        return result;
    }

    /**
     * @param uri
     * @param filename
     * @return an object encapsulating the future output from an asynchronous download of the uri.
     */
    @Override
    public Future<File> storeFile(URI uri, String filename, FileListener listener) {

        ExecutorService parallelExecutor = ServiceLocator.INSTANCE.getParallelExecutorService();
        // Runs on the shared parallel executor. Download failures are caught inside the task, so
        // the Future completes with null and the listener learns the outcome, rather than get
        // throwing.
        return parallelExecutor.submit(new DownloadFileCallable(uri, filename, listener));
    }

    /**
     * Callable class that downloads a file from the specified uri.
     */
    private class DownloadFileCallable implements Callable<File> {

        /** URI from which to download file. **/
        private URI uri;

        /** Filename for handle file operation. **/
        private String fileName;

        /** FileListener to notify. **/
        private FileListener listener;

        public DownloadFileCallable(URI uri, String fileName, FileListener listener) {
            this.uri = uri;
            this.fileName = fileName;
            this.listener = listener;
        }

        @Override
        public File call() throws Exception {
            return downloadFile(uri, fileName, listener);
        }

        /**
         * Downloads data from URI and stores the raw data into filename specified file on external storage.
         *
         * <p>
         * Note: This is a blocking method, do not call from UI thread.
         * </p>
         *
         * @param uri
         * @param filename
         * @return the raw data stored as file in external storage.
         */
        private File downloadFile(URI uri, String filename, FileListener listener) {

            File result = null;

            // Writability is checked before any connection is opened, so unavailable storage never
            // costs a network request.
            if (!Files.canWrite()) {
                Log.warn(TAG, "WARNING: Cannot download url " + "'" + uri + "'. External storage unavailable!");

                // external storage unavailable, notify error
                listener.operationFailed(new FileEvent(AndroidExternalFilesProvider.this,
                        new IllegalStateException("External storage unavailable")));
            } else {
                HttpClient httpClient = HttpClientFactory.newInstance().newHttpClient();
                HttpRequest httpRequest = new HttpRequest.Builder(uri).build();
                HttpResponse httpResponse = null;

                try {
                    httpResponse = httpClient.connect(httpRequest);
                    result = storeFile(filename, httpResponse.getContentStream());

                    // file was successfully downloaded, raise event
                    listener.operationSuccessful(new FileEvent(AndroidExternalFilesProvider.this, result));
                } catch (HttpClientException ex) {
                    Log.error(TAG, ex);
                    listener.operationFailed(new FileEvent(AndroidExternalFilesProvider.this, ex));
                } catch (IOException ex) {
                    Log.error(TAG, ex);
                    listener.operationFailed(new FileEvent(AndroidExternalFilesProvider.this, ex));
                } finally {
                    // The response is closed on every path, including after a failed store. A
                    // close failure is only logged, so it does not change the result.
                    if (httpResponse != null) {
                        try {
                            httpResponse.close();
                        } catch (HttpClientException ex) {
                            Log.error(TAG, ex);
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Reads and stores the data from InputStream into specified file on external storage.
         *
         * @param filename
         * @param content
         * @return File
         */
        private File storeFile(String filename, InputStream content) throws IOException {

            InputStream in = null;
            OutputStream out = null;
            File result = null;

            try {
                result = new File(getDownloadDirectory(), filename);
                in = new BufferedInputStream(content);
                out = new BufferedOutputStream(new FileOutputStream(result));
                byte[] buffer = new byte[1024];
                int len = 0;
                // read returns 0 only for a zero-length request, so with a non-empty buffer this
                // loop ends at end of stream (-1).
                while (0 < (len = in.read(buffer, 0, buffer.length))) {
                    out.write(buffer, 0, len);
                    out.flush();
                }
            } catch (IOException ex) {
                Log.error(TAG, ex);
                // The exception is rethrown so downloadFile reports the failure to the listener
                // instead of a success.
                throw ex;
            } finally {
                // The file stream is closed first so the written data is flushed to disk even if
                // closing the source fails.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        Log.warn(TAG, "Failed to close stream resource");
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        Log.warn(TAG, "Failed to close stream resource");
                    }
                }
            }

            return result;
        }

    }

    /**
     * Removes the specified file from the download directory.
     *
     * @param filename
     * @return true if the file is truly removed, false otherwise.
     */
    @Override
    public boolean removeFile(String filename) {

        boolean success = false;

        if (canWrite()) {
            File workingDir = getDownloadDirectory();
            File[] files = workingDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Matching is exact and case-sensitive, and covers only direct children. A
                    // null filename matches nothing and gives false.
                    if (f.getName().equals(filename)) {
                        success = f.delete();
                    }
                }
            }
        }

        return success;
    }

}
