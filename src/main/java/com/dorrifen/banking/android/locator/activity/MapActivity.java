/*
 * Hosts a map fragment for finding ATMs and branches, set up from intent extras. The createIntent
 * overloads pack allowed bank types, a clear-filters flag, a branches-shown flag, a map centre, a
 * selected location id and two snackbar messages into extras. initContentFragment reads the centre
 * and id to build the fragment. onViewCreate sets the locator preferences, may clear service
 * filters, and wires the fragment's listener and allowed bank types before calling
 * checkLocationPermission. Place-search callbacks show and cancel a blocking progress dialog
 * around moving the map, and location callbacks move the camera to the user's position or to a
 * default one.
 */
package com.dorrifen.banking.android.locator.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;
import com.dorrifen.banking.android.commons.base.BaseActivityHelper;
import com.dorrifen.banking.android.commons.ui.snackbar.SnackbarMessage;
import com.dorrifen.banking.android.commons.util.NetworkCheck;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.locator.fragment.MapFragment;
import com.dorrifen.banking.android.locator.model.BankType;
import com.dorrifen.banking.android.locator.model.LocatorRegionType;
import com.dorrifen.banking.android.locator.model.MapArguments;
import com.dorrifen.banking.android.locator.model.ServiceProvided;
import com.dorrifen.banking.android.locator.store.FilterKey;
import com.dorrifen.banking.android.locator.store.LocatorKey;
import com.dorrifen.banking.android.locator.util.LocatorUtil;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.location.model.GooglePlaceDetail;
import com.dorrifen.banking.location.model.GooglePlaceSuggestions;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A {@link FilterBaseActivity} subclass that contains {@link com.google.android.gms.maps.GoogleMap}
 */
public class MapActivity extends FilterBaseActivity<MapFragment> {

    private static final String TAG = MapActivity.class.getSimpleName();

    /**
     * These extra keys are written by createIntent and read back in onViewCreate and
     * initContentFragment, so each pair must stay in step.
     */
    private static final String BRANCHES_SHOWN_KEY = "branches_shown";

    private static final String CLEAR_FILTERS_KEY = "clear_filters";

    private static final String MAP_CENTRE_KEY = "map_centre";

    private static final String SELECTED_LOCATION_ID_KEY = "selected_location_id";

    /**
     * Holds a serializable HashSet of BankType; a null set given by the caller is stored as null
     * and later handed to the fragment unchanged.
     */
    public static final String INTENT_ALLOWED_BRANCHES = "allowed_branches";

    /**
     * Page-tracking key sent only when the activity was opened with the notification boolean extra
     * set to true.
     */
    private static final String PLIST_KEY_TRAVELNOTIF_ATM_TAPPED = "TravelNotificationATMTapped";

    /**
     * Read from the intent in onViewCreate and passed on to ListActivity when switching to the
     * list; stays null if the extra is absent.
     */
    private HashSet<BankType> mAllowedBankBranches = null;

    /**
     * Created anew for each place search and cancelled by onLocationFound or
     * onLocationSearchFailed; it refers to the most recent dialog.
     */
    private ProgressDialog progressDialog;

    @Deprecated
    public static Intent createIntent(Context context, boolean clearExistingFilters, boolean isBranchesShown) {

        // Delegates with a null centre and location id; the chain ends in the full overload with
        // null allowed branches and null messages.
        return createIntent(context, clearExistingFilters, isBranchesShown, null, null);
    }

    @Deprecated
    public static Intent createIntent(Context context, boolean clearExistingFilters, boolean isBranchesShown,
                                      LatLng mapCentre, String selectedLocationId) {
        return createIntent(context, null, clearExistingFilters, isBranchesShown, mapCentre, selectedLocationId,
                null, null);
    }

    @Deprecated
    public static Intent createIntent(Context context, boolean clearExistingFilters, boolean isBranchesShown,
                                      LatLng mapCentre, String selectedLocationId,
                                      SnackbarMessage denyMessage, SnackbarMessage neverMessage) {
        return createIntent(context, null, clearExistingFilters, isBranchesShown, mapCentre, selectedLocationId,
                denyMessage, neverMessage);
    }

    /**
     * allows consumers to specify which {@link BankType} should be used to filter out the results
     */
    @Deprecated
    public static Intent createIntent(Context context, HashSet<BankType> allowedBankBranches) {
        // Both flags are false here, so existing filter preferences are kept and the branch
        // preference is set to false, because the extra is present and overrides the default of
        // true.
        return createIntent(context, allowedBankBranches, false, false, null, null, null, null);
    }

