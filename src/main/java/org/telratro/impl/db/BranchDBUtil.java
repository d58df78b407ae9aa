/*
 * Gives the app one shared reader for a local SQLite file named branches.db, whose Branches table
 * holds both branches and ATMs, told apart by a type column. getInstance creates the single
 * instance and openDatabase opens its DatabaseBase. Each query then runs on an AsyncTask
 * background thread under a lock on that DatabaseBase and passes its list to a listener on the
 * main thread. The branch range queries filter on BRANCH_TYPE and return Branch objects, while
 * getClosestAtms filters on ATM_TYPE and returns ATM objects through AtmDBUtil's listener type. A
 * query that throws is logged and delivered as a null list.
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
 * DB util class to access branch database
 */
public class BranchDBUtil {
    /**
     * Values matched against the type column: getAllBranches and getClosestBranches use
     * BRANCH_TYPE, and getClosestAtms uses ATM_TYPE.
     */
    public static final String BRANCH_TYPE = "Branch";
    public static final String ATM_TYPE = "ATM";


    /**
     * Receives the Branch list, an empty list when a range query matched nothing, or null when the
     * query threw.
     */
    public interface BranchQueryListener {
        public abstract void onResult(List<Branch> results);
    }

    /**
     * Cached for the life of the process; closing the database does not clear it, so getInstance
     * keeps returning the same object.
     */
    private static BranchDBUtil instance = null;

    /**
     * Wraps branches.db, which this file's queries read in their background tasks; the object also
     * serves as the lock every query task synchronizes on.
     */
    private DatabaseBase database;

    private BranchDBUtil() {
        // The application context is stored instead of the activity so the singleton does not keep
        // an activity alive. ActivityBase must have a current activity when this runs.
        database = new DatabaseBase(ActivityBase.getCurrentActivity().getApplicationContext(), "branches.db", null, 1);
    }

    /**
     * Builds the instance on the first call and returns that same object afterwards; the first
     * call needs a current activity because the constructor reads its application context.
     */
    public static BranchDBUtil getInstance() {
        if (instance == null) {
            instance = new BranchDBUtil();
        }

        return instance;
    }

    /**
     * Delegates to DatabaseBase and returns at once; readiness is reported through the listener.
     */
    public void openDatabase(final DatabaseBase.DatabaseLoadListener listener) {
        database.openDatabase(listener);
    }

    public void closeDatabase() {
        database.closeDatabase();
    }

    public boolean isDatabaseOpen() {
        // Checks the field for null first, so the method answers false instead of throwing.
        return (database != null && database.isDatabaseOpen());
    }

