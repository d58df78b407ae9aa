/*
 * Shows the branches and ATMs near a position as a list, with a spinner while loading and a
 * no-results message or network dialog when nothing comes back. A search starts from
 * updateFilters, onNetworkReconnected or a direct call to the public searchForLocations. That
 * method stores the position, reports the region, and checks the network: offline it marks the
 * request outstanding, online it shows the spinner and may start a reverse-geocode for the "search
 * from" text. It then calls the domestic or global service depending on whether the point is
 * inside Australia. Each service callback filters the results and hands them to updateList, which
 * rebuilds atmData on the UI thread for AtmsAdapter to render. onViewCreated must run before any
 * search, since it creates the views, the service and the list.
 */
package com.dorrifen.banking.android.locator.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dorrifen.banking.android.commons.base.BaseFragment;
import com.dorrifen.banking.android.commons.util.NetworkCheck;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.locator.activity.DetailsActivity;
import com.dorrifen.banking.android.locator.model.BankType;
import com.dorrifen.banking.android.locator.model.LocatorFilterable;
import com.dorrifen.banking.android.locator.model.LocatorListener;
import com.dorrifen.banking.android.locator.model.LocatorRegionType;
import com.dorrifen.banking.android.locator.model.NetworkMonitor;
import com.dorrifen.banking.android.locator.model.ServiceProvided;
import com.dorrifen.banking.android.locator.util.LocatorUtil;
import com.dorrifen.banking.android.locator.util.MapUtil;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.location.model.DomesticLocation;
import com.dorrifen.banking.location.model.DomesticLocationCollection;
import com.dorrifen.banking.location.model.GlobalAtm;
import com.dorrifen.banking.location.model.GlobalAtmCollection;
import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.location.model.LocationServiceType;
import com.dorrifen.banking.location.services.service.LocateUsService;
import com.dorrifen.banking.location.services.service.impl.DefaultLocateUsService;
import com.dorrifen.banking.services.event.ServiceEvent;
import com.dorrifen.banking.services.event.ServiceListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Displays branches in a list.
 */
public class ListFragment extends BaseFragment implements LocatorFilterable, NetworkMonitor {
    /**
     * Log tag used by GetAddressTask when reverse geocoding fails.
     */
    public static final String TAG = ListFragment.class.getSimpleName();

    /**
     * View references are assigned in onViewCreated; beforeLocationSearch and updateList
     * dereference them, so searches cannot run before the view exists.
     */
    private TextView searchFromLabel;
    private TextView searchFromText;
    private ListView atmListView;
    private ProgressBar atmProgressBar;
    private TextView noResultsText;

    // Cache the adapter and results data
    private AtmsAdapter adapter;
    /**
     * Backing list for AtmsAdapter and the item click handler, which both index it by row
     * position; only the runnable posted by updateList clears and refills it.
     */
    private List<LocationListItem> atmData;

    /**
     * Keys for the start position that newInstance writes and updateFilters reads back.
     */
    private static final String LATITUDE_BUNDLE_KEY = "latitude";
    private static final String LONGITUDE_BUNDLE_KEY = "longitude";

    /**
     * Starting at Double.MAX_VALUE, equal to POSITION_NOT_SET, marks "no search yet", which makes
     * updateFilters fall back to the arguments bundle; after that they hold the last searched
     * position, which onNetworkReconnected replays.
     */
    private double currentLatitude = Double.MAX_VALUE;
    private double currentLongitude = Double.MAX_VALUE;
    /**
     * Holds the lookupAddress flag of the last search so a replay after reconnection repeats the
     * address lookup too.
     */
    private boolean currentAddressProvided = false;
    /**
     * Set when a search was skipped for lack of network, and cleared when a connected search
     * starts.
     */
    private boolean requestOutstanding = false;

    // Holds a reference to the locateUsService.
    private LocateUsService locateUsService;

    // Filtering attributes
    private LocationServiceType mLocationServiceType;
    /**
     * Read when each domestic request is built; a null mAllowedBankBranches skips the per-location
     * bank filter in the success callback.
     */
    private List<ServiceProvided> mServicesProvidedFilter;
    private Set<BankType> mAllowedBankBranches;

