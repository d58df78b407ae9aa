/*
 * Keeps the locally stored SQLite databases current, first by copying bundled copies out of the
 * app assets and then by checking a download location for newer versions. Each database is
 * described by a DatabaseDescriptor holding its local file name, its remote name and the secure
 * preference key for its last update time. checkDatabasesForUpdates starts one asynchronous check
 * per descriptor, and once all have answered and some need an update, the listener hears
 * updatesExist. A later call to updateDatabases shows a progress alert and downloads the pending
 * files one after another, each completion starting the next, and finally reports overall success
 * to the listener.
 */
package org.telratro.impl.manager;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.manager.FileUpdateManager;
import org.telratro.ng.recipe.view.AlertView;

/**
 * Manages the updating of databases. The last update time of each database
 * is kept in secure preferences and handed to the file update check.
 */
public class DatabaseUpdateManager {

    /**
     * Secure preference key for the app version code whose bundled databases were last copied in,
     * stored as a decimal string.
     */
    private static final String ACTING_ASSET_DATABASE_VERSION = "ACTING_ASSET_DATABASE_VERSION";

    /**
     * Absolute database directory with a trailing slash, shared by all instances and set by the
     * first constructor that manages to read it.
     */
    private static String APP_DATABASE_PATH;
    private static final SimpleDateFormat APP_RELEASE_DATE_FORMATTER = new SimpleDateFormat("dd MMM yyyy HH:mm");

    /**
     * Number of descriptors whose update check has answered in the current round; compared with
     * the descriptor count to know when all checks are in.
     */
    private int numberOfChecks = 0;
    /**
     * Together with failureUpdates, counts finished downloads in the current updateDatabases run
     * and picks the final alert.
     */
    private int successUpdates;
    private int failureUpdates;
    /**
     * Ensures beforeUpdateStarts reaches the listener only once per instance.
     */
    private boolean notifiedBeforeUpdate;
    private DatabaseUpdateListener listener;
    /**
     * Pending FileUpdateManager objects, filled by the checks and consumed from the front by
     * updateNextDatabase.
     */
    private List<FileUpdateManager> updateList;
    private AlertView updateAlert;
    private TextView updateProgressText;
    private ProgressBar updateProgressBar;
    private List<DatabaseDescriptor> databaseDescriptors;

    /**
     * Empties the pending list in place, or creates it if absent, so a new round of checks starts
     * without old entries.
     */
    public void resetUpdateList() {
        if (this.updateList != null) {
            this.updateList.clear();
        } else {
            this.updateList = new ArrayList<FileUpdateManager>();
        }
    }

    /**
     * Registers one descriptor for each DB_TYPE value, three in all, and works out the database
     * directory if no instance has yet.
     */
    public DatabaseUpdateManager() {
        this.updateList = new ArrayList<FileUpdateManager>();
        this.databaseDescriptors = new ArrayList<DatabaseDescriptor>();
        for (DB_TYPE type : DB_TYPE.values()) {
            databaseDescriptors
                    .add(new DatabaseDescriptor(type.name, type.zipName, type.lastUpdatedSettingName));
        }
        if (APP_DATABASE_PATH == null) {
            try {
                APP_DATABASE_PATH = Environment.getDatabaseDirectory().getAbsolutePath();
                // The trailing slash matters because checkDatabasesForUpdates joins this path and
                // a file name by plain string concatenation.
                if (!APP_DATABASE_PATH.endsWith("/")) {
                    APP_DATABASE_PATH += "/";
                }
            } catch (Throwable t) {
                Environment.logError(Environment.APPLICATION_LOG_TAG, t);
            }
        }
    }

    /**
     * The given descriptors are added after the three built-in ones, not instead of them.
     */
    public DatabaseUpdateManager(List<DatabaseDescriptor> databaseDescriptors) {
        this();
        if (databaseDescriptors != null) {
            this.databaseDescriptors.addAll(databaseDescriptors);
        }
    }

