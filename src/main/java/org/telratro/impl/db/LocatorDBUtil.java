/*
 * Runs read-only queries against the Facilities table in locator.db on background threads and
 * hands each resulting list to a listener on the main thread. A single lazily created instance
 * owns one DatabaseBase, which callers open with openDatabase before querying and close with
 * closeDatabase. Each query runs in an AsyncTask whose background step locks on the shared
 * database object, so queries from either method run one at a time. Rows are turned into Facility
 * objects one by one, and any error while querying is logged and reported to the listener as a
 * null list rather than an empty one.
 */
package org.telratro.impl.db;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.base.DatabaseBase;
import org.telratro.ng.recipe.environment.Environment;

public class LocatorDBUtil {
	/**
	 * Created on the first getInstance call; the constructor reads the current activity, so that
	 * first call needs an activity to exist.
	 */
	private static LocatorDBUtil instance;
	private DatabaseBase database;

	private LocatorDBUtil() {
		this.database = new DatabaseBase(ActivityBase.getCurrentActivity().getApplicationContext(), "locator.db", null, 1);
	}

	public static LocatorDBUtil getInstance() {
		if (instance == null)
			instance = new LocatorDBUtil();
		return instance;
	}

	public void openDatabase(DatabaseBase.DatabaseLoadListener loadListener) {
		this.database.openDatabase(loadListener);
	}

	public void closeDatabase() {
		this.database.closeDatabase();
	}

	/**
	 * Passes every row of Facilities to the listener, and does nothing at all when the listener is
	 * null. An empty table yields an empty list; a failure yields null.
	 */
	public void getAllFacilities(LocatorQueryListener<Facility> listener) {
		if (listener != null) {
			new AsyncTask<Void, Void, List<Facility>>() {

				@Override
				protected List<Facility> doInBackground(Void... params) {
					synchronized (database) {
						List<Facility> retVal = null;
						try {
							Cursor cursor = database.getSqliteDatabase().query("Facilities", null, null, null, null, null, null);
							// On an empty cursor moveToFirst leaves it after the last row, so the
							// loop below runs zero times and the list stays empty.
							cursor.moveToFirst();
							retVal = new ArrayList<Facility>();
							while (!cursor.isAfterLast()) {
								retVal.add(Facility.getInstance(cursor));
								cursor.moveToNext();
							}
							cursor.close();
						} catch (Throwable t) {
							Environment.logError(t);
							retVal = null;
						}
						return retVal;
					}
				}

				// Runs on the main thread after doInBackground returns, so the listener may touch
				// views.
				protected void onPostExecute(List<Facility> result) {
					listener.onResult(result);
				}

			}.execute((Void[]) null);
		}
	}
	
	/**
	 * Opens the next condition group: the first group follows WHERE and each later one is joined
	 * with AND, followed by an opening parenthesis that applyCloseWhere must balance.
	 */
	private void applyAndOrWhere(StringBuffer query, boolean whereApplied) {
		if (whereApplied)
			query.append(" AND ");
		else
			query.append(" WHERE ");
		query.append("( ");
	}
	
	/**
	 * Closes the group opened by applyAndOrWhere and returns true, so the caller can record that a
	 * WHERE clause now exists.
	 */
	private boolean applyCloseWhere(StringBuffer query) {
		query.append(" )");
		return true;
	}

