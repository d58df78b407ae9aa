/*
 * Covers two ways files are kept on the device, against a StandInServer shared by the class.
 * ResourceCache is driven through the load helper, and its fetches are counted in the server's hit
 * log. FileUpdateManager reports through listener calls that Updates records as strings in order.
 * Each test builds a Framework.Screen after setting a fresh Environment and uses its cache and
 * files directories. Results arrive asynchronously, so each step waits with Framework.idleUntil.
 * Bytes are compared with the server's data files; the database is unzipped first.
 */
package org.telratro.ng.recipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.manager.FileUpdateManager;
import org.telratro.ng.recipe.util.ResourceCache;

import standin.StandInServer;

/**
 * Files kept on the device and refreshed from the servers: a partner logo of the bank's web server in the resource
 * cache (as ImageLoader keeps it), and the suburbs database from the download server through FileUpdateManager.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUpdateAndResourceCacheTest {

    private static StandInServer server;

    private ActivityBase screen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        Framework.environment(Framework.TEST_MODE, "SIT");
        // The screen supplies the cache and files directories that both tests write into.
        screen = Robolectric.buildActivity(Framework.Screen.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Framework.clearEnvironment();
    }

    @Test
    public void aCachedResourceIsStoredReloadedAndRefreshed() throws Exception {
        // The nanoTime query gives a URL that nothing has cached yet, so the first load has to
        // reach the server.
        String logo = Framework.url("www.bank.example", "/images/2953620/logo_global_partner.png") + "?t=" + System.nanoTime();
        byte[] served = Files.readAllBytes(StandInServer.data("www.bank.example/images/2953620/logo_global_partner.png").toPath());
        ResourceCache cache = ResourceCache.getInstance(screen.getCacheDir().getAbsolutePath());

        // Snapshot of the host's requests; each fetch from the server must add exactly one.
        int hits = server.hits("www.bank.example").size();
        // With -1 as validUntil the stored copy stays usable: the second load is answered without
        // a new server hit.
        assertArrayEquals(served, load(cache, logo, -1));
        assertTrue(new File(cache.getCachePathFor(logo)).isFile());
        assertEquals(hits + 1, server.hits("www.bank.example").size());
        // again: from the device, not the server
        assertArrayEquals(served, load(cache, logo, -1));
        assertEquals(hits + 1, server.hits("www.bank.example").size());

        // a copy past its time: dropped and fetched again from the server
        String pin = Framework.url("www.bank.example", "/images/2953620/map_pin_partner.png") + "?t=" + System.nanoTime();
        byte[] pinServed = Files.readAllBytes(StandInServer.data("www.bank.example/images/2953620/map_pin_partner.png").toPath());
        // One millisecond in the past, so the pin is already expired when stored and each load
        // fetches it again. The logo's one hit plus the pin's two gives hits + 3.
        long expired = System.currentTimeMillis() - 1;
        assertArrayEquals(pinServed, load(cache, pin, expired));
        assertArrayEquals(pinServed, load(cache, pin, expired));
        assertEquals(hits + 3, server.hits("www.bank.example").size());
    }

    @Test
    public void aNewerFileOnTheServerReplacesTheLocalOne() throws Exception {
        String url = Framework.url("download.bank.example", "/locator/android/app/1/databases/suburbs_zip.db");
        File local = new File(screen.getFilesDir(), "suburbs.db");
        // Three bytes that the server's database cannot equal, so a replaced file is easy to tell
        // from the old one.
        Files.write(local.toPath(), new byte[] {1, 2, 3});

        // the local copy is as new as the server's: nothing to do
        Updates current = new Updates();
        // The third argument decides the answer here: Long.MAX_VALUE gives no update and 0 gives
        // one.
        new FileUpdateManager(url, local.getPath(), Long.MAX_VALUE).checkFileVersion(current);
        Framework.idleUntil(() -> !current.events.isEmpty());
        // Exactly one callback, with no update, so no download follows.
        assertEquals("[exists false]", current.events.toString());

        Updates older = new Updates();
        new FileUpdateManager(url, local.getPath(), 0).checkFileVersion(older);
        Framework.idleUntil(() -> !older.events.isEmpty());
        assertEquals("[exists true]", older.events.toString());
        // updateFile runs on the manager captured in fileUpdateExists. The wait is for three
        // events: exists, before and completed.
        older.manager.updateFile();
        Framework.idleUntil(() -> older.events.size() == 3);
        assertEquals("[exists true, before " + local + ", completed " + local + "]", older.events.toString());
        // The server's copy is a zip; the local file must equal its first entry unzipped.
        assertArrayEquals(unzipped(StandInServer.data("locator-db/download/suburbs_zip.db")), Files.readAllBytes(local.toPath()));
        assertNull(older.failed);
    }

    /** Loads through the cache and reads the stream it hands over. */
    private static byte[] load(ResourceCache cache, String url, long validUntil) throws Exception {
        // The callback may run later on the looper; load waits until it has added one entry. A
        // null stream adds null, so load then returns null.
        List<byte[]> got = new ArrayList<>();
        cache.loadResource(url, validUntil, stream -> got.add(read(stream)));
        Framework.idleUntil(() -> !got.isEmpty());
        return got.get(0);
    }

    /**
     * Returns null for a null stream. Otherwise it closes the stream through try-with-resources
     * and turns an IOException into a test failure.
     */
    private static byte[] read(DataInputStream stream) {
        if (stream == null) {
            return null;
        }
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Ends when read returns -1 at end of stream. It would also stop on 0, which read only
            // returns for an empty buffer, and this buffer holds 4096 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] unzipped(File zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            // Moves to the first entry only; read then returns that entry's bytes.
            in.getNextEntry();
            return read(new DataInputStream(in));
        }
    }

    /**
     * Keeps each callback as a string in order, so a whole sequence is checked with one toString
     * comparison. manager is kept for updateFile. failed stays null unless fileUpdateFailed runs.
     * Progress is ignored.
     */
    private static final class Updates implements FileUpdateManager.FileUpdateListener {
        final List<String> events = new ArrayList<>();
        FileUpdateManager manager;
        String failed;

        public void fileUpdateExists(boolean hasUpdate, FileUpdateManager updateManager) {
            manager = updateManager;
            events.add("exists " + hasUpdate);
        }

        public void beforeFileUpdateStarted(String filePath) {
            events.add("before " + filePath);
        }

        public void fileUpdateFailed(String filePath) {
            failed = filePath;
            events.add("failed " + filePath);
        }

        public void afterFileUpdateCompleted(String filePath) {
            events.add("completed " + filePath);
        }

        public void fileDownloadProgress(String message, double read, double total) {
        }
    }
}
