package com.dorrifen.banking.commons.files;

import java.util.EventListener;

/**
 * Told the outcome of an asynchronous file operation such as
 * {@link FilesProvider#storeFile(java.net.URI, String, FileListener)}. Called on the worker thread.
 */
public interface FileListener extends EventListener {

    /**
     * @param event holds the resulting file
     */
    void operationSuccessful(FileEvent event);

    /**
     * @param event holds the exception that ended the operation
     */
    void operationFailed(FileEvent event);

}
