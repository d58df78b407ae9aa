/*
 * Gives the app one shared reader for ATM rows in a local SQLite file named atms.db, wrapped in a
 * DatabaseBase. Callers get the object from getInstance, open the database with openDatabase and
 * its load listener, and then run queries. Each query method runs its SQL on an AsyncTask
 * background thread, builds ATM objects from the cursor, and passes the list to an
 * AtmQueryListener on the main thread. Every query task locks the same DatabaseBase object, so
 * tasks started together do their database work one at a time. A query that throws is logged and
 * reported to the listener as a null list.
 */
package org.telratro.impl.db;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.base.DatabaseBase;
import org.telratro.ng.recipe.environment.Environment;

/**
 * DB util class to access atm database
 */
public class AtmDBUtil {
    /**
     * Callback shared by all three query methods: onResult receives the built list, an empty list
     * when no row matched a range query, or null when the query threw.
     */
    public interface AtmQueryListener {
        public abstract void onResult(List<ATM> results);
    }

    /**
     * Created lazily by getInstance and never cleared, so the DatabaseBase and the context
     * captured on the first call are used for the rest of the process.
     */
    private static AtmDBUtil instance = null;

    /**
     * The single DatabaseBase this object wraps; it is also the lock object for every query task,
     * which keeps their cursor work from overlapping.
     */
    private DatabaseBase database;

    private AtmDBUtil() {
        // Keeps the application context rather than the activity, so the long-lived singleton does
        // not hold on to whichever activity was current. The first getInstance call must therefore
        // happen while ActivityBase has a current activity, or getApplicationContext is called on
        // null.
        database = new DatabaseBase(ActivityBase.getCurrentActivity().getApplicationContext(), "atms.db", null, 1);
    }

    /**
     * Get the atm database singleton.
     *
     * @return Atm database singleton instance.
     */
    public static AtmDBUtil getInstance() {
        // Only the first call builds the object; every later call returns the same instance and
        // its already-created DatabaseBase.
        if (instance == null) {
            instance = new AtmDBUtil();
        }

        return instance;
    }

    /**
     * Call to open the atm database.
     *
     * @param listener Database load listener.
     */
    public void openDatabase(final DatabaseBase.DatabaseLoadListener listener) {
        // Completion is reported through the listener passed to DatabaseBase, not through this
        // method, which returns right away.
        database.openDatabase(listener);
    }

    /**
     * Call to close the atm database.
     */
    public void closeDatabase() {
        database.closeDatabase();
    }

    /**
     * Check if the atm database has been opened.
     *
     * @return True if the database is opened.
     */
    public boolean isDatabaseOpen() {
        // The null check on the field comes first, so the method returns false instead of
        // throwing.
        return (database != null && database.isDatabaseOpen());
    }