    @Deprecated
    public static Intent createIntent(Context context, HashSet<BankType> allowedBankBranches,
                                      boolean clearExistingFilters, boolean isBranchesShown,
                                      LatLng mapCentre, String selectedLocationId) {
        return createIntent(context, allowedBankBranches, clearExistingFilters, isBranchesShown, mapCentre, selectedLocationId,
                null, null);
    }

    @Deprecated
    public static Intent createIntent(Context context, HashSet<BankType> allowedBankBranches,
                                      boolean clearExistingFilters, boolean isBranchesShown,
                                      LatLng mapCentre, String selectedLocationId,
                                      SnackbarMessage denyMessage, SnackbarMessage neverMessage) {

        // The allowed branches, centre and location id may be null; the readers in onViewCreate
        // and initContentFragment then get null back.
        Intent i = new Intent(context, MapActivity.class);
        i.putExtra(INTENT_ALLOWED_BRANCHES, allowedBankBranches);
        i.putExtra(CLEAR_FILTERS_KEY, clearExistingFilters);
        i.putExtra(BRANCHES_SHOWN_KEY, isBranchesShown);
        i.putExtra(MAP_CENTRE_KEY, mapCentre);
        i.putExtra(SELECTED_LOCATION_ID_KEY, selectedLocationId);
        // The two messages use literal keys rather than constants, so any reader must use these
        // same strings.
        i.putExtra("arg_deny_message", denyMessage);
        i.putExtra("arg_never_message", neverMessage);
        return i;
    }

    @Deprecated
    public static Intent createIntent(Context context, SnackbarMessage denyMessage, SnackbarMessage neverMessage) {

        // Keeps existing filters and passes false for branches shown, so the branch preference is
        // switched off on first creation.
        return createIntent(context, false, false, null, null, denyMessage, neverMessage);
    }

    /**
     * Writes the same extras as the full overload, taken from a MapArguments object; a null
     * arguments object throws NullPointerException.
     */
    public static Intent createIntent(Context context, MapArguments arguments) {

        Intent i = new Intent(context, MapActivity.class);
        i.putExtra(INTENT_ALLOWED_BRANCHES, arguments.getAllowedBankBranches());
        i.putExtra(CLEAR_FILTERS_KEY, arguments.isClearExistingFilters());
        i.putExtra(BRANCHES_SHOWN_KEY, arguments.isBranchesShown());
        i.putExtra(MAP_CENTRE_KEY, arguments.getMapCentre());
        i.putExtra(SELECTED_LOCATION_ID_KEY, arguments.getSelectedLocationId());
        i.putExtra("arg_deny_message", arguments.getDenyMessage());
        i.putExtra("arg_never_message", arguments.getNeverMessage());
        return i;
    }

    @Override
    protected void onPreViewCreate(Bundle savedInstance) {
        super.onPreViewCreate(savedInstance);

        // Runs on every creation, including recreation after rotation.
        LocatorUtil.addAtmPartners();

        // The up arrow enabled here is handled in onOptionsItemSelected, which just finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {

            // Only a true value under this key triggers page tracking; a missing key defaults to
            // false.
            final boolean withPushNotificationIntent = intent.getBooleanExtra("org.dorrifen.bank.NotificationIntent",false);

            if(withPushNotificationIntent){
                BaseActivityHelper.trackPageWithContext(PLIST_KEY_TRAVELNOTIF_ATM_TAPPED);
            }

            mAllowedBankBranches = (HashSet<BankType>) intent.getSerializableExtra(INTENT_ALLOWED_BRANCHES);

            // ATMs are always switched on, and branches default to shown when the extra is absent.
            // Both preferences are set from the intent on first creation only, not after
            // rotation.
            if (savedInstanceState == null) {
                Preferences.setValue(LocatorKey.ATM_STORAGE, true);
                Preferences.setValue(LocatorKey.BRANCH_STORAGE, intent.getBooleanExtra(BRANCHES_SHOWN_KEY, true));
            }

            // Guarded by savedInstanceState, so clearing happens once per launch. Example:
            // launched with clear set to true, the user picks a filter and rotates;
            // savedInstanceState is then non-null and the filter is kept.
            boolean clearExistingFilters = savedInstanceState == null && intent.getBooleanExtra(CLEAR_FILTERS_KEY, false);

            if (clearExistingFilters) {
                //clear preferences
                LinkedHashMap<Integer, ServiceProvided> providedServices = LocatorUtil.getProvidedServices();
                // Each provided-service id is wrapped in a FilterKey and cleared, resetting that
                // service's filter preference.
                Set<Map.Entry<Integer, ServiceProvided>> entries = providedServices.entrySet();
                for (Map.Entry<Integer, ServiceProvided> serviceProvidedEntry : entries) {
                    Preferences.clearValue(new FilterKey(serviceProvidedEntry.getKey()));
                }
            }
        }

