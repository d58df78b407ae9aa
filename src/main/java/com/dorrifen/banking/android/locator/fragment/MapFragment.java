/*
 * Shows bank locations on a map for whatever region the camera settles on, fetching them from a
 * locate-us service and drawing one marker per result. Each camera update becomes a
 * LocationRequestParams snapshot; requestLocationData sends a domestic area search or a global ATM
 * search, and the MapServiceListener callback hands the data to a handler on the UI thread. The
 * handler adds markers and records them in key-based caches. While a request runs, only the newest
 * camera snapshot is queued, and it is run when the current response ends the cycle.
 * lastTimeMapCleared, captured by each listener, causes responses that predate a clear to be
 * dropped. onMapSetupComplete must run before any cache-using method, because the caches are
 * created there.
 */
package com.dorrifen.banking.android.locator.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.dorrifen.banking.android.commons.util.NetworkCheck;
import com.dorrifen.banking.android.locator.activity.DetailsActivity;
import com.dorrifen.banking.android.locator.model.BankType;
import com.dorrifen.banking.android.locator.model.LocationAware;
import com.dorrifen.banking.android.locator.model.LocatorFilterable;
import com.dorrifen.banking.android.locator.model.LocatorListener;
import com.dorrifen.banking.android.locator.model.LocatorRegionType;
import com.dorrifen.banking.android.locator.model.NetworkMonitor;
import com.dorrifen.banking.android.locator.model.ServiceProvided;
import com.dorrifen.banking.android.locator.util.LocatorUtil;
import com.dorrifen.banking.android.locator.util.MapUtil;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.location.model.DomesticClusterArea;
import com.dorrifen.banking.location.model.DomesticLocation;
import com.dorrifen.banking.location.model.DomesticLocationCollection;
import com.dorrifen.banking.location.model.GlobalAtm;
import com.dorrifen.banking.location.model.GlobalAtmCollection;
import com.dorrifen.banking.location.model.GooglePlaceDetail;
import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.location.model.LocationServiceType;
import com.dorrifen.banking.location.services.service.LocateUsService;
import com.dorrifen.banking.location.services.service.impl.DefaultLocateUsService;
import com.dorrifen.banking.services.event.ServiceEvent;
import com.dorrifen.banking.services.event.ServiceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * A Google Map tailored to displaying locator results
 */
public class MapFragment extends LocatorBaseMapFragment implements LocatorFilterable, NetworkMonitor {

    private static final String TAG = MapFragment.class.getSimpleName();

    /**
     * Caps the zoom sent to the service. Clusters are only drawn while the request zoom is below
     * this value.
     */
    private static final int SERVICES_MAX_ZOOM_LEVEL = 19;
    /**
     * Padding in pixels around the bounds that frame the search centre and the closest result.
     */
    private static final int CLOSEST_MARKER_PADDING_PX = 100;
    /**
     * Sentinel for "never cleared". Listeners created before the first clear capture it too, so
     * their stamps still match.
     */
    private static final long LAST_MAP_CLEAR_NOT_SET = -1L;
    private static final String MAP_CENTRE_BUNDLE_KEY = "map_centre";
    private static final String DEFAULT_SELECTED_LOCATION_BUNDLE_KEY = "default_selected";
    /**
     * Key read by onAfterCameraUpdated to decide whether a closest-result search may follow an
     * empty response.
     */
    private static final String FIND_CLOSET_RESULT_KEY = "findClosestResult";

    /**
     * Fixed camera target used by moveToDefaultLocation.
     */
    private static final LatLng GEORGE_STREET_SYDNEY = new LatLng(-33.862532d, 151.207836d);

    /**
     * Static, so every instance shares this single-entry map. It is filled once in the static
     * block with findClosestResult set to true.
     */
    private static final Map<String, Object> CLOSEST_LOCATIONS_PARAMS = new HashMap<>(1);

    private LocationAware locationAwareListener;
    private LocatorMapListener locateUsListener;
    private LocatorListener locatorListener;

    /**
     * Location id whose marker opens its info window as soon as it is added. It is read from the
     * fragment arguments.
     */
    private String defaultSelectedLocationId;

    private LocationServiceType mLocationServiceType;
    /**
     * Domestic filters. The request converts them to strings, and the listener reads them again if
     * a follow-up closest search is needed.
     */
    private List<ServiceProvided> mServicesProvidedFilter;

