/*
 * A server started once for the class serves the document URL, and each test stores a download
 * through a fresh AndroidExternalFilesProvider registered as the files provider. storeFile returns
 * a future whose value is the stored file, or null on failure, while the Listener records the
 * success or failure event. External storage is marked mounted before each test; the failure test
 * removes it to force the second error.
 */
package com.dorrifen.banking.android.commons.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.files.FileEvent;
import com.dorrifen.banking.commons.files.FileListener;
import com.dorrifen.banking.commons.files.FilesProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * A file downloaded from the bank's web server lands in the app's external download folder and
 * its listener hears of it; a failed download is reported too.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidExternalFilesProviderTest {

    /**
     * Its host and path are served by the server; the expected body is looked up by the same host
     * and path through dataText.
     */
    private static final String DOCUMENT = "http://www.bank.example/documents/fees-and-charges.txt";

    /**
     * Static because the BeforeClass and AfterClass methods that start and stop it must be static.
     */
    private static StandInServer server;

    private AndroidExternalFilesProvider files;
    /**
     * A new Listener per test instance, so events from one test do not carry into the next.
     */
    private final Listener listener = new Listener();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is mounted before the provider is built, so each test starts with it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        files = new AndroidExternalFilesProvider(app);
        // as ModuleLoader will register it
        CommonsRegistry.INSTANCE.register(FilesProvider.class, files);
    }

    @Test
    public void downloadIsStoredAndReported() throws Exception {
        // get waits at most 10 seconds; a download that does not finish fails the test with a
        // TimeoutException instead of hanging.
        File stored = files.storeFile(URI.create(DOCUMENT), "fees.txt", listener).get(10, TimeUnit.SECONDS);

        // The file takes the name given as the second argument, not the name in the URL, inside
        // the download directory.
        assertEquals(new File(files.getDownloadDirectory(), "fees.txt"), stored);
        assertEquals(stored, listener.succeeded.getFile());
        assertEquals(StandInServer.dataText("www.bank.example/documents/fees-and-charges.txt"),
                new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
        // The download directory lies under the app's external files directory.
        assertTrue(stored.getAbsolutePath().startsWith(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath()));

        // removeFile takes the stored name and returns true once the file is deleted.
        assertTrue(files.removeFile("fees.txt"));
        assertFalse(stored.exists());
    }

    @Test
    public void failuresAreReported() throws Exception {
        // A missing document gives a null result rather than an exception from get.
        assertNull(files.storeFile(URI.create("http://www.bank.example/documents/missing.pdf"), "missing.pdf", listener)
                .get(10, TimeUnit.SECONDS));
        // the server's 404 surfaces when the body is read
        assertTrue(listener.failed.getException().getCause() instanceof java.io.FileNotFoundException);
        // No success event is recorded for the failed download.
        assertNull(listener.succeeded);

        // With storage removed the download fails with its own message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(files.storeFile(URI.create(DOCUMENT), "fees.txt", listener).get(10, TimeUnit.SECONDS));
        assertEquals("External storage unavailable", listener.failed.getException().getMessage());
    }

    private static class Listener implements FileListener {
        /**
         * volatile so values set by callbacks off the test thread are seen after get returns.
         */
        volatile FileEvent succeeded;
        volatile FileEvent failed;

        @Override
        public void operationSuccessful(FileEvent event) {
            succeeded = event;
        }

        @Override
        public void operationFailed(FileEvent event) {
            failed = event;
        }
    }
}
