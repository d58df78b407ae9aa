/*
 * Shows one pin on a lite-mode Google map, centred and zoomed on it. newInstance packs the map
 * options, marker position, pin drawable resource id and optional description into the fragment
 * arguments. onViewCreated reads the position and description back into fields, then
 * updateMapMarker waits for the map and adds the marker and moves the camera. doesMarkerExist
 * compares a position against the one shown, which is only known once onViewCreated has run.
 */
package com.dorrifen.banking.android.locator.fragment;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorrifen.banking.commons.logging.Log;

public class MapTileFragment extends SupportMapFragment {

    private static final String TAG = MapTileFragment.class.getSimpleName();

    /**
     * These keys link newInstance to the code that reads the arguments back, so a key renamed in
     * one place must be renamed in the other.
     */
    private static final String MARKER_POSITION_KEY = "marker_position_key";
    private static final String PIN_RESOURCE_KEY = "pin_key";
    private static final String CONTENT_DESCRIPTION_KEY = "content_description_key";

    /**
     * Stays null until onViewCreated runs, and also when no position was put in the arguments.
     */
    private LatLng markerPosition;
    private String markerContentDescription;

    /**
     * Passes a null description, so the marker is added with a null title.
     */
    public static MapTileFragment newInstance(LatLng markerPosition, int pinResourceId) {
        return newInstance(markerPosition, pinResourceId, null);
    }

    public static MapTileFragment newInstance(LatLng markerPosition, int pinResourceId, String pinContentDescription) {
        MapTileFragment fragment = new MapTileFragment();
        GoogleMapOptions options = new GoogleMapOptions();
        // Lite mode and a disabled map toolbar are the only options set; they travel with the
        // marker data in the same arguments bundle.
        options.liteMode(true);
        options.mapToolbarEnabled(false);
        Bundle bundle = new Bundle();
        bundle.putParcelable("MapOptions", options);
        bundle.putParcelable(MARKER_POSITION_KEY, markerPosition);
        bundle.putInt(PIN_RESOURCE_KEY, pinResourceId);
        bundle.putString(CONTENT_DESCRIPTION_KEY, pinContentDescription);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        // Cleared first so that, if there are no arguments, the earlier value is not reused and
        // updateMapMarker takes its warning path.
        markerPosition = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            markerPosition = arguments.getParcelable(MARKER_POSITION_KEY);
            markerContentDescription = arguments.getString(CONTENT_DESCRIPTION_KEY);
        }
        updateMapMarker();
    }

    /**
     * True only when both positions are non-null and equal; a null argument, or a call before
     * onViewCreated, gives false.
     */
    public boolean doesMarkerExist(LatLng markerPosition) {
        return (markerPosition != null && this.markerPosition != null) ?
                this.markerPosition.equals(markerPosition) : false;
    }

    private void updateMapMarker() {
        // With no position, nothing is asked of the map, so no marker is added and the camera
        // stays where it was.
        if (markerPosition == null) {
            Log.warn(TAG, "markerPosition not set.");
        } else {
            // The callback runs later and reads markerPosition and markerContentDescription as
            // they are then, not as they were when it was queued.
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(markerPosition);
                    // The map's own description is cleared, and the marker title carries the
                    // description instead.
                    googleMap.setContentDescription(null);
                    markerOptions.title(markerContentDescription);
                    Bundle arguments = getArguments();
                    // The arguments are non-null here because markerPosition can only be set from
                    // them; if the pin key were missing, getInt would return 0.
                    int pinResource = arguments.getInt(PIN_RESOURCE_KEY);
                    BitmapDescriptor bitmapDescriptor =
                            BitmapDescriptorFactory.fromResource(pinResource);
                    markerOptions.icon(bitmapDescriptor);
                    googleMap.addMarker(markerOptions);

                    // The camera is centred on the marker at zoom 15 and moved without animation.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(markerPosition)      // Sets the center of the map to marker
                            .zoom(15F)                   // Sets the zoom
                            .build();                    // Creates a CameraPosition from the builder
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            });
        }
    }
}
