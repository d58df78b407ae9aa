package com.dorrifen.banking.android.locator.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.dorrifen.banking.android.commons.util.Dialog;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.locator.fragment.FilterFragment;
import com.dorrifen.banking.android.locator.model.LocatorFilterable;
import com.dorrifen.banking.android.locator.model.LocatorListener;
import com.dorrifen.banking.android.locator.model.LocatorRegionType;
import com.dorrifen.banking.android.locator.model.NetworkMonitor;
import com.dorrifen.banking.android.locator.model.ServiceProvided;
import com.dorrifen.banking.android.locator.store.LocatorKey;
import com.dorrifen.banking.android.locator.util.LocatorUtil;
import com.dorrifen.banking.android.locator.util.NetworkHelper;
import com.dorrifen.banking.android.locator.view.GooglePlacesSearchView;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.location.model.GooglePlaceDetail;
import com.dorrifen.banking.location.model.GooglePlaceSuggestions;
import com.dorrifen.banking.location.model.LocationServiceType;

import java.util.List;

/**
 * Base activity with a sliding filter panel.
 */
public abstract class FilterBaseActivity<T extends Fragment & LocatorFilterable & NetworkMonitor> extends
        LocationAwareBaseActivity implements LocatorListener {

    /**
     * Duration in milliseconds before which the filter notifications are hidden.
     */
    private static final int HIDE_NOTIFICATION_DELAY_MILLIS = 3000;

    private static final boolean FILTER_TOGGLE_DEFAULT = true;

    /**
     * The primary {@code Fragment} to be used in this {@code Activity}.
     */
    private T contentFragment;
    /**
     * The secondary {@code FilterFragment} used in this {@code Activity}.
     */
    private FilterFragment filtersFragment;
    /**
     * The helper utility to track device's network changes.
     */
    private NetworkHelper networkHelper;

    /**
     * The area of the view on top of the filter used to drag the sliding layout.
     */
    private View filterDragger;
    /**
     * The layout which adds two filter buttons on top of a {@link FilterFragment}.
     */
    private SlidingUpPanelLayout slidingLayout;
    /**
     * The filter button to toggle ATMs filters.
     */
    private CheckBox atmFilterButton;
    /**
     * The filter button to toggle Branches filters.
     */
    private CheckBox branchFilterButton;
    /**
     * The visual notification used to indicate that filters are enabled.
     */
    private View filterNotification;

    private boolean initialFilterLoaded = false;
    private LocatorRegionType outstandingNoLocationsRegionType;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_locator_filter_base;
    }

    @Override
    protected void onPreViewCreate(Bundle savedInstance) {
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);

        /*
         * Initialise the Network Helper and implement changes so that we can load content when the network returns.
         */
        networkHelper = new NetworkHelper(this, new NetworkHelper.NetworkStatusListener() {
            @Override
            public void onNetworkReconnected() {
                contentFragment.onNetworkReconnected();
            }
        });

        filtersFragment = (FilterFragment) getSupportFragmentManager().findFragmentById(R.id.locator_filters_fragment);

        // load/setup content fragment
        if (savedInstanceState == null) {
            contentFragment = initContentFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.locator_filtered_content, contentFragment)
                    .commit();
        } else  {
            contentFragment = (T) getSupportFragmentManager()
                    .findFragmentById(R.id.locator_filtered_content);
        }
        contentFragment.setLocatorListener(this);

        ImageButton navigationButton = (ImageButton) findViewById(R.id.filter_navigation_button);
        ImageButton locationButton = (ImageButton) findViewById(R.id.location_button);
        atmFilterButton = (CheckBox) findViewById(R.id.atm_filter_button);
        branchFilterButton = (CheckBox) findViewById(R.id.branch_filter_button);
        filterDragger = findViewById(R.id.filter_gripper);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        filterNotification = findViewById(R.id.locator_filter_notification);

        // setup navigation and filter toggle buttons
        navigationButton.setImageDrawable(getResources().getDrawable(getNavigationDrawableId()));
        atmFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = atmFilterButton.isChecked();
                Preferences.setValue(LocatorKey.ATM_STORAGE, isChecked);
                filtersFragment.toggleFilters(LocationServiceType.Atm, isChecked);
                updateFilter();
            }
        });

        branchFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = branchFilterButton.isChecked();
                Preferences.setValue(LocatorKey.BRANCH_STORAGE, isChecked);
                filtersFragment.toggleFilters(LocationServiceType.Branch, isChecked);
                updateFilter();
            }
        });

        // setup sliding layout controls
        slidingLayout.setOverlayed(true);
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            Boolean atmFilterSelected = null;
            Boolean branchFilterSelected = null;

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // on slide make sure that the keyboard is hidden
                hideKeyboard();
            }

            @Override
            public void onPanelExpanded(View panel) {
                filtersFragment.snapshot();
                atmFilterSelected = atmFilterButton.isChecked();
                branchFilterSelected = branchFilterButton.isChecked();
            }

            @Override
            public void onPanelCollapsed(View panel) {
                boolean filtersUpdated = filtersFragment.hasFilterChanged();
                if (filtersUpdated) {
                    filtersFragment.saveFilters();
                } else if (atmFilterSelected != null && branchFilterSelected != null) {
                    // if no filters were changed, check whether the toggles were
                    filtersUpdated = hasFilterTogglesChanged(atmFilterSelected, branchFilterSelected);
                }
                // reset the toggle snapshot
                atmFilterSelected = branchFilterSelected = null;
                // update filters if anything changed
                if (filtersUpdated) {
                    updateFilter();
                }
                toggleFilterNotification();
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });

        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFilters();
                onNavigationButtonClicked();
            }
        });

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFilters();
                onLocationButtonClicked();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register the NetworkHelper.
        networkHelper.onResume();

        loadFilterContent();
        toggleFilterNotification();

        if (!isDialogVisible("gps_dialog")) {
            showNoLocationsDialogIfNeeded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // deregister the NetworkHelper.
        networkHelper.onPause();
    }

    @Override
    protected void onGpsFirstEnabled() {
        onLocationButtonClicked();
    }

    @Override
    protected void onGpsDialogIgnored() {
        showNoLocationsDialogIfNeeded();
    }

    @Override
    public void onNoLocationsFound(LocatorRegionType regionType) {
        // store this state until the dialog can be shown.
        outstandingNoLocationsRegionType = regionType;

        // if the GPS dialog isn't displaying, show this now.
        if (!isDialogVisible("gps_dialog")) {
            showNoLocationsDialogIfNeeded();
        }
    }

    private void showNoLocationsDialogIfNeeded() {
        if (outstandingNoLocationsRegionType != null) {
            String message = LocatorUtil.getInvalidDistanceMessage(getResources(), outstandingNoLocationsRegionType);
            showDialog(new Dialog.Builder()
                    .message(message)
                    .cancellable(true)
                    .build(), "distance-dialog");

            outstandingNoLocationsRegionType = null;
        }
    }

    private boolean hasFilterTogglesChanged(boolean previousAtmFilterEnabled, boolean previousBranchFilterEnabled) {
        return previousAtmFilterEnabled != atmFilterButton.isChecked() ||
                previousBranchFilterEnabled != branchFilterButton.isChecked();
    }

    private void loadFilterContent() {
        // check the filter toggles
        boolean isAtmFilterEnabled = Preferences.getValue(LocatorKey.ATM_STORAGE, FILTER_TOGGLE_DEFAULT);
        boolean isBranchFilterEnabled = Preferences.getValue(LocatorKey.BRANCH_STORAGE, FILTER_TOGGLE_DEFAULT);
        boolean atmFilterSelected = atmFilterButton.isChecked();
        boolean branchFilterSelected = branchFilterButton.isChecked();
        atmFilterButton.setChecked(isAtmFilterEnabled);
        branchFilterButton.setChecked(isBranchFilterEnabled);

        // lastly load filters
        boolean filtersUpdated = filtersFragment.loadFilters();
        filtersFragment.toggleFilters(LocationServiceType.Atm, isAtmFilterEnabled);
        filtersFragment.toggleFilters(LocationServiceType.Branch, isBranchFilterEnabled);
        if (initialFilterLoaded) {
            // check if anything changed before updating
            if (!filtersUpdated) {
                filtersUpdated = hasFilterTogglesChanged(atmFilterSelected, branchFilterSelected);
            }
            if (filtersUpdated) {
                updateFilter();
            }
        } else {
            // first load
            updateFilter();
        }
        initialFilterLoaded = true;
    }

    private void updateFilter() {
        // apply filters only if the panel isn't expanded
        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            LocationServiceType locationServiceType = null;
            List<ServiceProvided> selectedFilters = null;
            if (atmFilterButton.isChecked() && branchFilterButton.isChecked()) {
                selectedFilters = filtersFragment.getSelectedFilters(null);
            } else if (atmFilterButton.isChecked()) {
                locationServiceType = LocationServiceType.Atm;
                selectedFilters = filtersFragment.getSelectedFilters(LocationServiceType.Atm);
            } else if (branchFilterButton.isChecked()) {
                locationServiceType = LocationServiceType.Branch;
                selectedFilters = filtersFragment.getSelectedFilters(LocationServiceType.Branch);
            }
            getContentFragment().updateFilters(locationServiceType, selectedFilters);
        }
    }

    private void toggleFilterNotification() {
        handler.removeCallbacks(hideNotificationRunnable);
        if (slidingLayout.isEnabled() &&
                (atmFilterButton.isChecked() || branchFilterButton.isChecked()) &&
                filtersFragment.hasAnyFiltersEnabled()) {
            // enable a subtle banner to hint user that some filters are enabled
            filterNotification.setVisibility(View.VISIBLE);
            // slide it back after a few seconds
            handler.postDelayed(hideNotificationRunnable, HIDE_NOTIFICATION_DELAY_MILLIS);
        } else {
            // disable if its hiding or filters are disabled
            filterNotification.setVisibility(View.GONE);
        }
    }

    private final Handler handler = new Handler();
    private Runnable hideNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            filterNotification.setVisibility(View.GONE);
        }
    };

    /**
     * Toggles visibility of the filter hints and toggle buttons.
     *
     * @param regionType The current region type.
     */
    protected void toggleFilters(LocatorRegionType regionType) {
        toggleFilters(regionType != LocatorRegionType.Global);
    }

    /**
     * Toggles visibility of the filter hints and toggle buttons.
     *
     * @param enableFilters True if the filters should be displayed, otherwise false.
     */
    protected void toggleFilters(boolean enableFilters) {
        slidingLayout.setEnabled(enableFilters);
        int visibility = enableFilters ? View.VISIBLE : View.INVISIBLE;
        atmFilterButton.setVisibility(visibility);
        branchFilterButton.setVisibility(visibility);
        filterDragger.setVisibility(visibility);
    }

    /**
     * Collapse the filter panel after saving any changes applied.
     */
    protected void collapseFilters() {
        if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            filtersFragment.saveFilters();
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(slidingLayout.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if ((keyCode == KeyEvent.KEYCODE_BACK ) && slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Whether the location search view shows the "powered by Google" logo.
     * @return True if the logo should be shown, otherwise false.
     */
    protected boolean shouldShowPoweredByGoogleLogo() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.locator_filterable_activity_actions, menu);

        // Get the SearchView and set the searchable configuration
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final GooglePlacesSearchView searchView = (GooglePlacesSearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setShowPoweredByGoogleLogo(shouldShowPoweredByGoogleLogo());

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        collapseFilters();
                        searchView.requestFocus();
                    }
                });
                return true;
            }
        });

        searchView.setOnLocationSelectedListener(new GooglePlacesSearchView.LocationSelectedListener() {
            @Override
            public void onLocationSearchStarted(GooglePlaceSuggestions.Prediction prediction) {
                hideKeyboard();
                MenuItemCompat.collapseActionView(searchItem);
                FilterBaseActivity.this.onLocationSearchStarted(prediction);
            }

            @Override
            public void onLocationFound(final GooglePlaceDetail placeDetail) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FilterBaseActivity.this.onLocationFound(placeDetail);
                    }
                });
            }

            @Override
            public void onLocationSearchFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FilterBaseActivity.this.onLocationSearchFailed();
                    }
                });
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Obtain the {@link android.graphics.drawable.Drawable} id which is shown on the navigation button.
     */
    public abstract int getNavigationDrawableId();

    /**
     * Obtain the {@code Fragment} to be initialised during {@link #onViewCreate(Bundle)}.
     */
    public abstract T initContentFragment();

    /**
     * On click callback to the navigation button.
     */
    public abstract void onNavigationButtonClicked();

    /**
     * On click callback to the location button.
     */
    public abstract void onLocationButtonClicked();

    /**
     * Called when a location search starts for a selected {@link GooglePlaceSuggestions.Prediction}.
     *
     * @param prediction The selected prediction.
     */
    public abstract void onLocationSearchStarted(GooglePlaceSuggestions.Prediction prediction);

    /**
     * Called after a {@link GooglePlaceDetail} has successfully been found.
     *
     * @param placeDetail The found place detail.
     */
    public abstract void onLocationFound(GooglePlaceDetail placeDetail);

    /**
     * Callback function for when no latlng could be found through a location search.
     */
    public abstract void onLocationSearchFailed();

    public T getContentFragment() {
        return contentFragment;
    }
}