    /**
     * Receives onNoLocationsFound when a successful search leaves no location within the distance
     * allowance.
     */
    private LocatorListener locatorListener;

    /**
     * Told the region type at the start of every search with a set position, even when the device
     * is offline.
     */
    private LocatorListListener locatorListListener;

    @Override
    public void setLocatorListener(LocatorListener listener) {
        locatorListener = listener;
    }

    /**
     * Sentinel for an unset coordinate; searchForLocations ignores any call where either
     * coordinate equals it.
     */
    public static final double POSITION_NOT_SET = Double.MAX_VALUE;
    /**
     * The coordinates are stored as arguments, and updateFilters reads them only while no search
     * has run yet; passing POSITION_NOT_SET for either leaves the fragment idle until a real
     * position is searched.
     */
    public static ListFragment newInstance(double latitude, double longitude) {
        ListFragment result = new ListFragment();
        Bundle b = new Bundle(2);
        b.putDouble(LATITUDE_BUNDLE_KEY, latitude);
        b.putDouble(LONGITUDE_BUNDLE_KEY, longitude);
        result.setArguments(b);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        return inflater.inflate(R.layout.fragment_locator_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup instance variables
        atmListView = (ListView) view.findViewById(R.id.list);
        atmProgressBar = (ProgressBar) view.findViewById(R.id.locator_list_progress_bar);
        searchFromLabel = (TextView) view.findViewById(R.id.locator_list_search_from_label);
        searchFromText = (TextView) view.findViewById(R.id.locator_list_search_from_text);
        noResultsText = (TextView) view.findViewById(R.id.locator_list_no_results_text);

        // A new service and a new list are created on every view creation, so results from a
        // previous view are not kept.
        locateUsService = new DefaultLocateUsService();

        atmData = new ArrayList<>();
        adapter = new AtmsAdapter();

        atmListView.setAdapter(adapter);
        // position indexes atmData directly, which lines up with the adapter because no header
        // rows are added to this list.
        atmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), DetailsActivity.class);
                // The selected Location is handed to DetailsActivity under the "location" extra;
                // the zero transition arguments turn off the activity animation.
                i.putExtra("location", atmData.get(position).location);
                startActivity(i);
                getActivity().overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public boolean applyCustomFont() {
        return true;
    }

    /**
     * Hides the list and no-results text and shows the spinner and "search from" row; a null
     * address leaves the previous text in place, while searchForLocations passes "..." as a
     * placeholder until the geocoder answers.
     */
    public void beforeLocationSearch(String address) {
        atmListView.setVisibility(View.INVISIBLE);
        atmProgressBar.setVisibility(View.VISIBLE);

        searchFromLabel.setVisibility(View.VISIBLE);
        searchFromText.setVisibility(View.VISIBLE);
        noResultsText.setVisibility(View.INVISIBLE);

        if (address != null) {
            searchFromText.setText(address);
        }
    }

    public void locationSearchFailed() {
        // A null list drives updateList down its network-error path: the list is emptied, the
        // network dialog is shown and the spinner is hidden; the -1 coordinates are never used
        // because there are no locations to measure.
        updateList(null, LocatorRegionType.Domestic, -1, -1);
    }