    /**
     * Returns at most the rows whose id is below 20 and whose type is Branch, without coordinates,
     * so it gives a fixed subset rather than a nearby search.
     */
    public void getAllBranches(final BranchQueryListener listener) {
        if (listener == null) return;

        new AsyncTask<Void, Void, List<Branch>>() {
            @Override
            protected List<Branch> doInBackground(Void... params) {
                synchronized (database) {
                    List<Branch> retVal;
                    Cursor cursor;
                    try {
                        StringBuffer queryStr = new StringBuffer();
                        // The type value is written into the SQL text in double quotes instead of
                        // being bound, giving WHERE id < 20 AND type = "Branch". There are no
                        // placeholders, so rawQuery gets null selection arguments.
                        queryStr.append("SELECT ").append("id").append(", ")
                                .append("bank").append(", ")
                                .append("name").append(", ")
                                .append("streetAddr").append(", ")
                                .append("suburb").append(", ")
                                .append("state")
                                .append(" FROM ").append("Branches").append(" WHERE ").append("id").append(" < 20")
                                .append(" AND ").append("type").append(" = \"").append(BRANCH_TYPE).append("\"");

                        cursor = database.getSqliteDatabase().rawQuery(queryStr.toString(), null);
                        retVal = new ArrayList<Branch>();
                        // An empty result leaves isAfterLast true at once, so the listener gets an
                        // empty list, not null.
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            // Only the selected columns are read. Coordinates get -1.0, and the
                            // bsb slot plus the postcode, opening-hours and services slots get
                            // null, matching the constructor order used in getBranch.
                            retVal.add(new Branch(cursor.getInt(cursor.getColumnIndex("id")),
                                    -1.0, -1.0, null,
                                    cursor.getString(cursor.getColumnIndex("bank")),
                                    cursor.getString(cursor.getColumnIndex("name")),
                                    cursor.getString(cursor.getColumnIndex("streetAddr")),
                                    cursor.getString(cursor.getColumnIndex("suburb")),
                                    cursor.getString(cursor.getColumnIndex("state")),
                                    null, null, null));
                        }
                        cursor.close();
                    } catch (Throwable t) {
                        // Any exception, such as a missing Branches table, becomes a null result
                        // after being logged.
                        retVal = null;
                        Environment.logError(Environment.APPLICATION_LOG_TAG, t);
                    }

                    return retVal;
                }
            }

            @Override
            protected void onPostExecute(List<Branch> result) {
                // Runs on the main thread once the background work ends, and may receive null.
                listener.onResult(result);
            }
        }.execute((Void[]) null);
    }

    public void getClosestBranches(final double minLat, final double minLong,
                                   final double maxLat, final double maxLong,
                                   final MapObject.Coordinate currentPos,
                                   final BranchQueryListener listener) {
        if (listener == null) return;

        new AsyncTask<Void, Void, List<Branch>>() {
            @Override
            protected List<Branch> doInBackground(Void... params) {
                synchronized (database) {
                    List<Branch> retVal;
                    Cursor cursor;

                    try {
                        // Five placeholders are bound in order: minLat, maxLat, minLong, maxLong,
                        // BRANCH_TYPE. The box test includes both ends, so a branch lying exactly
                        // on maxLong is returned, and a lower bound above its upper bound matches
                        // no row.
                        cursor = database.getSqliteDatabase().query("Branches",
                                new String[]{"id", "bank", "name", "streetAddr",
                                        "suburb", "state", "latitude", "longitude",
                                        "services", "openingHours", "type"},
                                "latitude BETWEEN ? AND ? AND " +
                                        "longitude BETWEEN ? AND ? AND " +
                                        "type = ?",
                                new String[]{Double.toString(minLat), Double.toString(maxLat),
                                        Double.toString(minLong), Double.toString(maxLong), BRANCH_TYPE}, null, null, null, null);

                        retVal = new ArrayList<Branch>();
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            String branchType = cursor.getString(cursor.getColumnIndex("type"));

                            // The bsb and postcode slots stay null because those columns are not
                            // selected; opening hours and services are read so list entries carry
                            // them.
                            Branch branch = new Branch(cursor.getInt(cursor.getColumnIndex("id")),
                                    cursor.getDouble(cursor.getColumnIndex("latitude")),
                                    cursor.getDouble(cursor.getColumnIndex("longitude")),
                                    null, cursor.getString(cursor.getColumnIndex("bank")),
                                    cursor.getString(cursor.getColumnIndex("name")),
                                    cursor.getString(cursor.getColumnIndex("streetAddr")),
                                    cursor.getString(cursor.getColumnIndex("suburb")),
                                    cursor.getString(cursor.getColumnIndex("state")),
                                    null, cursor.getString(cursor.getColumnIndex("openingHours")),
                                    cursor.getString(cursor.getColumnIndex("services")));
                            retVal.add(branch);
                            // A distance is added only when a current position exists; the int
                            // cast truncates, so 1200.7 becomes 1200.
                            if (currentPos != null) {
                                int distance = (int) MapObject.Coordinate.metricDistance(currentPos.getLatitude(),
                                        currentPos.getLongitude(), branch.getLatitude(), branch.getLongitude());
                                branch.setDistance(distance);
                            }
                        }

                        // The cursor is closed only after every row has become a Branch, so the
                        // returned objects do not depend on it.
                        cursor.close();
                    } catch (Throwable t) {
                        retVal = null;
                        Environment.logError(Environment.APPLICATION_LOG_TAG, t);
                    }

                    return retVal;
                }
            }

            @Override
            protected void onPostExecute(List<Branch> result) {
                listener.onResult(result);
            }
        }.execute((Void[]) null);
    }

    public void getBranch(final int id, final BranchQueryListener listener) {
        if (listener == null) return;

        new AsyncTask<Void, Void, List<Branch>>() {
            @Override
            protected List<Branch> doInBackground(Void... params) {
                synchronized (database) {
                    List<Branch> retVal;
                    // Starts at null so the catch can tell whether a cursor was opened before the
                    // failure and close it.
                    Cursor cursor = null;

                    try {
                        // Selects by id alone, with no type condition, so an id that belongs to an
                        // ATM row is also returned as a Branch.
                        cursor = database.getSqliteDatabase().query("Branches",
                                new String[]{"id", "bank", "name", "streetAddr",
                                        "suburb", "state", "postcode",
                                        "latitude", "longitude",
                                        "openingHours", "bsb", "services"},
                                "id = ?", new String[]{Integer.toString(id)}, null, null, null);

                        retVal = new ArrayList<Branch>();
                        // With no matching id the cursor has no row to read, the column reads
                        // below throw, and the catch delivers null rather than an empty list.
                        cursor.moveToFirst();
                        // Each column read here, bsb included, must be in the projection above.
                        // For an unselected column getColumnIndex returns -1, the read throws, and
                        // the listener gets null.
                        Branch branch = new Branch(cursor.getInt(cursor.getColumnIndex("id")),
                                cursor.getDouble(cursor.getColumnIndex("latitude")),
                                cursor.getDouble(cursor.getColumnIndex("longitude")),
                                cursor.getString(cursor.getColumnIndex("bsb")),
                                cursor.getString(cursor.getColumnIndex("bank")),
                                cursor.getString(cursor.getColumnIndex("name")),
                                cursor.getString(cursor.getColumnIndex("streetAddr")),
                                cursor.getString(cursor.getColumnIndex("suburb")),
                                cursor.getString(cursor.getColumnIndex("state")),
                                cursor.getString(cursor.getColumnIndex("postcode")),
                                cursor.getString(cursor.getColumnIndex("openingHours")),
                                cursor.getString(cursor.getColumnIndex("services")));

                        retVal.add(branch);

                        cursor.close();
                    } catch (Throwable t) {
                        // Closes a cursor that was opened before the failure, then reports null.
                        if (cursor != null) cursor.close();
                        retVal = null;
                        Environment.logError(Environment.APPLICATION_LOG_TAG, t);
                    }

                    return retVal;
                }
            }

            @Override
            protected void onPostExecute(List<Branch> result) {
                // Delivered on the main thread; the list holds one Branch on success and is null
                // on failure.
                listener.onResult(result);
            }
        }.execute((Void[]) null);
    }

    /**
     * Reads ATMs from the Branches table of branches.db rather than from atms.db, and takes
     * AtmDBUtil.AtmQueryListener, so the same listener type receives ATM results from either
     * database.
     */
    public void getClosestAtms(final double minLat, final double minLong,
                               final double maxLat, final double maxLong,
                               final MapObject.Coordinate currentPos, final AtmDBUtil.AtmQueryListener listener) {
        if (listener == null) return;

        new AsyncTask<Void, Void, List<ATM>>() {
            @Override
            protected List<ATM> doInBackground(Void... params) {
                synchronized (database) {
                    List<ATM> retVal;
                    Cursor cursor;

                    try {
                        // Same inclusive bounding box and argument order as getClosestBranches,
                        // but the fifth argument is ATM_TYPE, so only rows typed ATM match.
                        cursor = database.getSqliteDatabase().query("Branches",
                                new String[]{"id", "bank", "name", "streetAddr",
                                        "suburb", "state", "latitude", "longitude",
                                        "openingHours", "parentFacilityId"},
                                "latitude BETWEEN ? AND ? AND " +
                                        "longitude BETWEEN ? AND ? AND " +
                                        "type = ?",
                                new String[]{Double.toString(minLat), Double.toString(maxLat),
                                        Double.toString(minLong), Double.toString(maxLong), ATM_TYPE}, null, null, null, null);

                        retVal = new ArrayList<ATM>();
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            // This constructor call passes parentFacilityId as the final int and
                            // no services value, because this projection selects parentFacilityId
                            // and not services. The detail slots between state and openingHours
                            // stay null.
                            ATM atm = new ATM(cursor.getInt(cursor.getColumnIndex("id")),
                                    cursor.getDouble(cursor.getColumnIndex("latitude")),
                                    cursor.getDouble(cursor.getColumnIndex("longitude")),
                                    cursor.getString(cursor.getColumnIndex("bank")),
                                    cursor.getString(cursor.getColumnIndex("name")),
                                    cursor.getString(cursor.getColumnIndex("streetAddr")),
                                    cursor.getString(cursor.getColumnIndex("suburb")),
                                    cursor.getString(cursor.getColumnIndex("state")), null, null,
                                    null, null, null, null,
                                    cursor.getString(cursor.getColumnIndex("openingHours")),
                                    cursor.getInt(cursor.getColumnIndex("parentFacilityId")));
                            retVal.add(atm);

                            // Distance is filled in only when the caller supplied a position; the
                            // int cast drops any fraction of the metricDistance result.
                            if (currentPos != null) {
                                int distance = (int) MapObject.Coordinate.metricDistance(currentPos.getLatitude(),
                                        currentPos.getLongitude(), atm.getLatitude(), atm.getLongitude());
                                atm.setDistance(distance);
                            }
                        }

                        cursor.close();
                    } catch (Throwable t) {
                        // Any exception is logged and turned into a null result, the same failure
                        // signal AtmDBUtil's queries give.
                        retVal = null;
                        Environment.logError(Environment.APPLICATION_LOG_TAG, t);
                    }

                    return retVal;
                }
            }

            @Override
            protected void onPostExecute(List<ATM> result) {
                // The AtmDBUtil listener is called on the main thread with the ATM list, or with
                // null after a failure.
                listener.onResult(result);
            }
        }.execute((Void[]) null);
    }

}
