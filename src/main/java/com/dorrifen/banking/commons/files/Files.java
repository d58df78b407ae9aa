package com.dorrifen.banking.commons.files;

import com.dorrifen.banking.commons.CommonsRegistry;

import java.io.File;

/**
 * <b>Files Facade Class</b>: hands on to the {@link FilesProvider} registered in the
 * {@link CommonsRegistry}.
 */
public final class Files {

    /** Hide utility class constructor. */
    private Files() {
        // constructor should not be visible
    }

    /**
     * Looked up on every call, so a provider registered after start-up replaces the default.
     */
    private static FilesProvider getFilesProvider() {
        return CommonsRegistry.INSTANCE.lookup(FilesProvider.class);
    }

    public static boolean canWrite() {
        return getFilesProvider().canWrite();
    }

    public static boolean copyFile(final File source, final File destination) {
        return getFilesProvider().copyFile(source, destination);
    }
}