    /**
     * Bank types that domestic results must match. They are sent with requests and also checked
     * locally in addDomesticLocationMarkers.
     */
    private Set<BankType> mAllowedBankBranches;

    private LocateUsService locateUsService;

    private Future currentLocationRequest;
    /**
     * Set with currentLocationRequest when a request starts. Both are cleared by the listener's
     * callback only while they still refer to it, so a newer request is never wiped.
     */
    private MapServiceListener currentLocationRequestListener;

    /**
     * Map marker keys to their data. Cluster keys and location keys live in separate maps, so
     * lookups can tell a cluster marker from a location marker.
     */
    private Map<String, DomesticLocation> mDomesticLocationsCache;
    private Map<String, DomesticClusterArea.Cluster> mDomesticClustersCache;

    private Map<String, GlobalAtm> mGlobalLocationsCache;

    /**
     * True from the start of a request until afterLocationsUpdated ends the cycle or onPause
     * resets it. While true, new camera snapshots are queued instead of sent.
     */
    private boolean locationRequestRunning = false;
    /**
     * Time of the last clearMap. Each listener stores this value when it is created, and a
     * mismatch marks its response as stale.
     */
    private long lastTimeMapCleared = LAST_MAP_CLEAR_NOT_SET;

    /**
     * Parameters that override the next camera update's own params. They are used once, then
     * dropped; a user touch also drops them.
     */
    private Map<String, Object> pendingOneTimeCameraParams;
    private LocatorRegionType currentLocatorRegionType;
    /**
     * Holds only the latest snapshot; an earlier queued one is overwritten. It is also filled when
     * a request is attempted offline.
     */
    private LocationRequestParams queuedLocationRequestParams;

    private boolean isInitialLocationSet = false;
    /**
     * Limits the offline dialog to one showing until resetNetworkWarningFlag or
     * onNetworkReconnected clears it.
     */
    private boolean hasNetworkDialogBeenShown = false;

    static {
        CLOSEST_LOCATIONS_PARAMS.put(FIND_CLOSET_RESULT_KEY, true);
    }

    /**
     * The centre and default selection are only stored in arguments here. onMapSetupComplete reads
     * them once the map is ready.
     */
    public static MapFragment newInstance(LatLng mapCentre, String defaultSelectedLocationKey) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putParcelable(MAP_CENTRE_BUNDLE_KEY, mapCentre);
        args.putString(DEFAULT_SELECTED_LOCATION_BUNDLE_KEY, defaultSelectedLocationKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement LocationAware, because moveToMyLocation reads the device
            // location through it. A mismatch is rethrown with a clearer message.
            locationAwareListener = (LocationAware) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LocationAware");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new service instance is created each time the view is created.
        locateUsService = new DefaultLocateUsService();
    }

    @Override
    public void onPause() {
        // The queue is dropped first so that no cancelled cycle can replay it later.
        this.queuedLocationRequestParams = null;
        if (this.currentLocationRequestListener != null) {
            Log.debug(TAG, "Cancelling current listener...");
            // Marking the listener cancelled makes any late callback return before touching
            // markers or the cycle state.
            this.currentLocationRequestListener.cancel();
            this.currentLocationRequestListener = null;
        }

        if (this.currentLocationRequest != null) {
            Log.debug(TAG, "Attempting to cancel current location request...");
            this.currentLocationRequest.cancel(true);
            this.currentLocationRequest = null;
        }
        // Cancelled listeners never end the cycle themselves, so the running flag and the loading
        // indicator are reset here.
        this.locationRequestRunning = false;
        if (this.locateUsListener != null) {
            this.locateUsListener.onLoadingFinished();
        }
        super.onPause();
    }

    protected void onMapInitialTouch() {
        // A user touch discards any pending one-time params, so a closest-result search queued by
        // code will not fire after the user has moved the map.
        this.pendingOneTimeCameraParams = null;
        if (this.locateUsListener != null) {
            this.locateUsListener.onMapTouchStarted();
        }
    }