        // The listener and allowed branches are set on every creation, because a recreated
        // fragment does not keep them.
        getContentFragment().setLocateUsListener(new MapFragment.LocatorMapListener() {
            /**
             * Gets called when the map cluster fragment started loading data
             */
            @Override
            public void onLoadingStarted() {
                setSupportProgressBarIndeterminateVisibility(true);
            }

            /**
             * Gets called when the map cluster fragment finished loading data.
             */
            @Override
            public void onLoadingFinished() {
                setSupportProgressBarIndeterminateVisibility(false);
            }

            @Override
            public void onLocatorRegionChanged(LocatorRegionType locatorRegionType) {
                // Forwards the new region type to the inherited toggleFilters.
                toggleFilters(locatorRegionType);
            }

            @Override
            public void onMapTouchStarted() {
                // Any touch on the map collapses the filters.
                collapseFilters();
            }
        });

        if (intent != null)
        {
            mAllowedBankBranches = (HashSet<BankType>) intent.getSerializableExtra(INTENT_ALLOWED_BRANCHES);

            // A null set is passed to the fragment as is.
            getContentFragment().setAllowedBankBranches(mAllowedBankBranches);
        }

        // Runs on every creation; onLocationButtonClicked calls it again on demand.
        checkLocationPermission();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this screen instead of navigating to a parent activity.
                finish();
                bReturn = true;
                break;

            default:
                bReturn = super.onOptionsItemSelected(item);

        }

        return bReturn;
    }

    @Override
    public MapFragment initContentFragment() {

        // Both stay null when there is no intent, which gives newInstance(null, null).
        LatLng mapCentre = null;
        String selectedLocationId = null;

        Intent intent = getIntent();
        if (intent != null) {
            mapCentre = intent.getParcelableExtra(MAP_CENTRE_KEY);
            selectedLocationId = intent.getStringExtra(SELECTED_LOCATION_ID_KEY);
        }

        return MapFragment.newInstance(mapCentre, selectedLocationId);
    }

    @Override
    public int getNavigationDrawableId() {
        return R.drawable.icon_list;
    }

    @Override
    public void onNavigationButtonClicked() {
        collapseFilters();
        // This is the camera target, and it is null until the map exists; in that case the tap
        // only collapses the filters and starts nothing.
        LatLng currentPosition = getContentFragment().getCurrentPosition();
        if (currentPosition != null)
        {
            startActivity(ListActivity.createIntent(this, mAllowedBankBranches, currentPosition.latitude, currentPosition.longitude));
            // Zero resource ids turn off the enter and exit animations for the switch to the list.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onLocationButtonClicked() {
        checkLocationPermission();
    }

    @Override
    public void onLocationSearchStarted(GooglePlaceSuggestions.Prediction prediction) {

        // A new non-cancelable dialog is made for each search and stays up until the found or
        // failed callback cancels it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait.");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onLocationFound(GooglePlaceDetail placeDetail) {

        if (progressDialog != null) {
            progressDialog.cancel();
        }

        // The move happens even if no dialog was created.
        getContentFragment().moveToPlace(placeDetail);
    }

    @Override
    public void onLocationSearchFailed() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

   @Override
   public void onConnected(Bundle bundle) {

       MapFragment fragment = getContentFragment();
       // On connection the map moves, without animation, only when the fragment still needs an
       // initial location.
       if (fragment.shouldInitialLocationBeSet()) {
           moveToLocation(fragment, false);
       }
   }

    @Override
    public void showLocation() {

        // With GPS off but a network available, the user is asked to enable location instead. With
        // GPS off and no network, control falls to the else branch and the move is tried anyway.
        if (!isGpsEnabled() && NetworkCheck.isConnectedToNetwork(this)) {
            showEnableLocationDialog();
        }
        else {
            MapFragment fragment = getContentFragment();
            if (fragment != null) {
                if (fragment.enableMyLocation()) {
                    // Animates only when GPS is on; if enableMyLocation returns false, nothing
                    // moves.
                    moveToLocation(fragment, isGpsEnabled());
                }
            }
        }
    }

    private void moveToLocation(@NonNull MapFragment fragment, boolean animate) {

        if (fragment != null) {
            // When moveToMyLocation reports false, the map falls back to the default location.
            if (!fragment.moveToMyLocation(animate)) {
                fragment.moveToDefaultLocation();
            }
        }
    }
}
