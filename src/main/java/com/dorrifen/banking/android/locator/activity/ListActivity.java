package com.dorrifen.banking.android.locator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.locator.fragment.ListFragment;
import com.dorrifen.banking.android.locator.model.BankType;
import com.dorrifen.banking.android.locator.model.LocatorRegionType;
import com.dorrifen.banking.location.model.GooglePlaceDetail;
import com.dorrifen.banking.location.model.GooglePlaceSuggestions;

import java.util.HashSet;
import java.util.Set;

/**
 * Displays a list of ATMs and Branches only.
 */
public class ListActivity extends FilterBaseActivity<ListFragment> {

    /**
     * A tag used for debugging and logging to help identify this activity.
     */
    private static final String TAG = ListActivity.class.getSimpleName();

    public static final String INTENT_ALLOWED_BRANCHES = "allowed_branches";

    public static final String INTENT_LATITUDE = "latitude";
    public static final String INTENT_LONGITUDE = "longitude";

    /**
     * Creates a default {@link Intent} to be used to start this activity with a default location used to search
     * for locations near by. This is used to default to a specific region instead of using the user's GPS
     * location.
     */
    public static Intent createIntent(Context context, double latitude, double longitude) {
        return createIntent(context, null, latitude, longitude);
    }

    /**
     * Creates a {@link Intent} to be used to start this activity with a default location used to search
     * for locations near by. This is used to default to a specific region instead of using the user's GPS
     * location.
     */
    public static Intent createIntent(Context context, HashSet<BankType> allowedBankBranches, double latitude, double longitude) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra(INTENT_ALLOWED_BRANCHES, allowedBankBranches);
        intent.putExtra(INTENT_LATITUDE, latitude);
        intent.putExtra(INTENT_LONGITUDE, longitude);
        return intent;
    }

    @Override
    protected void onPreViewCreate(Bundle savedInstance) {
        super.onPreViewCreate(savedInstance);

        // enable back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // setup a region change listener to change the filter behaviour
            getContentFragment().setLocatorListListener(new ListFragment.LocatorListListener() {
                @Override
                public void onLocatorRegionChanged(LocatorRegionType locatorRegionType) {
                    toggleFilters(locatorRegionType);
                }
            });
        }

        Intent intent = getIntent();
        if (intent != null) {
            // pass any allowed bank branches to the content fragment
            Set<BankType> allowedBankBranches = (Set<BankType>) intent.getSerializableExtra(INTENT_ALLOWED_BRANCHES);
            getContentFragment().setAllowedBankBranches(allowedBankBranches);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        finish();
        // ensure no transition occurs when closing
        overridePendingTransition(0, 0);
    }

    @Override
    public ListFragment initContentFragment() {
        Intent intent = getIntent();
        // set a default location latlng.
        double latitude = intent.getDoubleExtra(INTENT_LATITUDE, Double.MAX_VALUE);
        double longitude = intent.getDoubleExtra(INTENT_LONGITUDE, Double.MAX_VALUE);
        return ListFragment.newInstance(latitude, longitude);
    }

    @Override
    public int getNavigationDrawableId() {
        return R.drawable.icon_map;
    }

    @Override
    public void onNavigationButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onLocationButtonClicked() {
        checkLocationPermission();
    }

    @Override
    public void onLocationSearchStarted(GooglePlaceSuggestions.Prediction prediction) {
        getContentFragment().beforeLocationSearch(prediction.getDescription());
    }

    @Override
    public void onLocationFound(GooglePlaceDetail placeDetail) {
        GooglePlaceDetail.Geometry geometry = placeDetail.getResult().getGeometry();
        getContentFragment().searchForLocations(geometry.getLatitude(), geometry.getLongitude(), false);
    }

    @Override
    public void onLocationSearchFailed() {
        getContentFragment().locationSearchFailed();
    }

    @Override
    public void showLocation() {
        if (!isGpsEnabled()) {
            showEnableLocationDialog();
        }

        LatLng latLng = getLocation();
        if (latLng != null) {
            getContentFragment().searchForLocations(latLng.latitude, latLng.longitude, true);
        }
    }

    @Override
    protected boolean shouldShowPoweredByGoogleLogo() {
        return true;
    }
}
