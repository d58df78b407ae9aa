/*
 * Opens the map as the app does, with the device near the first search result. It waits for
 * markers, taps the list button, and replays the intent that tap recorded to build ListActivity.
 * The rows must come in ascending distance from the device, and tapping a row must start
 * DetailsActivity carrying that row's location.
 */
package com.dorrifen.banking.android.locator;

import static com.dorrifen.banking.android.locator.LocatorApp.DEVICE_LATITUDE;
import static com.dorrifen.banking.android.locator.LocatorApp.DEVICE_LONGITUDE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dorrifen.banking.android.locator.activity.DetailsActivity;
import com.dorrifen.banking.android.locator.activity.ListActivity;
import com.dorrifen.banking.android.locator.activity.MapActivity;
import com.dorrifen.banking.location.model.Location;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list of the nearest branches and ATMs, opened from the map's list button.
 */
@RunWith(RobolectricTestRunner.class)
public class NearestListTest extends LocatorApp {

    @Before
    public void deviceNearGeorgeStreet() {
        // Distances in the rows are measured from this fix, and the permission is granted so the
        // screens can read it.
        LocatorApp.deviceAt(DEVICE_LATITUDE, DEVICE_LONGITUDE, true);
    }

    @Test
    public void theListShowsTheNearestByDistanceAndARowOpensItsDetails() throws Exception {
        // locateUs is the intent the app starts the map with for its one brand.
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                LocatorApp.locateUs(RuntimeEnvironment.getApplication())).setup().get();
        GoogleMap googleMap = LocatorApp.map(map.getContentFragment());
        // Markers appear only once the search has answered, so the list opened after this has
        // results to show.
        LocatorApp.idleUntil(() -> !googleMap.getMarkers().isEmpty());
        // The map's filter navigation button starts the list screen, which the next assert pins.
        map.findViewById(R.id.filter_navigation_button).performClick();
        Intent listIntent = shadowOf(map).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), listIntent.getComponent().getClassName());

        ListActivity screen = Robolectric.buildActivity(ListActivity.class, listIntent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        LocatorApp.idleUntil(() -> list.getAdapter().getCount() > 0);
        // Each row reads type label, name, address and distance. They are ordered 64m, 191m,
        // 5.0km, 8.0km, 19.8km: under a kilometre shows whole metres, beyond it kilometres to one
        // decimal.
        assertEquals("[[ATM, Wynyard Station, Wynyard Concourse, Sydney NSW 2000, 64m], "
                + "[BRANCH & ATM, Sydney George Street, 182 George Street, Sydney NSW 2000, 191m], "
                + "[BRANCH, Bondi Junction, 500 Oxford Street, Bondi Junction NSW 2022, 5.0km], "
                + "[ATM, Chatswood Interchange, 436 Victoria Avenue, Chatswood NSW 2067, 8.0km], "
                + "[BRANCH & ATM, Parramatta, 220 Church Street, Parramatta NSW 2150, 19.8km]]", LocatorApp.rows(list).toString());

        // Position 1 is the second row, so the details started must carry that row's location,
        // checked by name.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Sydney George Street", ((Location) details.getSerializableExtra("location")).getName());
    }
}
