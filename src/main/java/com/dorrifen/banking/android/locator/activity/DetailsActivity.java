package com.dorrifen.banking.android.locator.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.dorrifen.banking.android.commons.base.BaseAppCompatActivity;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.locator.fragment.DetailsFragment;
import com.dorrifen.banking.android.locator.util.NetworkHelper;
import com.dorrifen.banking.location.model.Location;

public class DetailsActivity extends BaseAppCompatActivity {

    /**
     * A tag used for debugging and logging to help identify this activity.
     */
    public static final String TAG = DetailsActivity.class.getSimpleName();

    /*
     * Intent's extras
     */
    public static final String INTENT_LOCATION = "location";

    /**
     * A fragment displaying the details of ATMs and Branches.
     */
    private DetailsFragment contentFragment;

    /**
     * A helper used to monitor network changes.
     */
    private NetworkHelper networkHelper;

    @Override
    protected int getContentLayout() {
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
        // load/setup the details fragment
        if (savedInstanceState == null) {
            Location location = (Location) getIntent().getSerializableExtra(INTENT_LOCATION);
            contentFragment = DetailsFragment.newInstance(location);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.locator_details_fragment, contentFragment)
                    .commit();
        } else  {
            contentFragment = (DetailsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.locator_details_fragment);
        }

        /*
         * Initialise the Network Helper and implement changes so that we can load content when the network returns.
         */
        networkHelper = new NetworkHelper(this, new NetworkHelper.NetworkStatusListener() {
            @Override
            public void onNetworkReconnected() {
                contentFragment.onNetworkReconnected();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register the NetworkHelper.
        networkHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // deregister the NetworkHelper.
        networkHelper.onPause();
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
        // ensure no transition occurs when closing
        finish();
        overridePendingTransition(0, 0);
    }
}
