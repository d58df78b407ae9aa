/*
 * Queries the suburb table of suburbs.db on background threads and delivers lists of Suburb values
 * to a listener on the main thread. One lazily created instance owns the DatabaseBase, which must
 * be opened with openDatabase before querying and can be checked with isDatabaseOpen. Both queries
 * lock the shared database while reading and map each row's six columns into a Suburb. They report
 * null to the listener when anything throws.
 */
package org.telratro.impl.db;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.base.DatabaseBase;
import org.telratro.ng.recipe.environment.Environment;

public class SuburbDBUtil {
	private static SuburbDBUtil instance;
	private DatabaseBase database;

	private SuburbDBUtil() {
		this.database = new DatabaseBase(ActivityBase.getCurrentActivity().getApplicationContext(), "suburbs.db", null, 1);
	}
	public static SuburbDBUtil getInstance() {
		if (instance == null)
			instance = new SuburbDBUtil();
		return instance;
	}
	public void openDatabase(DatabaseBase.DatabaseLoadListener loadListener) {
		this.database.openDatabase(loadListener);
	}
	public void closeDatabase() {
		this.database.closeDatabase();
	}
	/**
	 * Returns false when no database object exists as well as when it is not open.
	 */
	public boolean isDatabaseOpen() {
		return this.database != null && this.database.isDatabaseOpen();
	}
	/**
	 * Returns every suburb sorted by name; nothing runs when the listener is null.
	 */
	public void getAllSuburbs(SuburbQueryListener listener) {
		if (listener != null) {
			new AsyncTask<Void, Void, List<Suburb>>() {

				@Override
				protected List<Suburb> doInBackground(Void... params) {
					synchronized (database) {
						List<Suburb> retVal = null;
						try {
							// The columns are requested by name so that each getColumnIndex call
							// below finds its column.
							Cursor cursor = database.getSqliteDatabase().query(
									"suburb", new String[] { "_id", "name", "state", "postcode", "latitude", "longitude" }, null, null, null, null, "name");
							retVal = new ArrayList<Suburb>();
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								retVal.add(new Suburb(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getDouble(cursor.getColumnIndex("latitude")), cursor
										.getDouble(cursor.getColumnIndex("longitude")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor
										.getColumnIndex("state")), cursor.getString(cursor.getColumnIndex("postcode"))));
								cursor.moveToNext();
							}
							cursor.close();
						} catch (Throwable t) {
							Environment.logError(Environment.APPLICATION_LOG_TAG, t);
							retVal = null;
						}
						return retVal;
					}
				}

				protected void onPostExecute(List<Suburb> result) {
					listener.onResult(result);
				}

			}.execute((Void[]) null);
		}
	}

	/**
	 * Matches rows where both name and postcode equal the given values exactly; no match gives an
	 * empty list, a failure gives null.
	 */
	public void getSuburbs(final String name, final String postcode, SuburbQueryListener listener) {
		if (listener != null) {
			new AsyncTask<Void, Void, List<Suburb>>() {

				@Override
				protected List<Suburb> doInBackground(Void... params) {
					synchronized (database) {
						List<Suburb> retVal = null;
						try {
							Cursor cursor = database.getSqliteDatabase().query(
									"suburb",
									new String[] { "_id", "name", "state", "postcode", "latitude", "longitude" },
									"name = ? AND postcode = ?",
									new String[] { name, postcode },
									null,
									null,
									null);
							retVal = new ArrayList<Suburb>();
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								retVal.add(new Suburb(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getDouble(cursor.getColumnIndex("latitude")), cursor
										.getDouble(cursor.getColumnIndex("longitude")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor
										.getColumnIndex("state")), cursor.getString(cursor.getColumnIndex("postcode"))));
								cursor.moveToNext();
							}
							// Closed only after the loop completes; an exception while reading
							// skips this and goes to the catch.
							cursor.close();
						} catch (Throwable t) {
							Environment.logError(Environment.APPLICATION_LOG_TAG, t);
							retVal = null;
						}
						return retVal;
					}
				}

				// Called on the main thread with the list, or with null if the query threw.
				protected void onPostExecute(List<Suburb> result) {
					listener.onResult(result);
				}

			}.execute((Void[]) null);
		}
	}

	public static interface SuburbQueryListener {
		void onResult(List<Suburb> result);
	}

}
