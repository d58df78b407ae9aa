/*
 * Base for map screens: it nests a retained map fragment, configures the GoogleMap once it
 * arrives, and turns camera changes into subclass callbacks. Camera changes not flagged as
 * code-driven go through onCameraChange to cameraPositionUpdated, which always calls
 * onBeforeCameraUpdated and calls onAfterCameraUpdated only at zoom 4 or more. While a finger is
 * on the map, the newest position is held back and replayed on release. An animated move made in
 * code can be flagged so the next camera-change callback is skipped. Markers are kept in an LRU
 * cache of 200 that removes evicted markers from the map.
 */
package com.dorrifen.banking.android.locator.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorrifen.banking.android.commons.base.BaseFragment;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.locator.view.TouchInterceptFrameLayout;
import com.dorrifen.banking.commons.logging.Log;

import java.util.Map;

public abstract class BaseMapFragment extends BaseFragment
        implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraChangeListener {

    private static final String TAG = BaseMapFragment.class.getSimpleName();

    private GoogleMap mMap;

    /**
     * Maps each added marker to its caller-given key. It is created in setUpMap, so addMarker,
     * getMarkerKey and clearMap throw NullPointerException if called before setup.
     */
    private LruCache<Marker, String> mMarkerKeysMap;

    private TouchInterceptFrameLayout touchInterceptor;

    /**
     * Wall-clock millis of the latest touch start, or -1 before any touch.
     */
    private long lastTimeMapTouchStarted = -1;

    /**
     * Whole-number zoom from the last unflagged camera change; ZOOM_NOT_SET makes sure the first
     * change never reports a zoom change.
     */
    private int previousZoom = ZOOM_NOT_SET;

    /**
     * True from any non-up, non-cancel touch event until an ACTION_UP or ACTION_CANCEL.
     */
    private boolean isMapBeingTouched = false;

    private boolean mapLoaded = false;

    /**
     * Set by changeCameraInternal for animated moves; onCameraChange then skips exactly one
     * callback and clears it.
     */
    private boolean cameraAnimatedByCode = false;

    /**
     * Newest camera position seen while touched; it is replayed and cleared when the touch ends.
     */
    private CameraPosition lastIgnoredCameraPosition;

    /**
     * Minimum whole-number zoom at which onAfterCameraUpdated runs.
     */
    public static final int SERVICES_MIN_ZOOM_LEVEL = 4;

    private static final int ZOOM_NOT_SET = -1;

    private static final long LAST_CAMERA_MOVED_NOT_SET = -1;

    private static final float DEFAULT_ZOOM_LEVEL = 14;
    private static final int DEFAULT_BEARING = 0;

    /**
     * Capacity of the marker cache: adding the 201st marker evicts the least recently used entry
     * and removes its marker from the map.
     */
    private static final int MAX_MARKERS = 200;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_locator_map, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        touchInterceptor = (TouchInterceptFrameLayout) view.findViewById(R.id.map_touch_handler_layout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

       // Set here because touchInterceptor is looked up in onViewCreated, which runs first.
       touchInterceptor.setTouchDispatchedListener(new TouchInterceptFrameLayout.TouchDispatchedListener() {
           @Override
           public void onTouchDispatched(MotionEvent ev) {
               if (mMap != null) {
                   boolean next = ev.getAction() != MotionEvent.ACTION_UP && ev.getAction() != MotionEvent.ACTION_CANCEL;
                   boolean changed = next != isMapBeingTouched;

                   isMapBeingTouched = next;

                   // The hook fires on both transitions, at touch start and at touch end, but not
                   // on moves in between.
                   if (changed) {
                       if (isMapBeingTouched) {
                           lastTimeMapTouchStarted = System.currentTimeMillis();
                       }
                       onMapInitialTouch();
                   }
                   // Replays the held position once, with null params, after the finger lifts.
                   if (!isMapBeingTouched && lastIgnoredCameraPosition != null) {
                       // map was touched and camera update delayed - update the camera for the last known position
                       cameraPositionUpdated(lastIgnoredCameraPosition, null);
                       lastIgnoredCameraPosition = null;

                   }
               }
           }
       });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is set up lazily; mMap stays null until the nested fragment reports its map,
        // which is why map users check for null.
        setUpMapIfNeeded();
    }

    @Override
    public final void onCameraChange(CameraPosition cameraPosition) {

        if (cameraAnimatedByCode) {
            cameraAnimatedByCode = false;
        } else {
            // Zoom is truncated to int, so going from 14.1 to 14.9 reports nothing, while going
            // from 14.9 to 15.0 calls onZoomChanged.
            int zoom = (int) cameraPosition.zoom;

            // notify only when the zoom level changed from a known previous level
            if (previousZoom != ZOOM_NOT_SET && previousZoom != zoom) {
                onZoomChanged();
            }

            previousZoom = zoom;

            // While touched, only the newest position is kept, so a drag yields one update on
            // release instead of one per frame.
            if (isMapBeingTouched) {
                lastIgnoredCameraPosition = cameraPosition;
            }
            else {
                lastIgnoredCameraPosition = null;
                cameraPositionUpdated(cameraPosition, null);
            }
        }
    }

    protected abstract void onZoomChanged();

    protected abstract void onMapSetupComplete();

    protected abstract void onBeforeCameraUpdated(CameraPosition cameraPosition, Map<String, Object> params);

    protected abstract void onAfterCameraUpdated(CameraPosition cameraPosition, Map<String, Object> params);

    protected abstract void onMapInitialTouch();

    protected abstract boolean isMyLocationButtonEnabled();

    protected abstract void onMarkerWindowClicked(Marker marker);

    protected final void cameraPositionUpdated(CameraPosition cameraPosition, Map<String, Object> params) {

        Log.debug(TAG, "cameraPositionUpdated");

        // Truncated the same way, so at zoom 3.9 the value is 3 and only onBeforeCameraUpdated
        // runs.
        int zoom = (int) cameraPosition.zoom;

        onBeforeCameraUpdated(cameraPosition, params);

        if (zoom >= SERVICES_MIN_ZOOM_LEVEL) {
            onAfterCameraUpdated(cameraPosition, params);
        }
    }

    private void setUpMapIfNeeded() {

        // The nested map fragment is added only while mMap is null; resumes after the map has
        // arrived skip this.
        if (mMap == null) {

            FragmentManager fm = getChildFragmentManager();

            final NestableSupportMapFragment mapFragment = NestableSupportMapFragment.newInstance();
            mapFragment.setMapViewCreatedListener(new NestableSupportMapFragment.MapViewCreatedListener() {
                @Override
                public void onMapCreated(GoogleMap googleMap) {
                    setUpMap(googleMap);
                }
            });

            // Retaining the nested fragment keeps its map across configuration changes.
            mapFragment.setRetainInstance(true);
            fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();
        }
    }

    private void setUpMap(GoogleMap googleMap) {
        if (googleMap != null) {
            mMap = googleMap;
            // A SecurityException here is caught and logged, and setup continues.
            enableMyLocation();
            googleMap.setOnMarkerClickListener(this);

            googleMap.setOnCameraChangeListener(this);

            UiSettings uiSettings = googleMap.getUiSettings();

            uiSettings.setMyLocationButtonEnabled(isMyLocationButtonEnabled());

            uiSettings.setMapToolbarEnabled(false);

            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    onMarkerWindowClicked(marker);
                }
            });

            // entryRemoved runs on eviction and on evictAll, so the subclass hook receives the key
            // and the marker itself is taken off the map.
            mMarkerKeysMap = new LruCache<Marker, String>(MAX_MARKERS) {
                @Override
                protected void entryRemoved(boolean evicted, Marker key, String oldValue, String newValue) {
                    BaseMapFragment.this.onBeforeMarkerRemoved(oldValue);
                    if (key != null) {
                        key.remove();
                    }
                }
            };

            // mapLoaded is set here, during setup, together with mMap.
            mapLoaded = true;
            onMapSetupComplete();
        }

    }

    protected GoogleMap getMap() {
        return mMap;
    }

    public LatLng getCurrentPosition() {

        // Returns the camera target, not the device location.
        return mMap != null ? mMap.getCameraPosition().target : null;
    }

    public boolean enableMyLocation() {

        if (mMap != null) {
            try {
                // Returns true when my-location is on afterwards, and false when the map is
                // missing or a SecurityException is thrown.
                if (!mMap.isMyLocationEnabled()) {
                    mMap.setMyLocationEnabled(true);
                }
                return true;
            } catch (SecurityException ex) {
                Log.error(TAG, ex);
            }
        }

        return false;
    }

    public void changeCamera(LatLng location, boolean animate, boolean isCameraAnimatedByCode) {

        // Uses a fixed zoom of 14 and a north-up bearing.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(location)
                .zoom(DEFAULT_ZOOM_LEVEL)
                .bearing(DEFAULT_BEARING)
                .build();

        changeCamera(cameraPosition, animate, isCameraAnimatedByCode);
    }

    public void changeCamera(LatLng location, float zoom, boolean animate, boolean isCameraAnimatedByCode) {

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(location)
                .zoom(zoom)
                .bearing(DEFAULT_BEARING)
                .build();

        changeCamera(cameraPosition, animate, isCameraAnimatedByCode);
    }

    public void changeCamera(CameraPosition cameraPosition, boolean animate, boolean isCameraAnimatedByCode) {

        changeCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), animate, isCameraAnimatedByCode);
    }

    public void changeCamera(final CameraUpdate cameraUpdate, final boolean animate, final boolean isCameraAnimatedByCode) {

        // Calls made before the map exists are dropped.
        if (mMap != null) {
            if (mapLoaded) {
                changeCameraInternal(cameraUpdate, animate, isCameraAnimatedByCode);
            } else {
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        changeCameraInternal(cameraUpdate, animate, isCameraAnimatedByCode);
                    }
                });
            }
        }
    }

    private void changeCameraInternal(CameraUpdate cameraUpdate, boolean animate, boolean isCameraAnimatedByCode) {
        if (animate) {
            // Only animated moves set the flag; an instant moveCamera still reaches onCameraChange
            // as an unflagged change.
            cameraAnimatedByCode = isCameraAnimatedByCode;
            mMap.animateCamera(cameraUpdate);
        } else {
            mMap.moveCamera(cameraUpdate);
        }
    }

    public void onBeforeMarkerRemoved(String key) {
        // do nothing, allow subclasses to handle the case if necessary
    }

    public Marker addMarker(final String markerKey, LatLng markerPosition, String markerTitle, String markerSnippet, BitmapDescriptor markerIcon) {

        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(markerPosition);

        if (markerTitle != null) {
            markerOptions.title(markerTitle);
        }
        if (markerSnippet != null) {
            markerOptions.snippet(markerSnippet);
        }

        markerOptions.icon(markerIcon);

        // Requires the map to be set up, since getMap returns null before then.
        Marker marker = getMap().addMarker(markerOptions);

        // A put makes the marker most recent; when the cache is full, the oldest entry is evicted
        // and its marker removed.
        mMarkerKeysMap.put(marker, markerKey);

        return marker;
    }

    public String getMarkerKey(Marker marker) {

        // get also refreshes the marker's recency; an untracked marker gives null.
        return mMarkerKeysMap.get(marker);
    }

    public void clearMap() {
        Log.debug(TAG, "Map cleared");
        // Evicting first makes onBeforeMarkerRemoved run for each tracked key before the map drops
        // all markers.
        mMarkerKeysMap.evictAll();
        getMap().clear();
    }

    public long getLastTimeMapTouchStarted() {
        return lastTimeMapTouchStarted;
    }

    public boolean hasMapLoaded() {

        return mapLoaded;
    }
}
