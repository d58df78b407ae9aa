/*
 * Installs the locator databases from assets and queries them through the ATM, branch, suburb and
 * facility DB utilities, checking which rows each query returns. Before each test the environment
 * and a ConfigChooserActivity are set up, and then DatabaseUpdateManager, given a descriptor for
 * locator.db, sets up from assets. Each util is opened before it is queried. Queries and opens
 * answer through listeners, so Result keeps the answer and its get runs the main looper until one
 * arrives. ids sorts the returned ids so the expected lists don't depend on query order.
 */
package org.telratro.impl.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telratro.impl.manager.DatabaseUpdateManager;
import org.telratro.ng.recipe.activity.ConfigChooserActivity;
import org.telratro.ng.recipe.base.DatabaseBase;
import org.telratro.ng.recipe.environment.Environment;

/**
 * The offline locator databases as the app ships them (src/main/assets, built from
 * stubs/server/data/locator-db/*.sql), installed by DatabaseUpdateManager and read by the DB utils.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocatorDBUtilsTest {

    /** Town Hall, Sydney: the user's position. */
    private static final MapObject.Coordinate TOWN_HALL = new MapObject.Coordinate(-33.8732, 151.2069);
    /** A box around Sydney's CBD. */
    private static final double MIN_LAT = -33.90, MAX_LAT = -33.85, MIN_LONG = 151.19, MAX_LONG = 151.22;

    @Before
    public void setUp() {
        // as the app's Application does before any screen
        Environment.getInstance((byte) (Environment.PRODUCTION | Environment.XSECURE), "app_properties.PROD.xml");
        // The activity is built before the database manager runs, as the app does before any
        // screen.
        Robolectric.buildActivity(ConfigChooserActivity.class).setup();
        // locator.db is no built-in database of the manager: a caller adds it
        new DatabaseUpdateManager(Collections.singletonList(new DatabaseUpdateManager.DatabaseDescriptor(
                "locator.db", "locator_zip.db", "DatabaseUpdateManager.LOCATOR_DATE"))).setupFromAssets();
    }

    @Test
    public void atmsAllNearestAndById() {
        AtmDBUtil atms = AtmDBUtil.getInstance();
        open(atms::openDatabase);
        // open has already waited for the load listener, so the database is open by the time this
        // check runs.
        assertTrue(atms.isDatabaseOpen());

        Result<List<ATM>> all = new Result<>();
        atms.getAllAtms(all::set);
        assertEquals("[1, 2, 3, 4]", ids(all.get()).toString()); // id 25 lies beyond the first 20
        // Unlike ids, get(2) uses the order the query returns.
        assertEquals("Kogarah ATM", all.get().get(2).name);

        Result<List<ATM>> near = new Result<>();
        // Only ATMs inside the latitude and longitude box are returned, and each one's distance is
        // measured from TOWN_HALL.
        atms.getClosestAtms(MIN_LAT, MIN_LONG, MAX_LAT, MAX_LONG, TOWN_HALL, near::set);
        assertEquals("[1, 2]", ids(near.get()).toString());
        // Entries 0 and 1 follow the query's own order, which here puts the farther ATM first;
        // each distance is checked to within 5 either way.
        assertEquals(1170, near.get().get(0).getDistance(), 5);
        assertEquals(629, near.get().get(1).getDistance(), 5);
        assertEquals("Withdrawals, Deposits", near.get().get(0).services);

        Result<List<ATM>> one = new Result<>();
        atms.getAtm(3, one::set);
        ATM kogarah = one.get().get(0);
        assertEquals("2217", kogarah.postcode);
        assertEquals("7am - 10pm", kogarah.openingHours);
        // Stored coordinates come back as doubles, so they are compared with a tiny delta.
        assertEquals(-33.9631, kogarah.getLatitude(), 1e-9);

        Result<List<ATM>> unknown = new Result<>();
        atms.getAtm(99, unknown::set);
        // An unknown id still calls the listener, with null rather than an empty list; otherwise
        // get would fail with "no answer".
        assertNull(unknown.get());
    }

    @Test
    public void branchesAllNearestByIdAndTheirAtms() {
        BranchDBUtil branches = BranchDBUtil.getInstance();
        open(branches::openDatabase);

        Result<List<Branch>> all = new Result<>();
        branches.getAllBranches(all::set);
        assertEquals("[1, 3, 4]", ids(all.get()).toString()); // no ATM rows, id 22 beyond the first 20
        // The third entry in query order, not the third sorted id.
        Branch adelaide = all.get().get(2);
        assertEquals("BSA", adelaide.bank);
        assertEquals("King William Street Branch", adelaide.name);
        assertEquals("Adelaide", adelaide.suburb);

        Result<List<Branch>> near = new Result<>();
        branches.getClosestBranches(MIN_LAT, MIN_LONG, MAX_LAT, MAX_LONG, TOWN_HALL, near::set);
        // Of the branches, only id 1 lies inside the box.
        assertEquals("[1]", ids(near.get()).toString());
        assertEquals(1170, near.get().get(0).getDistance(), 5);

        Result<List<Branch>> one = new Result<>();
        branches.getBranch(3, one::set);
        assertEquals("112-217", one.get().get(0).bsb);
        assertEquals("Kogarah Branch", one.get().get(0).name);

        Result<List<ATM>> atms = new Result<>();
        // The branch util also answers ATM queries: ATM 2 is the one in the box, and its parent
        // facility is branch 1.
        branches.getClosestAtms(MIN_LAT, MIN_LONG, MAX_LAT, MAX_LONG, TOWN_HALL, atms::set);
        assertEquals("[2]", ids(atms.get()).toString());
        assertEquals(1, atms.get().get(0).parentFacilityId);
        assertEquals(1160, atms.get().get(0).getDistance(), 5);
    }

    @Test
    public void suburbsAllAndByNameAndPostcode() {
        SuburbDBUtil suburbs = SuburbDBUtil.getInstance();
        open(suburbs::openDatabase);

        Result<List<Suburb>> all = new Result<>();
        suburbs.getAllSuburbs(all::set);
        List<String> names = new ArrayList<>();
        for (Suburb s : all.get()) {
            names.add(s.name);
        }
        // Names are in query order, and two different suburbs share the name Richmond.
        assertEquals("[Adelaide, Kogarah, Richmond, Richmond, Sydney]", names.toString());

        Result<List<Suburb>> richmond = new Result<>();
        suburbs.getSuburbs("Richmond", "2753", richmond::set);
        // Adding the postcode narrows the two Richmonds to one.
        assertEquals(1, richmond.get().size());
        assertEquals("NSW", richmond.get().get(0).state);
        assertEquals(150.7510, richmond.get().get(0).getLongitude(), 1e-9);
    }

    @Test
    public void facilitiesAllAndFiltered() {
        LocatorDBUtil locator = LocatorDBUtil.getInstance();
        open(locator::openDatabase);

        Result<List<Facility>> all = new Result<>();
        locator.getAllFacilities(all::set);
        assertEquals("[1, 2, 3, 4, 5]", ids(all.get()).toString());

        // brands match their name in lower or upper case: "bom" and "STG"
        Result<List<Facility>> brands = new Result<>();
        locator.getFacilities(null, new Facility.BRAND[] {Facility.BRAND.STG, Facility.BRAND.BOM},
                null, null, null, null, null, null, brands::set);
        // Facility 4 matches neither brand.
        assertEquals("[1, 2, 3, 5]", ids(brands.get()).toString());

        Result<List<Facility>> inBox = new Result<>();
        locator.getFacilities(null, new Facility.BRAND[] {Facility.BRAND.STG},
                new MapObject.Range(MIN_LAT, MAX_LAT), new MapObject.Range(MIN_LONG, MAX_LONG),
                null, null, null, null, inBox::set);
        // The box leaves 1 and 5 among the STG facilities.
        assertEquals("[1, 5]", ids(inBox.get()).toString());

        Result<List<Facility>> byAddress = new Result<>();
        // The columns array limits the selected columns to id and name. The four text arguments
        // match only facility 1.
        locator.getFacilities(new String[] {"id", "name"}, null, null, null, "George", "2000", "Sydney", "NSW",
                byAddress::set);
        assertEquals("[1]", ids(byAddress.get()).toString());
        assertEquals("Sydney Branch", byAddress.get().get(0).name);
        assertNull(byAddress.get().get(0).bank); // not selected
    }

    /**
     * Lets open take each util's openDatabase as a method reference, so one helper serves all four
     * utils.
     */
    private interface Opener {
        void open(DatabaseBase.DatabaseLoadListener listener);
    }

    /**
     * Waits for the load listener and requires a non-null database.
     */
    private static void open(Opener opener) {
        Result<SQLiteDatabase> db = new Result<>();
        opener.open(db::set);
        assertNotNull(db.get());
    }

    /**
     * Fails on a null list, then returns the ids sorted in a new list, leaving the caller's list
     * in its query order.
     */
    private static List<Integer> ids(List<? extends MapObject> objects) {
        assertNotNull(objects);
        List<Integer> ids = new ArrayList<>();
        for (MapObject o : objects) {
            ids.add(o.id);
        }
        Collections.sort(ids);
        return ids;
    }

    /** A listener's answer, waited for while the main looper runs. */
    static final class Result<T> {
        /**
         * Volatile because set can run on another thread while get polls. Since value is written
         * before done, a reader that sees done as true also sees the value.
         */
        private volatile boolean done;
        private T value;

        void set(T value) {
            this.value = value;
            done = true;
        }

        T get() {
            // Each pass runs the main looper's pending tasks, so posted callbacks can fire, then
            // sleeps 5 ms to let other threads work. After 10 seconds without an answer the
            // assertion fails, and an interrupt is turned into an AssertionError.
            for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertTrue("no answer", done);
            return value;
        }
    }
}