    /**
     * Uses a supplied valid Latitude and Longitude to request branch/ATM data from our Service.
     *
     * @param lat The latitude of the current location or selected address.
     * @param lng The longitude of the current location or selected address.
     */
    private void getClosestDomesticAtms(final double lat, final double lng) {

        // The filter strings are built from whatever updateFilters stored last, so a filter change
        // takes effect on the next request.
        String typeFilter = LocatorUtil.getTypeFilterString(mLocationServiceType);
        String serviceFilter = LocatorUtil.getServicesFilterString(mServicesProvidedFilter);

        locateUsService.findByLocation(lat, lng, null, LocatorUtil.bankTypeSetToString(mAllowedBankBranches),
                typeFilter, serviceFilter, new ServiceListener<DomesticLocationCollection>() {

            @Override
            public void success(final ServiceEvent<DomesticLocationCollection> svcEvent) {

                // If the response holds no object or no list, updateList is not called, so the
                // spinner stays up and the list stays hidden.
                if (svcEvent.getObject() != null && svcEvent.getObject().getList() != null) {
                    final List<DomesticLocation> domesticLocationData;

                    // With a bank-type set, only the locations LocatorUtil accepts are kept; with
                    // null, the service list is used as returned.
                    if (mAllowedBankBranches != null) {
                        domesticLocationData = new ArrayList<DomesticLocation>();
                        for(DomesticLocation loc : svcEvent.getObject().getList()) {
                            if (LocatorUtil.isDomesticLocationAllowed(loc, mAllowedBankBranches)) {
                                domesticLocationData.add(loc);
                            }
                        }
                    } else {
                        domesticLocationData = svcEvent.getObject().getList();
                    }

                    updateList(domesticLocationData, LocatorRegionType.Domestic, lat, lng);
                }
            }

            @Override
            public void failure(final ServiceEvent<DomesticLocationCollection> svcEvent) {
                // A failure passes a null list, which updateList treats as a network error.
                updateList(null, LocatorRegionType.Domestic, -1, -1);
            }
        });
    }

    /**
     * Uses a supplied valid Latitude and Longitude to request branch/ATM data from our Service.
     *
     * @param lat The latitude of the current location or selected address.
     * @param lng The longitude of the current location or selected address.
     */
    private void getClosestGlobalAtms(final double lat, final double lng) {

        locateUsService.getGlobalAtms(lat, lng, 10, new ServiceListener<GlobalAtmCollection>() {
            @Override
            public void success(final ServiceEvent<GlobalAtmCollection> svcEvent) {

                // Same as the domestic case: a response without records leaves the loading state
                // unchanged.
                if (svcEvent.getObject() != null && svcEvent.getObject().getRecords() != null) {
                    List<GlobalAtm> records = new ArrayList<>();
                    for (GlobalAtm record : svcEvent.getObject().getRecords()) {
                        // Only records that LocatorUtil.isValidGlobalAtm accepts are listed; the
                        // rest are dropped before distance filtering.
                        if (LocatorUtil.isValidGlobalAtm(record)) {
                            records.add(record);
                        }
                    }
                    updateList(records, LocatorRegionType.Global, lat, lng);
                }
            }

            @Override
            public void failure(final ServiceEvent<GlobalAtmCollection> svcEvent) {
                updateList(null, LocatorRegionType.Global, -1, -1);
            }
        });
    }

