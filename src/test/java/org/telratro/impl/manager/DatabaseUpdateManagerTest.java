/*
 * Checks how DatabaseUpdateManager replaces the databases it set up from assets with the files the
 * StandInServer serves for download. Before each test the environment and a ConfigChooserActivity
 * are built, the manager sets up from assets, and the stored ATM date is confirmed to equal the
 * release date read from releasedate.txt. Each test then asks for updates and waits for the
 * listener's count, runs the update and waits for its success flag, and finally counts table rows
 * in the installed files. Result runs the main looper while it waits, for up to 20 seconds.
 */
package org.telratro.impl.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telratro.ng.recipe.activity.ConfigChooserActivity;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;

import standin.StandInServer;

/**
 * Updating the shipped locator databases from the download server (the stand-in serves
 * stubs/server/data/locator-db/download, whose files are newer than the app's release date).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseUpdateManagerTest {

    private static StandInServer server;

    private final Listener listener = new Listener();
    private DatabaseUpdateManager manager;
    /**
     * The release date in milliseconds since the epoch, at minute precision.
     */
    private long released;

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
        // as the app's Application does before any screen
        Environment.getInstance((byte) (Environment.PRODUCTION | Environment.XSECURE), "app_properties.PROD.xml");
        Robolectric.buildActivity(ConfigChooserActivity.class).setup();
        manager = new DatabaseUpdateManager();
        manager.setupFromAssets();
        // Written out so the dates stored by setupFromAssets are in place before they are read
        // back below.
        ActivityBase.savePreferences();
        // the shipped databases carry the app's release date
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ActivityBase.getCurrentActivity().getAssets().open("releasedate.txt")))) {
            // Parsed with the default locale and time zone.
            released = new SimpleDateFormat("dd MMM yyyy HH:mm").parse(in.readLine()).getTime();
        }
        // Dates are stored as the decimal string of the millisecond time.
        assertEquals("" + released, ActivityBase.getSecurePreference("DatabaseUpdateManager.ATM_DATE"));
    }

    @Test
    public void olderDatabasesAreReplacedByTheServersNewerOnes() {
        manager.checkDatabasesForUpdates(listener);
        // All three served files are newer than the shipped ones, so three updates are reported.
        assertEquals(3, (int) listener.updates.get());

        manager.updateDatabases();
        assertTrue(listener.finished.get());
        ActivityBase.savePreferences();
        assertEquals(6, rows("atms.db", "Atms"));
        assertEquals(6, rows("branches.db", "Branches"));
        assertEquals(6, rows("suburbs.db", "suburb"));
        // Dividing by 1000 and multiplying back drops the milliseconds (1234567 becomes 1234000),
        // matching the stored date at whole-second precision.
        long served = served("atms_zip.db").lastModified() / 1000 * 1000;
        assertEquals("" + served, ActivityBase.getSecurePreference("DatabaseUpdateManager.ATM_DATE"));
    }

    @Test
    public void aCurrentDatabaseIsKept() {
        // suburbs.db was updated to the server's version before: only the other two are older
        ActivityBase.setSecurePreference("DatabaseUpdateManager.SUBURB_DATE", "" + served("suburbs_zip.db").lastModified());
        ActivityBase.savePreferences();
        manager.checkDatabasesForUpdates(listener);
        assertEquals(2, (int) listener.updates.get());

        manager.updateDatabases();
        assertTrue(listener.finished.get());
        assertEquals(6, rows("atms.db", "Atms"));
        assertEquals(6, rows("branches.db", "Branches"));
        // Suburbs keeps the five rows it had before the update.
        assertEquals(5, rows("suburbs.db", "suburb"));
    }

    @Test
    public void aBrokenDownloadLeavesTheOldDatabaseInUse() throws IOException {
        // the server's suburbs file is cut short: what the app downloads is no whole zip
        Path data = Files.createTempDirectory("standin-data");
        Path download = Files.createDirectories(data.resolve("locator-db/download"));
        for (String name : new String[] {"atms_zip.db", "branches_zip.db", "suburbs_zip.db"}) {
            // COPY_ATTRIBUTES keeps the modification times, so the copies still count as newer
            // than the shipped databases.
            Files.copy(served(name).toPath(), download.resolve(name), StandardCopyOption.COPY_ATTRIBUTES);
        }
        try (RandomAccessFile cut = new RandomAccessFile(download.resolve("suburbs_zip.db").toFile(), "rw")) {
            // Halving the length (1000 bytes become 500, for example) leaves the suburbs file
            // incomplete.
            cut.setLength(cut.length() / 2);
        }
        // The previous value is saved so the finally block can restore it, or clear it if it was
        // unset, once the broken data has been used.
        String property = System.getProperty("standin.data");
        System.setProperty("standin.data", data.toString());
        try {
            manager.checkDatabasesForUpdates(listener);
            assertEquals(3, (int) listener.updates.get());
            manager.updateDatabases();
            // The listener reports the update as failed.
            assertFalse(listener.finished.get());
        } finally {
            if (property == null) {
                System.clearProperty("standin.data");
            } else {
                System.setProperty("standin.data", property);
            }
        }
        ActivityBase.savePreferences();
        // ATMs still hold the six downloaded rows, while suburbs keeps its five and its date stays
        // at the release date.
        assertEquals(6, rows("atms.db", "Atms"));
        assertEquals(5, rows("suburbs.db", "suburb"));
        assertEquals("" + released, ActivityBase.getSecurePreference("DatabaseUpdateManager.SUBURB_DATE"));
    }

    private static File served(String name) {
        // Resolves a file under the StandInServer's data directory.
        return StandInServer.data("locator-db/download/" + name);
    }

    private static int rows(String database, String table) {
        // Opens the installed file read-only. The cursor closes through try-with-resources and the
        // database in the finally block, even when the count fails.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                new File(Environment.getDatabaseDirectory(), database).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT count(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    private static void idle() {
        // Runs the main looper's pending tasks, then sleeps 5 ms so work on other threads can
        // progress.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Puts the number of updates and the final success flag into two Results; the start callback
     * is ignored.
     */
    private static final class Listener implements DatabaseUpdateManager.DatabaseUpdateListener {
        final Result<Integer> updates = new Result<>();
        final Result<Boolean> finished = new Result<>();

        @Override
        public void beforeUpdateStarts() {
        }

        @Override
        public void updatesExist(int numberOfUpdates) {
            updates.set(numberOfUpdates);
        }

        @Override
        public void afterUpdateFinished(boolean success) {
            finished.set(success);
        }
    }

    /** A listener's answer, waited for while the main looper runs. */
    private static final class Result<T> {
        volatile boolean done;
        private T value;

        void set(T value) {
            this.value = value;
            done = true;
        }

        T get() {
            // Polls for up to 20 seconds, then fails with "no answer" if nothing was set.
            for (long end = System.currentTimeMillis() + 20000; !done && System.currentTimeMillis() < end; ) {
                idle();
            }
            assertTrue("no answer", done);
            return value;
        }
    }
}