	/**
	 * Builds a SELECT over Facilities from whichever filters are non-null and ANDs them together;
	 * with every filter null it returns all rows. Example: one brand constant named ABC plus
	 * postcode "2000" gives SELECT * FROM Facilities WHERE ( bank = "abc" OR bank = "ABC" ) AND (
	 * postcode = ? ) with args ["2000"].
	 */
	public void getFacilities(
			final String[] columns,
			final Facility.BRAND[] brands,
			final MapObject.Range latRange,
			final MapObject.Range longRange,
			final String address,
			final String postcode,
			final String suburb,
			final String state,
			LocatorQueryListener<Facility> listener) {
		if (listener != null) {
			new AsyncTask<Void, Void, List<Facility>>() {

				@Override
				protected List<Facility> doInBackground(Void... params) {
					synchronized (database) {
						List<Facility> retVal = null;
						try {
							StringBuffer query = new StringBuffer();
							// Values typed by the user are bound as arguments
							List<String> args = new ArrayList<String>();
							query.append("SELECT ");
							// A null or empty column list selects every column; otherwise the
							// names are joined with commas.
							if (columns == null || columns.length == 0) {
								query.append("*");
							} else {
								query.append(columns[0]);
								for (int i = 1; i < columns.length; i++)
									query.append(", ").append(columns[i]);
							}
							query.append(" FROM ").append("Facilities");
							boolean whereApplied = false;
							
							// Construct WHERE condition
							if (brands != null && brands.length > 0) {
								applyAndOrWhere(query, whereApplied);
								// Each brand matches its enum name only in all lower case or all
								// upper case, so a stored value in mixed case matches neither.
								query.append("bank").append(" = \"").append(brands[0].name().toLowerCase(Environment.getLocale())).append("\"")
								.append(" OR ").append("bank").append(" = \"").append(brands[0].name().toUpperCase(Environment.getLocale())).append("\"");
								for (int i = 1; i < brands.length; i++)
									query.append(" OR ").append("bank").append(" = \"").append(brands[i].name().toLowerCase(Environment.getLocale())).append("\"")
									.append(" OR ").append("bank").append(" = \"").append(brands[i].name().toUpperCase(Environment.getLocale())).append("\"");
								whereApplied = applyCloseWhere(query);
							}
							
							// Range bounds are written into the SQL text, and BETWEEN includes
							// both min and max.
							if (latRange != null) {
								applyAndOrWhere(query, whereApplied);
								query.append("latitude").append(" BETWEEN ").append(latRange.min).append(" AND ").append(latRange.max);
								whereApplied = applyCloseWhere(query);
							}
							if (longRange != null) {
								applyAndOrWhere(query, whereApplied);
								query.append("longitude").append(" BETWEEN ").append(longRange.min).append(" AND ").append(longRange.max);
								whereApplied = applyCloseWhere(query);
							}
							
							if (address != null) {
								applyAndOrWhere(query, whereApplied);
								query.append("streetAddr").append(" LIKE ?");
								// The surrounding % signs let the address match anywhere inside
								// streetAddr.
								args.add("%" + address + "%");
								whereApplied = applyCloseWhere(query);
							}
							if (postcode != null) {
								applyAndOrWhere(query, whereApplied);
								query.append("postcode").append(" = ?");
								args.add(postcode);
								whereApplied = applyCloseWhere(query);
							}
							if (suburb != null) {
								applyAndOrWhere(query, whereApplied);
								query.append("suburb").append(" = ?");
								args.add(suburb);
								whereApplied = applyCloseWhere(query);
							}
							if (state != null) {
								applyAndOrWhere(query, whereApplied);
								query.append("state").append(" = ?");
								args.add(state);
								whereApplied = applyCloseWhere(query);
							}
							
							// args holds one value per ? in the order the conditions were
							// appended, which is the order the placeholders appear in the text.
							Cursor cursor = database.getSqliteDatabase().rawQuery(query.toString(), args.toArray(new String[args.size()]));
							try {
							Environment.logError("" + cursor.getCount());
							cursor.moveToFirst();
							retVal = new ArrayList<Facility>();
							while (!cursor.isAfterLast()) {
								retVal.add(Facility.getInstance(cursor));
								cursor.moveToNext();
							}
							} finally {
							// Runs even when building a Facility throws, before the outer catch
							// turns the failure into a null result.
							cursor.close();
							}
						} catch (Throwable t) {
							Environment.logError(t);
							retVal = null;
						}
						return retVal;
					}
				}

				protected void onPostExecute(List<Facility> result) {
					listener.onResult(result);
				}

			}.execute((Void[]) null);
		}
	}

	/**
	 * Callback for query results; the list is null when the query failed.
	 */
	public interface LocatorQueryListener<K extends MapObject> {
		void onResult(List<K> result);
	}

}