    /**
     * Get the ATMs with an ID below 20 from the database. A listener is provided to respond to the results.
     *
     * @param listener Atm query listener.
     */
    public void getAllAtms(final AtmQueryListener listener) {
        // With no listener there is nowhere to deliver results, so no background task is started.
        if (listener == null) return;

        new AsyncTask<Void, Void, List<ATM>>() {
            @Override
            protected List<ATM> doInBackground(Void... params) {
                // The lock covers both the query and the whole cursor walk, so another task of
                // this class cannot use the database between them.
                synchronized (database) {
                    List<ATM> retVal;
                    Cursor cursor;
                    try {
                        StringBuffer queryStr = new StringBuffer();
                        // The appended pieces form the literal statement SELECT id, bank, name,
                        // streetAddr, suburb, state FROM Atms WHERE id < 20. It has no
                        // placeholders, which is why rawQuery gets null for its selection
                        // arguments.
                        queryStr.append("SELECT ")
                                .append("id").append(", ")
                                .append("bank").append(", ")
                                .append("name").append(", ")
                                .append("streetAddr").append(", ")
                                .append("suburb").append(", ")
                                .append("state").append(" FROM ")
                                .append("Atms")
                                .append(" WHERE ").append("id").append(" < 20");

                        cursor = database.getSqliteDatabase().rawQuery(queryStr.toString(), null);
                        retVal = new ArrayList<ATM>();
                        // On an empty result, isAfterLast is already true after moveToFirst, so
                        // the loop body never runs and the listener gets an empty list rather than
                        // null.
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            // Latitude and longitude are not selected, so -1.0 fills the two slots
                            // where the other queries pass those columns, and the remaining detail
                            // slots are null.
                            retVal.add(new ATM(cursor.getInt(cursor.getColumnIndex("id")),
                                    -1.0, -1.0,
                                    cursor.getString(cursor.getColumnIndex("bank")),
                                    cursor.getString(cursor.getColumnIndex("name")),
                                    cursor.getString(cursor.getColumnIndex("streetAddr")),
                                    cursor.getString(cursor.getColumnIndex("suburb")),
                                    cursor.getString(cursor.getColumnIndex("state")),
                                    null, null, null, null, null, null, null, 0));
                        }
                        cursor.close();
                    } catch (Throwable t) {
                        // Any failure lands here, such as a missing Atms table. The null result is
                        // how the listener learns that the query failed.
                        retVal = null;
                        Environment.logError(Environment.APPLICATION_LOG_TAG, t);
                    }

                    return retVal;
                }
            }

            @Override
            protected void onPostExecute(List<ATM> result) {
                // AsyncTask runs onPostExecute on the main thread, so the listener can update the
                // UI directly; it must handle a null list.
                listener.onResult(result);
            }
        }.execute((Void[]) null);

    }

    /**
     * Get list of ATMs that lie within the given boundaries from the database.
     * A listener is provided to respond to the results.
     * If a current position is provided then the distance between the requested ATMs
     * and the current position will be set in the returned ATM objects.
     *
     * @param minLat Min latitude boundary.
     * @param minLong Min longitude boundary.
     * @param maxLat Max latitude boundary.
     * @param maxLong Max longitude boundary.
     * @param currentPos User's current position (null if not available).
     * @param listener Atm query listener.
     */
    public void getClosestAtms(final double minLat, final double minLong,
                               final double maxLat, final double maxLong,
                               final MapObject.Coordinate currentPos, final AtmQueryListener listener) {
        if (listener == null) return;

        new AsyncTask<Void, Void, List<ATM>>() {
            @Override
            protected List<ATM> doInBackground(Void... params) {
                synchronized (database) {
                    List<ATM> retVal;
                    Cursor cursor;

                    try {
                        // Selection arguments are bound in placeholder order: minLat, maxLat,
                        // minLong, maxLong. SQL BETWEEN includes both ends and needs the lower
                        // bound first. For a box from -33.90 to -33.80 latitude and 151.10 to
                        // 151.30 longitude, a row at (-33.85, 151.20) matches, while passing
                        // minLat and maxLat swapped would match no row at all.
                        cursor = database.getSqliteDatabase().query("Atms",
                                new String[]{"id", "bank", "name", "streetAddr",
                                        "suburb", "state", "latitude", "longitude", "openingHours",
                                        "services"},
                                "latitude BETWEEN ? AND ? AND " +
                                        "longitude BETWEEN ? AND ?",
                                new String[]{Double.toString(minLat), Double.toString(maxLat), Double.toString(minLong), Double.toString(maxLong)}, null, null, null, null);

                        retVal = new ArrayList<ATM>();
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            // The real coordinates are read here and stored in the ATM, and the
                            // distance step below reads them back through getLatitude and
                            // getLongitude.
                            ATM atm = new ATM(cursor.getInt(cursor.getColumnIndex("id")),
                                    cursor.getDouble(cursor.getColumnIndex("latitude")),
                                    cursor.getDouble(cursor.getColumnIndex("longitude")),
                                    cursor.getString(cursor.getColumnIndex("bank")),
                                    cursor.getString(cursor.getColumnIndex("name")),
                                    cursor.getString(cursor.getColumnIndex("streetAddr")),
                                    cursor.getString(cursor.getColumnIndex("suburb")),
                                    cursor.getString(cursor.getColumnIndex("state")),
                                    null, null, null, null, null, null,
                                    cursor.getString(cursor.getColumnIndex("openingHours")), cursor.getString(cursor.getColumnIndex("services")), -1);
                            retVal.add(atm);
                            // Distance is set only when a current position was given; otherwise
                            // each ATM keeps whatever distance its constructor set.
                            if (currentPos != null) {
                                // The int cast drops the fractional part of metricDistance's
                                // result, so 152.9 becomes 152.
                                int distance = (int) MapObject.Coordinate.metricDistance(currentPos.getLatitude(),
                                        currentPos.getLongitude(), atm.getLatitude(), atm.getLongitude());
                                atm.setDistance(distance);
                            }
                        }

                        cursor.close();
                    } catch (Throwable t) {
                        retVal = null;
                        Environment.logError(Environment.APPLICATION_LOG_TAG, t);
                    }

                    return retVal;
                }
            }

            @Override
            protected void onPostExecute(List<ATM> result) {
                listener.onResult(result);
            }
        }.execute((Void[]) null);
    }

    /**
     * Get an ATM with the given ID.
     * A listener is provided to respond to the results.
     *
     * @param id Id of request ATM.
     * @param listener Atm query listener.
     */
    public void getAtm(final int id, final AtmQueryListener listener) {
        if (listener == null) return;

        new AsyncTask<Void, Void, List<ATM>>() {
            @Override
            protected List<ATM> doInBackground(Void... params) {
                synchronized (database) {
                    List<ATM> retVal;
                    // Declared outside the try and started at null so the catch can close a cursor
                    // that was opened before the failure happened.
                    Cursor cursor = null;
                    try {
                        cursor = database.getSqliteDatabase().query("Atms",
                                new String[]{"id", "bank", "name", "streetAddr",
                                        "suburb", "state", "postcode",
                                        "latitude", "longitude", "acceptsDeposits",
                                        "access24Hours", "audio", "disabledAccess",
                                        "offSite",
                                        "openingHours", "parentFacilityId"},
                                "id = ?", new String[]{Integer.toString(id)}, null, null, null);

                        // Only the first row is read; because the query filters on id, that is the
                        // matching row. If no row has this id, reading the columns at that
                        // position throws, and the catch then reports null to the listener rather
                        // than an empty list.
                        cursor.moveToFirst();
                        retVal = new ArrayList<ATM>();
                        // Every column read here must also appear in the projection above. For a
                        // column left out of it, getColumnIndex returns -1, reading index -1
                        // throws, and the whole result becomes null.
                        ATM atm = new ATM(cursor.getInt(cursor.getColumnIndex("id")),
                                cursor.getDouble(cursor.getColumnIndex("latitude")),
                                cursor.getDouble(cursor.getColumnIndex("longitude")),
                                cursor.getString(cursor.getColumnIndex("bank")),
                                cursor.getString(cursor.getColumnIndex("name")),
                                cursor.getString(cursor.getColumnIndex("streetAddr")),
                                cursor.getString(cursor.getColumnIndex("suburb")),
                                cursor.getString(cursor.getColumnIndex("state")),
                                cursor.getString(cursor.getColumnIndex("postcode")),
                                cursor.getString(cursor.getColumnIndex("acceptsDeposits")),
                                cursor.getString(cursor.getColumnIndex("access24Hours")),
                                cursor.getString(cursor.getColumnIndex("audio")),
                                cursor.getString(cursor.getColumnIndex("disabledAccess")),
                                cursor.getString(cursor.getColumnIndex("offSite")),
                                cursor.getString(cursor.getColumnIndex("openingHours")),
                                cursor.getInt(cursor.getColumnIndex("parentFacilityId")));
                        retVal.add(atm);
                        cursor.close();
                    } catch (Throwable t) {
                        // The cursor may already be open when a column read fails, so it is closed
                        // here before the null result is returned.
                        if (cursor != null) cursor.close();
                        retVal = null;
                        Environment.logError(Environment.APPLICATION_LOG_TAG, t);
                    }

                    return retVal;
                }
            }

            @Override
            protected void onPostExecute(List<ATM> result) {
                listener.onResult(result);
            }
        }.execute((Void[]) null);
    }
}
