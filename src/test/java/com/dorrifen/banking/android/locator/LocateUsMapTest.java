/*
 * Checks the map screen that the Locate-us intent from LocatorApp.locateUs opens, with the device
 * placed by LocatorApp.deviceAt and location searches answered by the test server. The first test
 * follows the usual path: the camera starts on the device, a cluster is tapped until single pins
 * show, a drag loads a new area once the finger lifts, and tapping a pin opens DetailsActivity
 * with the Location in its intent. The second covers the location permission being refused and
 * then granted. The third places the device abroad, where partner ATMs are fetched from another
 * host.
 */
package com.dorrifen.banking.android.locator;

import static com.dorrifen.banking.android.locator.LocatorApp.DEVICE_LATITUDE;
import static com.dorrifen.banking.android.locator.LocatorApp.DEVICE_LONGITUDE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorrifen.banking.android.locator.activity.DetailsActivity;
import com.dorrifen.banking.android.locator.activity.MapActivity;
import com.dorrifen.banking.location.model.Location;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The map the home screen's Locate-us tile opens (LocateUsAdapter's intent), against the stand-in's LocateUs search
 * and partner ATM search.
 */
@RunWith(RobolectricTestRunner.class)
public class LocateUsMapTest extends LocatorApp {

    /**
     * Unlike the map helper in FiltersAndSearchTest, this one does not give the window focus.
     */
    private static MapActivity openMap() {
        return Robolectric.buildActivity(MapActivity.class, LocatorApp.locateUs(RuntimeEnvironment.getApplication()))
                .setup().get();
    }

    @Test
    public void theMapShowsTheNearestLocationsAroundTheDeviceAndOpensTheirDetails() throws Exception {
        LocatorApp.deviceAt(DEVICE_LATITUDE, DEVICE_LONGITUDE, true);
        MapActivity screen = openMap();
        GoogleMap map = LocatorApp.map(screen.getContentFragment());
        LocatorApp.idleUntil(() -> !map.getMarkers().isEmpty());

        // With the permission given, the camera starts centred exactly on the device position.
        assertEquals(new LatLng(DEVICE_LATITUDE, DEVICE_LONGITUDE), map.getCameraPosition().target);
        // George Street and Wynyard are one cluster at this zoom: tapping it zooms in until they are apart
        while (LocatorApp.titles(map).contains(null)) {
            map.clickMarker(map.getMarkers().get(0));
            LocatorApp.idleUntil(() -> !map.getMarkers().isEmpty());
        }
        assertEquals("[Sydney George Street, Wynyard Station]", LocatorApp.titles(map).toString());

        // the user drags the map to Bondi Junction: its area is loaded once the finger lifts
        View touch = screen.findViewById(R.id.map_touch_handler_layout);
        // A down event on the touch handler layout starts a drag; the camera is moved while the
        // finger is still down.
        touch.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(-33.8915, 151.25), map.getCameraPosition().zoom, 0)));
        LocatorApp.idleUntil(() -> true);
        // While the finger is down the two earlier markers remain, so no new area has been shown
        // yet.
        assertEquals(2, map.getMarkers().size());
        touch.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 10, 10, 0));
        LocatorApp.idleUntil(() -> LocatorApp.titles(map).contains("Bondi Junction"));
        // After the lift, the search query's upper latitude starts with -33.8, the northern edge
        // of an area around the new centre at -33.8915.
        assertTrue(server.lastHit("www.bank.example").request.query.contains("upperLatitude=-33.8"));

        // tapping a pin shows its info window; tapping that opens the location's details
        Marker bondi = LocatorApp.marker(map, "Bondi Junction");
        map.clickMarker(bondi);
        assertTrue(bondi.isInfoWindowShown());
        assertTrue(LocatorApp.texts(screen.getContentFragment().getView()).contains("Bondi Junction"));
        map.clickInfoWindow(bondi);
        // Clicking the info window starts DetailsActivity, and the Location travels as the
        // serializable extra "location".
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Bondi Junction", ((Location) details.getSerializableExtra("location")).getName());
    }

    @Test
    public void withoutThePermissionTheMapAsksSaysWhenRefusedAndUsesThePositionWhenGranted() throws Exception {
        // The device position is set, but with the permission not given.
        LocatorApp.deviceAt(-33.815, 151.0011, false);
        MapActivity screen = openMap();
        GoogleMap map = LocatorApp.map(screen.getContentFragment());
        // Opening the screen asks for fine location only.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // meanwhile the map shows the centre of Sydney
        LocatorApp.idleUntil(() -> !map.getMarkers().isEmpty());
        // Until a position is known, the map is centred on these fixed coordinates.
        assertEquals(new LatLng(-33.862532, 151.207836), map.getCameraPosition().target);

        // With the rationale flag set, a refusal makes the screen show the
        // locator_location_permission_denied text.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        LocatorApp.idleUntil(() -> LocatorApp.texts(LocatorApp.content(screen)).contains(
                screen.getString(R.string.locator_location_permission_denied)));

        // The permission is given before the second result is delivered, so the grant finds the
        // device position and the camera moves to it.
        LocatorApp.deviceAt(-33.815, 151.0011, true);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        LocatorApp.idleUntil(() -> LocatorApp.titles(map).contains("Parramatta"));
        assertEquals(new LatLng(-33.815, 151.0011), map.getCameraPosition().target);
    }

    @Test
    public void abroadThePartnersAtmsShowOnTheMap() throws Exception {
        LocatorApp.deviceAt(51.5074, -0.1278, true);
        MapActivity screen = openMap();
        GoogleMap map = LocatorApp.map(screen.getContentFragment());
        // Waits for exactly five markers, because partner pins only appear as their images load;
        // the titles are then compared through a TreeSet, which sorts them so the order of arrival
        // does not matter.
        LocatorApp.idleUntil(() -> map.getMarkers().size() == 5);

        // At least one request went to the partner ATM host rather than to the bank's server.
        assertTrue(server.hits().stream().anyMatch(h -> h.request.host.equals("app.ehoundplatform.com")));
        // each partner's pins come as its pin image is loaded
        assertEquals("[King's Cross, Opera, Queen Street, Times Square, Trafalgar Square]",
                new TreeSet<>(LocatorApp.titles(map)).toString());
        // no branch and ATM filters abroad
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.atm_filter_button).getVisibility());
    }
}