    /**
     * Posting to the list view runs the rebuild on the UI thread whatever thread the service
     * callback uses, and serialises updates to atmData with the adapter's reads.
     */
    @SuppressWarnings("ConstantConditions")
    private void updateList(final List<? extends Location> locations, final LocatorRegionType regionType,
                                    final double latitude, final double longitude) {
        atmListView.post(new Runnable() {
            @Override
            public void run() {
                atmData.clear();

                // The allowance depends on the region type; for example, a 5 km allowance becomes
                // 5000 m, so a location 4800 m away is listed and one 5200 m away is dropped.
                int maxDistanceKm = LocatorUtil.getMaxDistanceAllowanceKm(regionType);
                int maxDistanceMeters = maxDistanceKm * 1000;

                if (locations != null) {
                    // Input order is kept; this loop only filters by distance and does not sort.
                    for (Location location : locations) {

                        int distance = MapUtil.calculateDistanceBetweenPoints(latitude, longitude, location.getLatitude(), location.getLongitude());
                        if (distance <= maxDistanceMeters) {
                            // The distance text is formatted once here and stored in the item, so
                            // getView does not recompute it on every scroll.
                            String formatted = MapUtil.distanceToReadableFormat(distance);
                            atmData.add(new LocationListItem(location, formatted));
                        }
                    }
                } else {
                    // We must have had a network error.
                    NetworkCheck.showNetworkErrorDialog(getActivity());
                }

                // Three outcomes: items make the list visible; an empty but non-null result shows
                // the region's no-results message and notifies locatorListener; a null result
                // shows only the dialog, and the list stays hidden from beforeLocationSearch.
                adapter.notifyDataSetChanged();
                if (atmData.size() > 0) {
                    atmListView.setVisibility(View.VISIBLE);
                } else if (locations != null) {
                    String message = LocatorUtil.getInvalidDistanceMessage(getResources(), regionType);
                    noResultsText.setText(message);
                    noResultsText.setVisibility(View.VISIBLE);
                    if (locatorListener != null) {
                        locatorListener.onNoLocationsFound(regionType); // Report the problem
                    }
                }

                // The spinner is hidden in every outcome.
                atmProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onNetworkReconnected() {
        // Repeats only a search that was skipped while offline, using the stored position and
        // address-lookup flag.
        if (requestOutstanding) {
            searchForLocations(currentLatitude, currentLongitude, currentAddressProvided);
        }
    }

    @Override
    public void updateFilters(LocationServiceType locationServiceType, List<ServiceProvided> servicesProvidedFilter) {

        // Stored before searching because getClosestDomesticAtms reads these fields when it builds
        // the request.
        mLocationServiceType = locationServiceType;
        mServicesProvidedFilter = servicesProvidedFilter;

        boolean lookForAddress = false;

        // Before the first search, the position comes from the newInstance arguments and the
        // address is looked up; for example, newInstance(-33.87, 151.21) searches there with a
        // reverse-geocode, while later filter changes reuse the last searched position without
        // one.
        if (currentLatitude == POSITION_NOT_SET || currentLongitude == POSITION_NOT_SET) {

            Bundle b = getArguments();
            currentLatitude = b.getDouble(LATITUDE_BUNDLE_KEY, POSITION_NOT_SET);
            currentLongitude = b.getDouble(LONGITUDE_BUNDLE_KEY, POSITION_NOT_SET);
            lookForAddress = true;
        }

        searchForLocations(currentLatitude, currentLongitude, lookForAddress);
    }

    /**
     * Does nothing when either coordinate is POSITION_NOT_SET; otherwise the position and flag are
     * stored first, so a search skipped offline can be replayed exactly.
     */
    public void searchForLocations(double latitude, double longitude, boolean lookupAddress) {
        if (latitude != POSITION_NOT_SET && longitude != POSITION_NOT_SET) {

            currentLatitude = latitude;
            currentLongitude = longitude;
            currentAddressProvided = lookupAddress;
            if (locatorListListener != null) {
                // The reported region comes from LocatorUtil.getRegionType, separately from the
                // Australia test that chooses which service to call.
                LocatorRegionType regionType = LocatorUtil.getRegionType(currentLatitude, currentLongitude);
                locatorListListener.onLocatorRegionChanged(regionType);
            }

            if (NetworkCheck.isConnectedToNetwork(getActivity())) {
                requestOutstanding = false;
                if (lookupAddress) {
                    beforeLocationSearch("...");
                    getAddress(new LatLng(latitude, longitude));
                } else {
                    beforeLocationSearch(null);
                }
                // The service request starts at once, alongside the reverse-geocode, so the
                // address text and the results can arrive in either order.
                searchForLocations(latitude, longitude);
            } else {
                // Wait for a connection and try again then.
                requestOutstanding = true;
                NetworkCheck.showNetworkErrorDialog(getActivity());
            }
        }
    }

    private void searchForLocations(double latitude, double longitude) {
        // Points inside Australia use the filtered domestic search; all others use the global ATM
        // search.
        if (MapUtil.isLatLngWithinAustralia(latitude, longitude)) {
            getClosestDomesticAtms(latitude, longitude);
        } else {
            getClosestGlobalAtms(latitude, longitude);
        }
    }

    /**
     * Implements a simple adapter for the ListView.
     */
    private class AtmsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return atmData.size();
        }

        @Override
        public Object getItem(int position) {
            return atmData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler relies on the position, not on this id.
            return 0;
        }

        @Override
        @SuppressWarnings("ConstantConditions")
        public View getView(int position, View convertView, ViewGroup parent) {

            LocationListItem locationData = ((LocationListItem) getItem(position));
            if (locationData != null) {

                // Builds a new row only when the list offers no recycled view; otherwise the
                // recycled row is refilled with this item's location and distance.
                if (convertView == null) {

                    convertView = LocatorUtil.createLocationDetailView(getActivity(), R.layout.list_item_location_detail,
                        locationData.location, locationData.distanceAway, true);

                } else {
                    LocatorUtil.updateLocationDetailView(getActivity(), convertView,
                        locationData.location, locationData.distanceAway, true);
                }
            }


            return convertView;
        }
    }

    public void getAddress(LatLng location) {
        // Geocoder needs API level 9 and a backing service; without them no lookup runs and the
        // "search from" text keeps its "..." placeholder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent()) {
            new GetAddressTask(getActivity()).execute(location);
        }
    }

    /**
     * Reverse-geocodes one position off the UI thread and writes the result into searchFromText in
     * onPostExecute, which runs on the UI thread.
     */
    private class GetAddressTask extends AsyncTask<LatLng, Void, String> {

        /**
         * Shown when the geocoder throws or finds no address.
         */
        private static final String ADDRESS_NOT_FOUND = "Centre of map";
        private Context mContext;

        public GetAddressTask(Context context) {
            mContext = context;
        }

        /**
         * Get a Geocoder instance, get the latitude and longitude
         * look up the address, and return it
         *
         * @param params The position to look up; only the first is used
         * @return A string containing the address of the position,
         * or ADDRESS_NOT_FOUND if no address can be found or the lookup fails
         */
        @Override
        protected String doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

            // Get the current location from the input parameter list
            LatLng loc = params[0];

            // Create a list to contain the result address
            List<Address> addresses = null;
            try {
                // Only one result is requested, and only that first address is formatted.
                addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 1);
            } catch (IOException ioException) {
                Log.error(TAG, "IO Exception in getFromLocation()", ioException);

                return ADDRESS_NOT_FOUND;

            } catch (IllegalArgumentException illegalArgumentException) {
                String error = "Illegal arguments "
                        + Double.toString(loc.latitude) + " , "
                        + Double.toString(loc.longitude)
                        + " passed to address service";
                Log.error(TAG, error, illegalArgumentException);

                return ADDRESS_NOT_FOUND;
            }
            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {
                // Get the first address
                Address address = addresses.get(0);

                // Format the first line of address
                StringBuilder b = new StringBuilder();
                // getMaxAddressLineIndex is -1 when the address has no lines, so this guard skips
                // the line; the parts are joined with ", ", for example "1 Main St, Springfield,
                // CountryName", and if all three parts are missing the result is an empty string
                // rather than the fallback text.
                if (address.getMaxAddressLineIndex() >= 0) {
                    b.append(address.getAddressLine(0));
                }
                if (address.getLocality() != null) {
                    if (b.length() > 0) {
                        b.append(", ");
                    }
                    b.append(address.getLocality());
                }
                if (address.getCountryName() != null) {
                    if (b.length() > 0) {
                        b.append(", ");
                    }
                    b.append(address.getCountryName());
                }

                return b.toString();

            } else {

                // no address was found
                return ADDRESS_NOT_FOUND;
            }
        }

        @Override
        protected void onPostExecute(String address) {
            // Overwrites the "..." placeholder, whether or not the search results have arrived
            // yet.
            searchFromText.setText(address);
        }
    }

    /**
     * Pairs a location with its preformatted distance text for one list row.
     */
    private static class LocationListItem {
        Location location;
        String distanceAway;

        private LocationListItem(Location locationDetail, String distanceAway) {
            this.location = locationDetail;
            this.distanceAway = distanceAway;
        }
    }

    @Override
    public void setAllowedBankBranches(Set<BankType> bankBranches) {
        // Applies from the next domestic search, both in the request and in the client-side
        // filter; null turns the client-side filter off.
        mAllowedBankBranches = bankBranches;
    }

    public void setLocatorListListener(LocatorListListener listListener) {
        this.locatorListListener = listListener;
    }

    /**
     * Lets a host react to the region type of each new search position.
     */
    public interface LocatorListListener {
        public void onLocatorRegionChanged(LocatorRegionType regionType);
    }
}
