package com.dorrifen.banking.android.locator.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.dorrifen.banking.android.commons.base.BaseAppCompatActivity;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.locator.fragment.LocationViewFragment;
import com.dorrifen.banking.location.model.Location;

/**
 * Shows the location of the intent (extra "location") alone on a map, its pin with the info window open
 * ({@link LocationViewFragment}). Opened by "View on map" on the details screen.
 */
public class LocationViewActivity extends BaseAppCompatActivity {

    public static final String INTENT_LOCATION = "location";

    @Override
    protected int getContentLayout() {
        // a single fragment container, as the details screen has
        return R.layout.activity_locator_details;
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
        if (savedInstanceState == null) {
            Location location = (Location) getIntent().getSerializableExtra(INTENT_LOCATION);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.locator_details_fragment, LocationViewFragment.newInstance(location))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
