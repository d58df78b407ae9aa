/*
 * Stand-in for Google Play services (play-services-maps): not served to this build, so this class
 * takes its place with the members the app calls, the old getMap() included. A support Fragment
 * whose view is a plain map-coloured FrameLayout standing for the map; its GoogleMap is made with
 * the first view (with the GoogleMapOptions of the "MapOptions" argument) and kept while the
 * fragment lives. getMap() is null until the view is made; getMapAsync tells the callback on the
 * main thread once the map is there.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private static final int MAP_BACKGROUND = 0xFFE5E3DF;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(MAP_BACKGROUND);
        if (map == null) {
            GoogleMapOptions options = null;
            Bundle arguments = getArguments();
            if (arguments != null) {
                arguments.setClassLoader(GoogleMapOptions.class.getClassLoader());
                options = arguments.getParcelable("MapOptions");
            }
            map = new GoogleMap(inflater.getContext().getApplicationContext(), options);
        }
        map.attach(view);
        for (OnMapReadyCallback callback : pendingCallbacks) {
            tellMapReady(callback);
        }
        pendingCallbacks.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            map.detach();
        }
        super.onDestroyView();
    }

    public final GoogleMap getMap() {
        return map;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pendingCallbacks.add(callback);
        } else {
            tellMapReady(callback);
        }
    }

    private void tellMapReady(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
