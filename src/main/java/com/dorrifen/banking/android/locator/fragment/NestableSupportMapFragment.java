/*
 * Gives the fragment's GoogleMap, taken from getMap, to an optional listener as soon as the
 * fragment's view is created.
 */
package com.dorrifen.banking.android.locator.fragment;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class NestableSupportMapFragment extends SupportMapFragment {

    public static NestableSupportMapFragment newInstance() {
        return new NestableSupportMapFragment();
    }

    /**
     * Callers subclass this to receive the map.
     */
    public abstract static class MapViewCreatedListener {
        public abstract void onMapCreated(GoogleMap googleMap);
    }
    private MapViewCreatedListener mMapViewCreatedListener;

    public void setMapViewCreatedListener(MapViewCreatedListener listener)
    {
        mMapViewCreatedListener = listener;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        // The listener must be set before the view is created; if it is set later, it is never
        // called.
        if ( mMapViewCreatedListener != null ) {
            mMapViewCreatedListener.onMapCreated(getMap());
        }
    }
}