    @Override
    protected void onMapSetupComplete() {
        super.onMapSetupComplete();

        // Caches are recreated on each map setup. They are wrapped in synchronizedMap because
        // listener callbacks and UI code both reach them.
        this.mDomesticLocationsCache = Collections.synchronizedMap(new HashMap<String, DomesticLocation>());
        this.mDomesticClustersCache = Collections.synchronizedMap(new HashMap<String, DomesticClusterArea.Cluster>());
        this.mGlobalLocationsCache = Collections.synchronizedMap(new HashMap<String, GlobalAtm>());

        LatLng mapCentre = null;
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mapCentre = arguments.getParcelable(MAP_CENTRE_BUNDLE_KEY);
            this.defaultSelectedLocationId = arguments.getString(DEFAULT_SELECTED_LOCATION_BUNDLE_KEY);
        }
        // With a centre argument the camera jumps to it at zoom 16. shouldInitialLocationBeSet
        // then reports that no initial location is needed.
        isInitialLocationSet = mapCentre != null;
        if (isInitialLocationSet) {
            changeCamera(mapCentre, 16f, false, false);
        }
    }

    @Override
    public void clearMap() {
        this.mDomesticLocationsCache.clear();
        this.mDomesticClustersCache.clear();
        this.mGlobalLocationsCache.clear();
        super.clearMap();

        // Stamped after clearing, so every listener created earlier now holds an older value and
        // its response will be discarded.
        this.lastTimeMapCleared = System.currentTimeMillis();
    }

    /**
     * Runs before onAfterCameraUpdated, so currentLocatorRegionType is up to date when the request
     * snapshot is built.
     */
    @Override
    protected void onBeforeCameraUpdated(CameraPosition cameraPosition, Map<String, Object> params) {
        // determine the type of region the camera is pointing to
        this.determineLocatorRegionType();
    }

    @Override
    protected void onAfterCameraUpdated(CameraPosition cameraPosition, Map<String, Object> params) {
        // Defaults to false when neither the pending params nor the passed params are present.
        boolean findClosestResult = false;

        // one-time params take precedence over the ones passed in
        if (this.pendingOneTimeCameraParams != null) {
            params = this.pendingOneTimeCameraParams;
            this.pendingOneTimeCameraParams = null;
        }

        if (params != null) {
            findClosestResult = (Boolean) params.get(FIND_CLOSET_RESULT_KEY);
        }

        // The snapshot captures the visible bounds, the camera target and the clamped zoom. For
        // example, zoom 20.4 is sent as 19.
        final LocationRequestParams locationRequestParams = new LocationRequestParams(
                this.currentLocatorRegionType, this.getMap().getProjection().getVisibleRegion().latLngBounds,
                cameraPosition.target, getZoomLevel(cameraPosition), findClosestResult);

        // Only one request runs at a time. A newer camera move replaces any queued snapshot, so
        // intermediate positions are never fetched.
        if (this.locationRequestRunning) {
            this.queuedLocationRequestParams = locationRequestParams;
            Log.debug(TAG, "Location request - ignored");
        } else {
            requestLocationData(locationRequestParams);
        }
    }

    @Override
    protected void onZoomChanged() {
        // Domestic results are requested per zoom level, so markers are cleared on a zoom change.
        // The clear also bumps the stamp, which voids in-flight domestic responses. Global markers
        // stay.
        if (this.currentLocatorRegionType == LocatorRegionType.Domestic) {
            this.clearMap();
        }
    }

    /**
     * Cluster markers zoom in one level past the cluster's max zoom; for example, a max zoom of 12
     * gives zoom 13, centred on the cluster. Returning true consumes the click. For any other
     * marker, false lets the map's default handling run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean shouldInterceptEvent = false;

        String locationKey = this.getMarkerKey(marker);
        if (locationKey == null) return false;

        DomesticClusterArea.Cluster cluster = this.mDomesticClustersCache.get(locationKey);
        if (cluster != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(cluster.getLatitude(), cluster.getLongitude())).zoom(cluster.getMaxZoomLevel() + 1).build();
            changeCamera(cameraPosition, true, false);
            shouldInterceptEvent = true;
        }
        return shouldInterceptEvent;
    }

    @Override
    protected void onMarkerWindowClicked(Marker marker) {
        // Clusters are in neither location cache, so clicking their window does nothing.
        Location location = this.getLocationFromMarker(marker);
        if (location != null) {
            Intent i = new Intent(getActivity(), DetailsActivity.class);
            i.putExtra("location", location);
            startActivity(i);
            // Passing 0 for both animations turns off the activity transition.
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBeforeMarkerRemoved(String markerKey) {
        // Removes the key from the first cache that holds it. The size check skips the lookups
        // when all caches are empty.
        if (markerKey != null && (this.mDomesticLocationsCache.size() != 0 || this.mDomesticClustersCache.size() != 0 || this.mGlobalLocationsCache.size() != 0)) {
            if (this.mDomesticLocationsCache.containsKey(markerKey)) {
                this.mDomesticLocationsCache.remove(markerKey);
            } else if (this.mDomesticClustersCache.containsKey(markerKey)) {
                this.mDomesticClustersCache.remove(markerKey);
            } else if (this.mGlobalLocationsCache.containsKey(markerKey)) {
                this.mGlobalLocationsCache.remove(markerKey);
            }
        }
    }

    @Override
    protected Location getLocationFromMarker(Marker marker) {
        final String locationKey = this.getMarkerKey(marker);
        // check the domestic locations cache first
        Location location = this.mDomesticLocationsCache.get(locationKey);
        if (location == null) {
            // if not found, try global locations cache
            location = this.mGlobalLocationsCache.get(locationKey);
        }
        return location;
    }

    public void moveToPlace(GooglePlaceDetail placeDetail) {
        this.resetNetworkWarningFlag();
        // Set before the camera moves so that the resulting update asks for a closest result. If
        // placeDetail is null, the params stay pending for the next camera update.
        this.pendingOneTimeCameraParams = CLOSEST_LOCATIONS_PARAMS;
        if (placeDetail != null && placeDetail.getResult() != null) {
            final GooglePlaceDetail.Geometry geometry = placeDetail.getResult().getGeometry();
            changeCamera(new LatLng(geometry.getLatitude(), geometry.getLongitude()), true, false);
        }
    }

    private void determineLocatorRegionType() {
        final LocatorRegionType previousLocatorRegionType = this.currentLocatorRegionType;
        // The region comes from the current camera target. Listeners hear only about changes,
        // including the first change away from null.
        this.currentLocatorRegionType = LocatorUtil.getRegionType(this.getMap().getCameraPosition().target);
        if (this.currentLocatorRegionType != previousLocatorRegionType && this.locateUsListener != null) {
            this.locateUsListener.onLocatorRegionChanged(this.currentLocatorRegionType);
        }
    }

    private void executeQueuedRequest() {
        if (this.queuedLocationRequestParams != null) {
            LocationRequestParams locationRequestParams = this.queuedLocationRequestParams;
            // Cleared before the call because requestLocationData may queue the params again when
            // offline.
            this.queuedLocationRequestParams = null;
            this.requestLocationData(locationRequestParams);
        }
    }

    private void requestLocationData(final LocationRequestParams locationRequestParams) {
        // Offline requests are queued without setting the running flag. onNetworkReconnected
        // replays them.
        if (!NetworkCheck.isConnectedToNetwork(getActivity())) {
            this.queuedLocationRequestParams = locationRequestParams;
            if (!this.hasNetworkDialogBeenShown) {
                this.hasNetworkDialogBeenShown = true;
                NetworkCheck.showNetworkErrorDialog(this.getActivity());
            }
        } else {
            final LatLng centre = locationRequestParams.centre;

            this.locationRequestRunning = true;
            if (this.locateUsListener != null) {
                this.locateUsListener.onLoadingStarted();
            }

            // The region type comes from the snapshot, not from the current field, so a request
            // matches the camera position that produced it.
            if (locationRequestParams.regionType == LocatorRegionType.Domestic) {
                // somewhere in Australia
                Log.debug(TAG, "Domestic location - request started");

                final String typeFilter = LocatorUtil.getTypeFilterString(mLocationServiceType);
                final String servicesFilter = LocatorUtil.getServicesFilterString(mServicesProvidedFilter);

                // The listener is stored before the call so that onPause can cancel it even while
                // the request is being issued.
                currentLocationRequestListener = new MapServiceListener<DomesticClusterArea>() {
                    public boolean onSuccess(DomesticClusterArea data) {
                        // The filter fields are read when the response arrives; they are used only
                        // for the follow-up closest search.
                        return handleDomesticClusteredResults(data, locationRequestParams, mLocationServiceType, mServicesProvidedFilter);
                    }
                };
                // Sends the north-east and south-west latitudes, then the longitudes, with the
                // zoom as a string (zoom 14 becomes "14").
                currentLocationRequest = locateUsService.findInArea(
                        locationRequestParams.bounds.northeast.latitude, locationRequestParams.bounds.southwest.latitude,
                        locationRequestParams.bounds.northeast.longitude, locationRequestParams.bounds.southwest.longitude,
                        locationRequestParams.zoom + "", LocatorUtil.bankTypeSetToString(this.mAllowedBankBranches), typeFilter, servicesFilter, currentLocationRequestListener);
            } else {
                // outside of Australia - Global Location
                Log.debug(TAG, "Global location - request started");
                currentLocationRequestListener = new MapServiceListener<GlobalAtmCollection>() {
                    public boolean onSuccess(GlobalAtmCollection data) {
                        return handleGlobalAtmsResults(data, locationRequestParams);
                    }
                };
                // Global results are searched around the centre point only, with a fixed argument
                // of 10.
                currentLocationRequest = locateUsService.getGlobalAtms(
                        centre.latitude, centre.longitude, 10, currentLocationRequestListener);
            }
        }
    }

    private void findClosestDomesticLocation(final LatLng currentLocation, final String typeFilter, final String servicesFilter) {
        // Replaces the current listener and future, so the follow-up belongs to the same cycle and
        // can still be cancelled by onPause.
        currentLocationRequestListener = new MapServiceListener<DomesticLocationCollection>() {
            public boolean onSuccess(DomesticLocationCollection data) {
                return handleDomesticNonClusteredResults(data, currentLocation);
            }
        };
        currentLocationRequest = locateUsService.findByLocation(currentLocation.latitude, currentLocation.longitude, null, LocatorUtil.bankTypeSetToString(this.mAllowedBankBranches), typeFilter, servicesFilter, currentLocationRequestListener);
    }

    /**
     * Returns false only when it has started a follow-up closest search. The cycle then stays open
     * until that second response ends it.
     */
    private boolean handleDomesticClusteredResults(DomesticClusterArea data, final LocationRequestParams locationRequestParams, final LocationServiceType locationServiceType, final List<ServiceProvided> servicesProvided) {
        boolean isRequestComplete = true;
        List<DomesticLocation> locationList = data.getLocations();
        List<DomesticClusterArea.Cluster> clusterList = data.getClusters();

        // Both lists must be non-null before either the locations or the follow-up search is
        // considered.
        if (locationList != null && clusterList != null) {
            if (locationList.size() > 0) {
                this.addDomesticLocationMarkers(locationList);
            } else if (clusterList.size() == 0 && this.shouldFindClosestResult(locationRequestParams)) {
                final String typeFilter = LocatorUtil.getTypeFilterString(locationServiceType);
                final String servicesFilter = LocatorUtil.getServicesFilterString(servicesProvided);

                this.findClosestDomesticLocation(locationRequestParams.centre, typeFilter, servicesFilter);
                isRequestComplete = false;
            }
        }

        // At zoom 19 and above, clusters are not drawn even if the service returned some.
        if (clusterList != null && locationRequestParams.zoom < SERVICES_MAX_ZOOM_LEVEL) {
            for (DomesticClusterArea.Cluster cluster : clusterList) {
                final String clusterId = cluster.getClusterId();

                // check for duplicates
                if (this.mDomesticClustersCache.containsKey(clusterId)) {
                    Log.debug(TAG, "Domestic cluster - duplicate ignored!");
                    continue;
                }

                // Cached before the marker is added, so onMarkerClick can find the cluster by its
                // key.
                this.mDomesticClustersCache.put(clusterId, cluster);

                this.addMarker(cluster.getClusterId(), new LatLng(cluster.getLatitude(), cluster.getLongitude()), null, null, this.getClusterBitmapDescriptor());
            }
        }

        return isRequestComplete;
    }

    private boolean shouldFindClosestResult(final LocationRequestParams locationRequestParams) {
        // A touch after the snapshot was created cancels the search. For example, a request
        // created at t=1000 and a touch at t=1500 give false.
        final boolean hasMapStateChanged = this.getLastTimeMapTouchStarted() > locationRequestParams.locationRequestCreatedTime;
        return !hasMapStateChanged && locationRequestParams.findClosestResult;
    }

    private boolean handleDomesticNonClusteredResults(DomesticLocationCollection data, LatLng currentLocation) {
        List<DomesticLocation> locationList = data.getList();
        if (locationList != null) {
            this.addDomesticLocationMarkers(locationList);
            this.moveToClosestMarker(locationList, currentLocation);
        }
        // Always ends the cycle; there is no further follow-up.
        return true;
    }

    /*
     * Moves the map camera to the closest marker provided the distance is within the permitted threshold
     */
    private void moveToClosestMarker(List<? extends Location> locations, LatLng currentLocation) {
        // The region, and with it the distance allowance, comes from the search centre rather than
        // from the result.
        final LocatorRegionType regionType = LocatorUtil.getRegionType(currentLocation);
        boolean closestMarkerFound = locations.size() > 0;

        if (closestMarkerFound) {
            // check if any markers are already in view
            boolean shouldZoom = true;
            final LatLngBounds bounds = this.getMap().getProjection().getVisibleRegion().latLngBounds;
            for (final Location location : locations) {
                // If any result is already visible, the camera stays put and the search still
                // counts as a success.
                if (bounds.contains(new LatLng(location.getLatitude(), location.getLongitude()))) {
                    shouldZoom = false;
                    break;
                }
            }

            if (shouldZoom) {
                // Takes the first element as the closest, relying on the order the service
                // returned.
                final Location closetFeature = locations.get(0);
                final int maxDistanceAllowanceKm = LocatorUtil.getMaxDistanceAllowanceKm(regionType);
                final int maxDistanceAllowanceMetres = maxDistanceAllowanceKm * 1000;
                final LatLng newPosition = new LatLng(closetFeature.getLatitude(), closetFeature.getLongitude());

                // An allowance of 5 km becomes 5000 m; a first result 3200 m away passes, while
                // one 6100 m away reports no locations found.
                closestMarkerFound = maxDistanceAllowanceMetres >= MapUtil.calculateDistanceBetweenPoints(currentLocation, newPosition);
                if (closestMarkerFound) {
                    // calculate the zoom level based on distance and move the camera
                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                            new LatLngBounds.Builder().include(currentLocation).include(newPosition).build(), CLOSEST_MARKER_PADDING_PX);
                    changeCamera(cameraUpdate, true, true);
                }
            }
        }

        if (!closestMarkerFound && this.locatorListener != null) {
            this.locatorListener.onNoLocationsFound(regionType);
        }
    }

    private boolean handleGlobalAtmsResults(GlobalAtmCollection data, final LocationRequestParams locationRequestParams) {
        List<GlobalAtm> dataList = data.getRecords();
        if (dataList != null) {
            String brand;

            Map<String, List<GlobalAtm>> globalAtmsByBrand = new HashMap<>();

            for (GlobalAtm globalAtm : dataList) {
                // Records rejected by isValidGlobalAtm are skipped and get no marker or cache
                // entry.
                if (!LocatorUtil.isValidGlobalAtm(globalAtm)) {
                    Log.debug(TAG, "Global location - Australian ATM ignored!");
                    continue;
                }
                final String locationId = globalAtm.getLocationId();

                // check for duplicates
                if (this.mGlobalLocationsCache.containsKey(locationId)) {
                    Log.debug(TAG, "Global location - duplicate ignored!");
                    continue;
                }

                // Cached before the pin is fetched, so a repeat record in a later response is
                // skipped even if its marker has not been drawn yet.
                this.mGlobalLocationsCache.put(locationId, globalAtm);

                brand = globalAtm.getBrandCode();

                // Grouping by brand means one pin lookup per brand. For example, ATMs of brands A,
                // A and B need two lookups.
                List<GlobalAtm> globalAtmList = globalAtmsByBrand.get(brand);
                if (globalAtmList == null) {
                    globalAtmList = new ArrayList<>();
                    globalAtmsByBrand.put(brand, globalAtmList);
                }
                globalAtmList.add(globalAtm);
            }

            for (final Map.Entry<String, List<GlobalAtm>> globalAtmBrandItem : globalAtmsByBrand.entrySet()) {
                getGlobalAtmPin(getActivity(), globalAtmBrandItem.getKey(), new GlobalPinListener() {
                    @Override
                    public void onGlobalPinObtained(BitmapDescriptor pin) {
                        for (final GlobalAtm globalAtm : globalAtmBrandItem.getValue()) {
                            // Markers are added only when the pin arrives, so they can appear
                            // after this handler has returned.
                            addMarker(globalAtm.getLocationId(), new LatLng(globalAtm.getLatitude(), globalAtm.getLongitude()), globalAtm.getName(), globalAtm.getStreet(), pin);
                        }
                    }
                });
            }

            if (this.shouldFindClosestResult(locationRequestParams)) {
                // Uses the unfiltered record list, so skipped duplicates and rejected ATMs still
                // count toward being in view or closest.
                this.moveToClosestMarker(dataList, locationRequestParams.centre);
            }
        }

        return true;
    }

    private void addDomesticLocationMarkers(Iterable<DomesticLocation> locationList) {
        for (DomesticLocation location : locationList) {
            final String locationId = location.getLocationId();

            // check for duplicates
            if (this.mDomesticLocationsCache.containsKey(locationId)) {
                Log.debug(TAG, "Domestic location - duplicate ignored!");
                continue;
            }

            // Removing branches that don't match user preferences
            if (!LocatorUtil.isDomesticLocationAllowed(location, mAllowedBankBranches)) {
                Log.debug(TAG, "Domestic location - branch filtered!");
                continue;
            }

            this.mDomesticLocationsCache.put(locationId, location);
            final Marker marker = addMarker(locationId, new LatLng(location.getLatitude(), location.getLongitude()), location.getName(), location.getStreet(), this.getDomesticLocationBitmapDescriptor(location));
            // The info window opens only when the id matches the argument id; a null default never
            // matches.
            if (locationId.equals(this.defaultSelectedLocationId)) {
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Move to the user's last known location
     *
     * @param animate Indicates whether to show an animation when moving
     * @return True if a last known location is available, false otherwise.
     */
    public boolean moveToMyLocation(boolean animate) {
        boolean myLocationFound = false;
        // The location comes from the host activity. Null leaves the camera unchanged and returns
        // false.
        LatLng myLocation = this.locationAwareListener.getLocation();
        if (myLocation != null) {
            // Resetting the flag lets the offline dialog show again for the request this move
            // triggers.
            this.resetNetworkWarningFlag();
            changeCamera(myLocation, animate, false);
            myLocationFound = true;
        }
        return myLocationFound;
    }

    public void moveToDefaultLocation() {
        changeCamera(GEORGE_STREET_SYDNEY, false, false);
    }

    @Override
    public void onNetworkReconnected() {
        this.hasNetworkDialogBeenShown = false;
        // Replays only the latest snapshot queued while offline or during a running request.
        this.executeQueuedRequest();
    }

    private void resetNetworkWarningFlag() {
        this.hasNetworkDialogBeenShown = false;
    }

    public void updateFilters(LocationServiceType locationServiceType, List<ServiceProvided> servicesProvidedFilter) {
        this.mLocationServiceType = locationServiceType;
        this.mServicesProvidedFilter = servicesProvidedFilter;

        // Ends up true unless the filter is null and the map has not loaded. For example, an empty
        // filter list before load still gives true.
        boolean findClosestLocation = servicesProvidedFilter != null && servicesProvidedFilter.size() > 0;
        boolean mapLoaded = this.hasMapLoaded();

        if (servicesProvidedFilter != null || this.hasMapLoaded()) {
            findClosestLocation = true;
        }
        final Map<String, Object> params = findClosestLocation ? CLOSEST_LOCATIONS_PARAMS : null;

        // A loaded map is cleared and re-requested at its current position with the new filters.
        // Otherwise the params wait for the first camera update.
        if (mapLoaded) {
            this.clearMap();
            this.resetNetworkWarningFlag();
            this.cameraPositionUpdated(this.getMap().getCameraPosition(), params);
        } else {
            this.pendingOneTimeCameraParams = params;
        }
    }

    private int getZoomLevel(CameraPosition cameraPosition) {
        // The cast drops the fraction, so 15.7 becomes 15, and anything above 19 becomes 19.
        int zoom = (int) cameraPosition.zoom;
        if (zoom > SERVICES_MAX_ZOOM_LEVEL) {
            zoom = SERVICES_MAX_ZOOM_LEVEL;
        }
        return zoom;
    }

    public void setLocateUsListener(LocatorMapListener locateUsListener) {
        this.locateUsListener = locateUsListener;
    }

    public void setAllowedBankBranches(Set<BankType> allowedBankBranches) {
        this.mAllowedBankBranches = allowedBankBranches;
    }

    public void setLocatorListener(LocatorListener locatorListener) {
        this.locatorListener = locatorListener;
    }

    /**
     * A one-shot latch. It returns true at most once, and only when no centre argument was given.
     */
    public boolean shouldInitialLocationBeSet() {
        boolean currentValue = this.isInitialLocationSet;
        this.isInitialLocationSet = true;
        return !currentValue;
    }

    /**
     * An immutable record of one request. Its creation time is compared with the last touch time
     * to decide whether a closest search is still wanted.
     */
    private static class LocationRequestParams {
        private LocatorRegionType regionType;
        private LatLngBounds bounds;
        private LatLng centre;
        private int zoom;
        private boolean findClosestResult;
        private long locationRequestCreatedTime;

        private LocationRequestParams(LocatorRegionType regionType, LatLngBounds bounds, LatLng centre, int zoom, boolean findClosestResult) {
            this.regionType = regionType;
            this.bounds = bounds;
            this.centre = centre;
            this.zoom = zoom;
            this.findClosestResult = findClosestResult;
            this.locationRequestCreatedTime = System.currentTimeMillis();
        }
    }

    /**
     * Each instance stores lastTimeMapCleared at creation and can be cancelled. onSuccess
     * implementations report whether the cycle has ended.
     */
    private abstract class MapServiceListener<T> implements ServiceListener<T> {
        private long serviceTimeStamp = lastTimeMapCleared;
        private boolean cancelled = false;

        public MapServiceListener() {
        }

        public void success(ServiceEvent<T> event) {
            // These fields are reset on whichever thread delivers the callback, before any switch
            // to the UI thread, and only while they still refer to this listener.
            if (currentLocationRequestListener == this) {
                currentLocationRequest = null;
                currentLocationRequestListener = null;
            }

            // Returns without ending the cycle; onPause has already reset the running flag.
            if (cancelled) {
                Log.debug(TAG, "Request result was ignored.");
                return;
            }
            final Activity activity = getActivity();
            // Without an activity nothing is run, so the running flag stays set.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.debug(TAG, "Location - finished request");

                        // ignore responses to requests issued before the map was last cleared
                        if (serviceTimeStamp != lastTimeMapCleared) {
                            Log.debug(TAG, "Location - map has been cleared. Response ignored.");
                            // Stale data is dropped, but queued params still run, so the cleared
                            // map gets refilled.
                            afterLocationsUpdated(true);
                        } else {
                            boolean requestFinished = true;
                            T data = event.getObject();
                            // A null payload counts as a finished request.
                            if (data != null) {
                                requestFinished = onSuccess(data);
                            }
                            if (requestFinished) {
                                afterLocationsUpdated(true);
                            }
                        }
                    }
                });
            }
        }

        public void failure(ServiceEvent<T> event) {
            if (currentLocationRequestListener == this) {
                currentLocationRequest = null;
                currentLocationRequestListener = null;
            }

            if (cancelled) {
                Log.debug(TAG, "Request result was ignored.");
                return;
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.debug(TAG, "Location - request failed");
                        NetworkCheck.showNetworkErrorDialog(getActivity());
                        // False drops any queued params, so a failure does not chain into another
                        // request.
                        afterLocationsUpdated(false);
                    }
                });
            }
        }

        /**
         * The cycle ends (running flag cleared, listener told loading finished) unless queued
         * params start. With executeQueued true, the queued params start in place of this request;
         * otherwise they are dropped.
         */
        private void afterLocationsUpdated(boolean executeQueued) {
            if (queuedLocationRequestParams != null && executeQueued) {
                Log.debug(TAG, "Location request - found queued");
                // executeQueuedRequest starts the next request without clearing
                // locationRequestRunning, so onLoadingFinished is not sent between the two.
                executeQueuedRequest();
            } else {
                queuedLocationRequestParams = null;
                locationRequestRunning = false;
                if (locateUsListener != null) {
                    locateUsListener.onLoadingFinished();
                }
            }
        }

        public void cancel() {
            this.cancelled = true;
        }

        /**
         * Return true when the request is done, or false when a follow-up request has taken over
         * ending the cycle.
         */
        public abstract boolean onSuccess(T data);
    }

    /**
     * onLoadingStarted fires for each request sent through requestLocationData, and
     * onLoadingFinished fires at the end of a cycle or on pause. The follow-up closest search
     * sends no start event of its own.
     */
    public interface LocatorMapListener {
        public void onLocatorRegionChanged(LocatorRegionType regionType);

        public void onLoadingStarted();

        public void onLoadingFinished();

        public void onMapTouchStarted();
    }
}