    /**
     * Replaces the local databases with the bundled ones when the app's version code is higher
     * than the one recorded at the last copy. For example, a recorded 0 on first install and a
     * current 12 means every database is copied and 12 is stored. The release date read from
     * releasedate.txt becomes each database's last update time, falling back to the current time
     * if the file is missing or cannot be parsed.
     */
    public void setupFromAssets() {
        int currentVersionCode = ActivityBase.getComponentVersionCode(
                ActivityBase.getCurrentActivity(), ActivityBase.getCurrentActivity()
                        .getPackageName());
        int actingAssetDbVersion = Integer.valueOf(ActivityBase.getSecurePreference(
                ACTING_ASSET_DATABASE_VERSION, "0"));
        long bundleAssetDate = System.currentTimeMillis();
        AssetManager am = ActivityBase.getCurrentActivity().getResources().getAssets();
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(am.open("releasedate.txt"));
            // The first line must follow the day, abbreviated English month, year and hour:minute
            // pattern; US locale keeps month names in English whatever the device language.
            bundleAssetDate = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).parse(dis.readLine()).getTime();
        } catch (Throwable t) {
            Environment.logError(t);
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    Environment.logError(e);
                }
            }
        }
        if (actingAssetDbVersion < currentVersionCode) {
            // Clean up databases and create new ones
            for (DatabaseDescriptor db : databaseDescriptors) {
                File dbFile = new File(APP_DATABASE_PATH, db.name);
                dbFile.delete();
            }
            // mkdirs makes sure the database folder exists so the copies below have somewhere to
            // go.
            new File(APP_DATABASE_PATH).delete();
            new File(APP_DATABASE_PATH).mkdirs();
            for (DatabaseDescriptor db : databaseDescriptors) {
                checkAndCopyFromAssets(am, db, bundleAssetDate);
            }
            // Recorded after all copies are attempted; a failed copy is only logged inside
            // checkAndCopyFromAssets and does not stop this.
            ActivityBase.setSecurePreference(ACTING_ASSET_DATABASE_VERSION, "" + currentVersionCode);
        }
    }

    /**
     * Creates the database file through SQLiteOpenHelper, then overwrites it with the asset of the
     * same name and records the bundle date as its last update time. Any failure is logged and
     * leaves the preference untouched.
     */
    private void checkAndCopyFromAssets(AssetManager am, DatabaseDescriptor db,
                                        long bundleAssetDate) {
        try {
            SQLiteOpenHelper helper = new SQLiteOpenHelper(ActivityBase.getCurrentActivity(),
                    db.name, null, 1) {

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Not used at the moment
                }

                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Not used at the moment
                }
            };
            // Opening and closing the helper makes the platform create the file, then releases the
            // connection before the file is overwritten below.
            helper.getReadableDatabase();
            helper.close();
            File dbFile = new File(APP_DATABASE_PATH, db.name);
            // Copy the file
            try (DataInputStream in = new DataInputStream(am.open(db.name))) {
                FileUpdateManager.copyStream(in, new DataOutputStream(new FileOutputStream(dbFile)));
            }
            ActivityBase.setSecurePreference(db.lastUpdatedSettingName, "" + bundleAssetDate);
        } catch (Throwable t) {
            Environment.logError(Environment.APPLICATION_LOG_TAG, t);
        }
    }

    private static final String APP_ASSET_VERSION = "app-asset-version";

    /**
     * Copies DB files from assets directory to the app database directory.
     */
    @Deprecated
    public static void setupEmbeddedDatabases() {
        // Copies each of the three built-in databases only when its file is missing, then records
        // the current version code.
        int previousVersion = Integer.valueOf(ActivityBase.getSecurePreference(APP_ASSET_VERSION,
                "0"));
        int currentVersionCode = ActivityBase.getComponentVersionCode(
                ActivityBase.getCurrentActivity(), ActivityBase.getCurrentActivity()
                        .getPackageName());
        AssetManager am = ActivityBase.getCurrentActivity().getResources().getAssets();
        checkAndCopyEmbeddedDatabase(am, DB_TYPE.ATM, previousVersion, currentVersionCode);
        checkAndCopyEmbeddedDatabase(am, DB_TYPE.BRANCH, previousVersion, currentVersionCode);
        checkAndCopyEmbeddedDatabase(am, DB_TYPE.SUBURB, previousVersion, currentVersionCode);
        // Save version value
        ActivityBase.setSecurePreference(APP_ASSET_VERSION, "" + currentVersionCode);
    }

    /**
     * Copies the DB file from assets if it does not exist yet.
     */
    @Deprecated
    private static void checkAndCopyEmbeddedDatabase(AssetManager am, DB_TYPE dbType,
                                                     int previousVersion, int currentVersion) {
        File dbFile;
        try {
            dbFile = new File(APP_DATABASE_PATH, dbType.name);
            // An existing file is kept as it is.
            if (!dbFile.exists()) {
                try (DataInputStream in = new DataInputStream(am.open(dbType.name))) {
                    FileUpdateManager.copyStream(in, new DataOutputStream(new FileOutputStream(dbFile)));
                }
            }
        } catch (Throwable t) {
            Environment.logError(Environment.APPLICATION_LOG_TAG, t);
        }
    }

    /**
     * A null argument keeps any listener set before; with no listener at all nothing is checked.
     * Each descriptor gets a FileUpdateManager that compares the remote file at the database URL
     * plus zipName with the local file, using the stored last update time.
     */
    public void checkDatabasesForUpdates(DatabaseUpdateListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        if (this.listener != null && databaseDescriptors != null) {
            numberOfChecks = 0;
            resetUpdateList();
            for (final DatabaseDescriptor db : databaseDescriptors) {
                // Stays -1 when the preference is absent or not a number.
                long dateUpdated = -1L;
                try {
                    dateUpdated = Long.parseLong(ActivityBase
                            .getSecurePreference(db.lastUpdatedSettingName));
                } catch (Throwable t) {
                    // ignore exception. This will arise from the time the date is not stored
                    // (first launch)
                }
                FileUpdateManager fileUpdate = new FileUpdateManager(
                        Environment.getDatabaseUrl() + db.zipName,
                        APP_DATABASE_PATH + db.name, dateUpdated);
                checkForUpdate(db, fileUpdate);
            }
        }
    }

    /**
     * Needs a listener and should follow a check round that filled the pending list; with an empty
     * list it shows the finished alert at once and reports success.
     */
    public void updateDatabases() {
        if (listener != null) {
            successUpdates = 0;
            failureUpdates = 0;
            prepareUpdateUI();
            updateNextDatabase();
        }
    }

    /**
     * True when every descriptor has reported and at least one needs an update. With 3
     * descriptors and 2 updates found, updatesExist is called with 2.
     */
    public boolean shouldUpdateDatabases() {
        return databaseDescriptors != null && updateList != null
                && numberOfChecks == databaseDescriptors.size()
                && !updateList.isEmpty();
    }

    /**
     * Connects one descriptor's callbacks: check results feed the pending list and the answer
     * count, download progress drives the alert's views, and completion or failure moves on to the
     * next file.
     */
    private void checkForUpdate(final DatabaseDescriptor db, final FileUpdateManager fileUpdate) {
        fileUpdate.checkFileVersion(new FileUpdateManager.FileUpdateListener() {

            @Override
            public void fileUpdateExists(boolean updateExists, FileUpdateManager fileUpdate) {
                if (updateExists) {
                    updateList.add(fileUpdate);
                }
                checkPerformed();
            }

            @Override
            public void fileDownloadProgress(final String currentFilePath, final double bytesRead,
                                             final double totalBytes) {
                // Posted to the UI thread because the text and bar belong to the alert built in
                // prepareUpdateUI.
                ActivityBase.getCurrentActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Percent from the byte counts, truncated toward zero: 512 of 2048 bytes
                        // gives 25.
                        int progress = (int) ((bytesRead / totalBytes) * 100);
                        updateProgressText.setText(currentFilePath + " " + (progress));
                        updateProgressBar.setProgress(progress);
                    }
                });

            }

            @Override
            public void beforeFileUpdateStarted(String currentFilePath) {
                notifyBeforeUpdate();
            }

            @Override
            public void afterFileUpdateCompleted(String currentFilePath) {
                notifyAfterUpdate(true, currentFilePath);
                // The remote file's modification time becomes the new stored date, so the next
                // check compares against it.
                ActivityBase.setSecurePreference(db.lastUpdatedSettingName, ""
                        + fileUpdate.getLastModifiedTime());
            }

            @Override
            public void fileUpdateFailed(String currentFilePath) {
                notifyAfterUpdate(false, currentFilePath);
            }

        });
    }

    private void notifyBeforeUpdate() {
        if (!notifiedBeforeUpdate) {
            listener.beforeUpdateStarts();
            notifiedBeforeUpdate = true;
        }
    }

    /**
     * Counts the outcome and starts the next download, so each file's callback carries the
     * sequence forward.
     */
    private void notifyAfterUpdate(boolean success, String databasePath) {
        if (success) {
            successUpdates++;
        } else {
            failureUpdates++;
        }
        updateNextDatabase();
    }

    /**
     * Only the answer that completes the round fires updatesExist; earlier answers just add to the
     * count.
     */
    private void checkPerformed() {
        numberOfChecks++;
        if (shouldUpdateDatabases()) {
            listener.updatesExist(updateList.size());
        }
    }

    /**
     * Files update one at a time. The next one starts from the completion or failure callback. The
     * counters are reset when a run starts in updateDatabases.
     */
    private void updateNextDatabase() {
        if (!updateList.isEmpty()) {
            // Takes the oldest pending entry, so files update in the order their checks reported
            // an update.
            FileUpdateManager fileUpdate = updateList.remove(0);
            fileUpdate.updateFile();
        } else {
            if (updateAlert != null) {
                updateAlert.hide();
                updateAlert = null;
                updateProgressText = null;
                updateProgressBar = null;
            }
            // Failures mixed with at least one success show the partial message, failures only
            // show the failed message, and no failures show finished. For example, 2 successes and
            // 1 failure give the partial message and afterUpdateFinished(false).
            if (failureUpdates > 0) {
                if (successUpdates > 0) {
                    ActivityBase.getCurrentActivity().alert(
                            ActivityBase
                                    .getStringResource(R.string.Some_of_the_updates_were_not_successful));
                } else {
                    ActivityBase.getCurrentActivity().alert(
                            ActivityBase.getStringResource(R.string.Update_failed));
                }
            } else {
                ActivityBase.getCurrentActivity().alert(
                        ActivityBase.getStringResource(R.string.Update_finished));
            }
            listener.afterUpdateFinished(failureUpdates == 0);
        }
    }

    /**
     * Builds the progress alert whose text and bar the download callbacks update; the layout spans
     * the full width and is 60 pixels high.
     */
    private void prepareUpdateUI() {
        ViewGroup progressLayout = (ViewGroup) ActivityBase.getInflater().inflate(
                R.layout.action_progress, null, false);
        updateAlert = ActivityBase.getCurrentActivity().alert(null, null, progressLayout,
                org.telratro.ng.recipe.util.Error.LEVEL.INFO,
                new AlertView.AlertResponseConfiguration(null, null, null, null, false),
                AnimationUtils.loadAnimation(ActivityBase.getCurrentActivity(), R.anim.activity_transition_enter_from_horizon), null);

        progressLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 60));

        updateProgressText = (TextView) progressLayout.findViewById(R.id.downloading);
        updateProgressBar = (ProgressBar) progressLayout.findViewById(R.id.progress);
    }

    /**
     * Built-in databases: local file name, remote name appended to the database URL, and
     * preference key for the last update time.
     */
    private enum DB_TYPE {
        ATM("atms.db", "atms_zip.db", "DatabaseUpdateManager.ATM_DATE"), BRANCH(
                "branches.db", "branches_zip.db", "DatabaseUpdateManager.BRANCH_DATE"), SUBURB(
                "suburbs.db", "suburbs_zip.db", "DatabaseUpdateManager.SUBURB_DATE");

        public final String name;
        public final String zipName;
        public final String lastUpdatedSettingName;

        DB_TYPE(String name, String zipName, String lastUpdatedSettingName) {
            this.name = name;
            this.zipName = zipName;
            this.lastUpdatedSettingName = lastUpdatedSettingName;
        }
    }

    public static interface DatabaseUpdateListener {
        public void beforeUpdateStarts();

        public void updatesExist(int numberOfUpdates);

        public void afterUpdateFinished(boolean success);

    }

    /**
     * Immutable description of one database, with the same three fields as DB_TYPE.
     */
    public static final class DatabaseDescriptor {
        public final String name;
        public final String zipName;
        public final String lastUpdatedSettingName;

        public DatabaseDescriptor(String name, String zipName, String lastUpdatedSettingName) {
            this.name = name;
            this.zipName = zipName;
            this.lastUpdatedSettingName = lastUpdatedSettingName;
        }
    }

    /**
     * Replaces the listener; checkDatabasesForUpdates and updateDatabases do nothing while no
     * listener is set.
     */
    public void setListener(DatabaseUpdateListener listener) {
        this.listener = listener;
    }

}
