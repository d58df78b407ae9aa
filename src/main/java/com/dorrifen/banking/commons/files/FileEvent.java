package com.dorrifen.banking.commons.files;

import java.io.File;
import java.util.EventObject;

/**
 * Outcome of a file operation: the resulting file on success, the exception on failure.
 */
public class FileEvent extends EventObject {

    private final File file;
    private final Exception exception;

    /**
     * @param source the provider that ran the operation
     * @param file the resulting file
     */
    public FileEvent(Object source, File file) {
        super(source);
        this.file = file;
        this.exception = null;
    }

    /**
     * @param source the provider that ran the operation
     * @param exception what ended the operation
     */
    public FileEvent(Object source, Exception exception) {
        super(source);
        this.file = null;
        this.exception = exception;
    }

    /**
     * @return the resulting file, null for a failure
     */
    public File getFile() {
        return file;
    }

    /**
     * @return the exception of a failure, null for a success
     */
    public Exception getException() {
        return exception;
    }
}
