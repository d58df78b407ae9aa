/*
 * Stand-in for Google Play services (play-services-maps): not served to this build, so this class
 * takes its place with the members the app calls, old ones included (setOnCameraChangeListener).
 * No tiles are drawn: the map keeps its markers, camera and listeners and calls back as the maps
 * library does, on the main thread:
 * - moveCamera/animateCamera set the camera at once (zoom kept within 2..21) and then tell the
 *   OnCameraChangeListener; newLatLngBounds is fitted to the map view's size (the screen's before
 *   the view is laid out);
 * - the OnMapLoadedCallback is told once the map is there;
 * - showInfoWindow puts the InfoWindowAdapter's view (else the title and snippet) on the map view;
 * - setMyLocationEnabled(true) needs a location permission (SecurityException otherwise).
 * For code that stands in for the user: getMarkers(), clickMarker() (the OnMarkerClickListener,
 * and unless it consumes the click the default: camera to the marker, info window shown) and
 * clickInfoWindow().
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0);
    private boolean myLocationEnabled;
    private String contentDescription;
    private FrameLayout mapView;

    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private InfoWindowAdapter infoWindowAdapter;

    private Marker infoWindowMarker;
    private View infoWindowView;

    private final Marker.Owner owner = new Marker.Owner() {
        @Override
        public void removeMarker(Marker marker) {
            if (marker == infoWindowMarker) {
                hideInfoWindow();
            }
            markers.remove(marker);
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (markers.contains(marker)) {
                GoogleMap.this.showInfoWindow(marker);
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }
    };

    GoogleMap(Context context, GoogleMapOptions options) {
        this.context = context;
        if (options != null && options.mapToolbarEnabled != null) {
            uiSettings.setMapToolbarEnabled(options.mapToolbarEnabled);
        }
    }

    /** The map is shown in this view (SupportMapFragment's). */
    void attach(FrameLayout view) {
        mapView = view;
        view.setContentDescription(contentDescription);
        if (infoWindowMarker != null) {
            showInfoWindow(infoWindowMarker);
        }
    }

    void detach() {
        if (mapView != null && infoWindowView != null) {
            mapView.removeView(infoWindowView);
        }
        mapView = null;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(owner, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        hideInfoWindow();
        markers.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, widthPx(), heightPx(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    /** The stand-in has no animation: the camera is at the end of it at once. */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    public void setContentDescription(String description) {
        contentDescription = description;
        if (mapView != null) {
            mapView.setContentDescription(description);
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A later callback replaces one that has not been told yet. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback loaded = mapLoadedCallback;
                mapLoadedCallback = null;
                if (loaded != null) {
                    loaded.onMapLoaded();
                }
            }
        });
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** A tap on the marker; true if the OnMarkerClickListener consumed it. */
    public boolean clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            return false;
        }
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!consumed && markers.contains(marker)) {
            changeCamera(new CameraUpdate(new CameraPosition(marker.getPosition(), camera.zoom, camera.bearing)));
            showInfoWindow(marker);
        }
        return consumed;
    }

    /** A tap on the shown info window of the marker; false if it is not shown. */
    public boolean clickInfoWindow(Marker marker) {
        if (marker == null || marker != infoWindowMarker) {
            return false;
        }
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
        return true;
    }

    private void changeCamera(CameraUpdate update) {
        CameraPosition next = update.resolve(widthPx(), heightPx(), density());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        final CameraPosition position = zoom == next.zoom ? next : new CameraPosition(next.target, zoom, next.bearing);
        camera = position;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    private void showInfoWindow(Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null && marker.getTitle() != null) {
            view = defaultInfoWindow(marker);
        }
        hideInfoWindow();
        if (view == null) {
            return;
        }
        infoWindowMarker = marker;
        infoWindowView = view;
        if (mapView != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    private void hideInfoWindow() {
        if (mapView != null && infoWindowView != null && infoWindowView.getParent() == mapView) {
            mapView.removeView(infoWindowView);
        }
        infoWindowMarker = null;
        infoWindowView = null;
    }

    private View defaultInfoWindow(Marker marker) {
        LinearLayout window = new LinearLayout(context);
        window.setOrientation(LinearLayout.VERTICAL);
        window.setBackgroundColor(Color.WHITE);
        int padding = (int) (8 * density());
        window.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        title.setTextColor(Color.BLACK);
        window.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            window.addView(snippet);
        }
        return window;
    }

    private int widthPx() {
        return mapView != null && mapView.getWidth() > 0 ? mapView.getWidth()
                : context.getResources().getDisplayMetrics().widthPixels;
    }

    private int heightPx() {
        return mapView != null && mapView.getHeight() > 0 ? mapView.getHeight()
                : context.getResources().getDisplayMetrics().heightPixels;
    }

    private float density() {
        return context.getResources().getDisplayMetrics().density;
    }
}
