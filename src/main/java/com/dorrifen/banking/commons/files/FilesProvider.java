package com.dorrifen.banking.commons.files;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.concurrent.Future;

/**
 * Platform storage for downloaded files, behind the {@link Files} facade.
 */
public interface FilesProvider {

    /**
     * @return the directory downloaded files are stored in, or null if storage is unavailable
     */
    File getDownloadDirectory();

    /**
     * @return true if files can be written to the download directory (it may be created)
     */
    boolean canWrite();

    boolean createDownloadDirectory();

    /**
     * Deletes the files in the download directory.
     */
    boolean clearDownloadDirectory();

    boolean createOrClearDownloadDirectory();

    /**
     * Copies <code>source</code> over <code>destination</code>. Blocking.
     *
     * @return true if the whole file was copied
     */
    boolean copyFile(File source, File destination);

    /**
     * Copies <code>in</code> to <code>out</code> and closes both. Blocking.
     *
     * @return true if the whole stream was copied
     */
    boolean copyStream(InputStream in, OutputStream out);

    /**
     * Downloads <code>uri</code> into <code>filename</code> of the download directory in the
     * background; the listener is told the outcome.
     *
     * @return the future stored file, null if the download failed
     */
    Future<File> storeFile(URI uri, String filename, FileListener listener);

    /**
     * Deletes <code>filename</code> from the download directory.
     *
     * @return true if the file was removed
     */
    boolean removeFile(String filename);

}
