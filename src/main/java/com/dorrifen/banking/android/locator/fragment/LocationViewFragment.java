/*
 * Shows one location passed in as an argument as a single map marker with its info window open,
 * and centres the camera on it. When the base class reports the map is ready, the location is read
 * back and its pin is chosen: a domestic location's pin comes at once from the base class's
 * bank-type lookup, while a global ATM's pin arrives later through getGlobalAtmPin's callback,
 * which then adds the marker. The camera moves right away in both cases. getLocationFromMarker
 * returns this one location for every marker, so the base info window adapter always shows it, and
 * the other map hooks do nothing.
 */
package com.dorrifen.banking.android.locator.fragment;

import android.os.Bundle;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dorrifen.banking.location.model.DomesticLocation;
import com.dorrifen.banking.location.model.GlobalAtm;
import com.dorrifen.banking.location.model.Location;

import java.util.Map;

/**
 * Shows pin at its Defined location.
 */
public class LocationViewFragment extends LocatorBaseMapFragment {
	private static final String TAG = LocationViewFragment.class.getSimpleName();

	private static final String LOCATION_BUNDLE_KEY = "location";
	/**
	 * Both pin paths add their marker under this one key.
	 */
	private static final String MARKER_KEY = "dummy_key"; // There should only ever be one marker so this is ok.

	private Location location;

	public static LocationViewFragment newInstance(Location location) {
		LocationViewFragment fragment = new LocationViewFragment();
		Bundle args = new Bundle();
		// Stored as Serializable; onMapSetupComplete casts it back to Location under the same key.
		args.putSerializable(LOCATION_BUNDLE_KEY, location);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void onMapSetupComplete() {
		// super runs first because it builds the pin descriptors and the global pin cache that the
		// lookups below use.
		super.onMapSetupComplete();

		location = (Location) getArguments().getSerializable(LOCATION_BUNDLE_KEY);

		if (location != null) {
			final LatLng markerLatLng = new LatLng(location.getLatitude(), location.getLongitude());

			// A location that is neither a domestic location nor a global ATM gets no marker,
			// though the camera still moves to it.
			if (location instanceof DomesticLocation) {
				BitmapDescriptor bitmapDescriptor = getDomesticLocationBitmapDescriptor((DomesticLocation)location);
				Marker marker = addMarker(MARKER_KEY, markerLatLng, "", "", bitmapDescriptor);
				marker.showInfoWindow();
			} else if (location instanceof GlobalAtm) {
				getGlobalAtmPin(getActivity(), location.getBrandCode(),
					new GlobalPinListener() {
						@Override
						public void onGlobalPinObtained(BitmapDescriptor pin) {
							// Runs when the pin is delivered, which is immediate for a cached or
							// default pin and deferred while an image loads; the pin is null if
							// the load fails.
							Marker marker = addMarker(MARKER_KEY, markerLatLng, "", "", pin);
							marker.showInfoWindow();
						}
					}
				);
			}

			changeCamera(markerLatLng, false, false);
		}
	}

	@Override
	protected void onAfterCameraUpdated(CameraPosition cameraPosition, Map<String, Object> payload) {}

	@Override
	protected void onZoomChanged() {}

	@Override
	protected void onMapInitialTouch() {}

	@Override
	protected void onBeforeCameraUpdated(CameraPosition cameraPosition, Map<String, Object> payload) {}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the click unconsumed.
		return false;
	}

	@Override
	protected void onMarkerWindowClicked(Marker marker) {}

	/**
	 * The same location is returned for any marker.
	 */
	@Override
	protected Location getLocationFromMarker(Marker marker) {
		return location;
	}
}
