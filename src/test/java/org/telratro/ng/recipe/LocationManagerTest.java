/*
 * Drives the framework's LocationManager singleton on Robolectric's location service: an enquiry
 * that times out, one that locks on a simulated GPS fix, and a repeat that reuses that lock
 * without a refresh. setUp grants both location permissions and clears the singleton by
 * reflection, so getInstance binds to this test's screen. Lock records each callback in volatile
 * fields that Framework.idleUntil polls.
 */
package org.telratro.ng.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telratro.ng.recipe.manager.LocationManager;

/** The framework's location lock over the device's providers (Robolectric's location service). */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    @Before
    public void setUp() throws Exception {
        Framework.environment(Framework.TEST_MODE, "SIT");
        Robolectric.buildActivity(Framework.Screen.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the manager is made, so its requests to the providers are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // a singleton bound to the screen current when it was made: made afresh for this test's device
        Field instance = LocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        Framework.clearEnvironment();
    }

    @Test
    public void aPositionComesWithinTheTimeoutOrTheTimeoutIsReported() throws Exception {
        LocationManager locations = LocationManager.getInstance();

        // the device reports nothing in time
        Lock late = new Lock();
        // A 200 ms timeout, with no position simulated, so only the timer can answer.
        locations.getLocation(late, true, 200);
        // the timer's thread tells the listeners first, then ends the enquiry: ask again once it has
        Framework.idleUntil(() -> late.error != null && !acquiring(locations));
        // The message joined with the error type and the flag, which is false because no good
        // location exists yet.
        assertEquals("Your location could not be found in time. NO_LOCATION false", late.error);
        assertNull(late.locked);

        // the GPS provider reports a position
        Lock lock = new Lock();
        // A 10 s timeout, so the simulated fix, not the timer, ends this enquiry.
        locations.getLocation(lock, true, 10000);
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.8688);
        here.setLongitude(151.2093);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Framework.idleUntil(() -> lock.locked != null);
        // Compared within 1e-9, which is close enough to show it is the simulated fix.
        assertEquals(-33.8688, lock.locked.getLatitude(), 1e-9);
        assertNull(lock.error);

        // asked again without a refresh: the locked position at once
        Lock again = new Lock();
        locations.getLocation(again, false, 10000);
        // Answered during the call itself with the same object, so no wait is needed.
        assertSame(lock.locked, again.locked);
    }

    /**
     * Reads the private flag by reflection; it stays true until the enquiry has ended.
     */
    private static boolean acquiring(LocationManager locations) throws Exception {
        Field acquiring = LocationManager.class.getDeclaredField("isAcquiringLocation");
        acquiring.setAccessible(true);
        return acquiring.getBoolean(locations);
    }

    /**
     * Fields are volatile because the callbacks may come from the timer's thread while the test
     * polls from its own.
     */
    private static final class Lock implements LocationManager.LocationLockListener {
        volatile Location locked;
        volatile String error;

        public void locationError(String error, LocationManager.ERROR errorType, boolean goodLocationExists) {
            this.error = error + " " + errorType + " " + goodLocationExists;
        }

        public void locationLocked(Location location) {
            locked = location;
        }

        public void locationPredicted(Location location) {
        }
    }
}
