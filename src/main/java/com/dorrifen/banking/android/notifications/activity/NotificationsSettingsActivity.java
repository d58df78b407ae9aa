/*
 * Settings screen with switches for travel notifications and global ATM notifications, plus a
 * test-data switch outside release builds, all backed by Preferences. Switching anything on
 * requires GPS. While GPS is off, the switch is turned back off, its id is remembered and a dialog
 * asks the user to enable location; when that request returns, the remembered switch is turned on
 * again. The ATM and test-data switches write their preferences directly, while the travel switch
 * only records a pending change for TravelNotificationsHelper.
 */
package com.dorrifen.banking.android.notifications.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorrifen.banking.android.commons.base.BaseAppCompatActivity;
import com.dorrifen.banking.android.commons.util.DialogUtil;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.notifications.geofence.TravelNotificationsHelper;
import com.dorrifen.banking.android.notifications.preferences.NotificationsKey;
import com.dorrifen.banking.commons.environment.Environment;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.Preferences;

public class NotificationsSettingsActivity extends BaseAppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = NotificationsSettingsActivity.class.getSimpleName();
    /**
     * Request code passed to the GPS dialog and matched in onActivityResult.
     */
    private static final int ENABLE_LOCATION_REQUEST = 9001;
    private static final String STATE_ACTIVATED_CHECKBOX_ID = "currentlyActivatedCheckboxId";
    /**
     * Id of the switch waiting for GPS; it is saved with the instance state so the result can
     * still find that switch after recreation.
     */
    int currentlyActivatedCheckboxId;
    /**
     * The test-data choice as stored when the screen was created, used as the baseline for
     * detecting a dataset change.
     */
    private boolean currentlyUsingTestData;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_notification_settings;
    }

    @Override
    protected void onPreViewCreate(Bundle savedInstance) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.custom_action_bar);

            // The custom action bar's container, title and back image each just finish the screen,
            // standing in for the hidden home button.
            RelativeLayout relativeLayout = (RelativeLayout) getSupportActionBar().getCustomView().findViewById(R.id.container);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    NotificationsSettingsActivity.this.finish();
                }
            });

            TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
            title.setText(getString(R.string.notifications_title));
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationsSettingsActivity.this.finish();
                }
            });
            ImageView imageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationsSettingsActivity.this.finish();
                }
            });

        }
    }

    @Override
    public void onViewCreate(final Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);

        Switch switchTravelNotifications = (Switch) findViewById(R.id.switch_travelNotifications);
        Switch switchGlobalAtmNotifications = (Switch) findViewById(R.id.switch_globalAtmNotifications);

        switchTravelNotifications.setChecked(Preferences.getValue(NotificationsKey.USER_TRAVEL_NOTIFICATIONS, true));
        switchGlobalAtmNotifications.setChecked(Preferences.getValue(NotificationsKey.USER_GLOBAL_ATM_NOTIFICATIONS, true));

        // Listeners are attached after the initial setChecked calls, so loading the stored values
        // does not fire onCheckedChanged and write preferences back.
        switchTravelNotifications.setOnCheckedChangeListener(this);
        switchGlobalAtmNotifications.setOnCheckedChangeListener(this);

        if (!Environment.isReleaseBuild()) {
            findViewById(R.id.container_testData).setVisibility(View.VISIBLE);
            Switch switchTestData = (Switch) findViewById(R.id.switch_testData);
            switchTestData.setChecked(Preferences.getValue(NotificationsKey.USE_TEST_DATA, false));
            switchTestData.setOnCheckedChangeListener(this);
        }

        // The baseline is read from Preferences rather than from the switch, because the switch is
        // only set up in non-release builds.
        currentlyUsingTestData = Preferences.getValue(NotificationsKey.USE_TEST_DATA, false);
    }

    @Override
    public boolean applyCustomFont() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        int viewId = view.getId();
        Log.debug(TAG, "onCheckedChanged. viewId: " + viewId + ", isChecked: " + isChecked);

        // Turning a switch on while GPS is off is refused: the switch goes back off and its id is
        // kept for later; turning a switch off never needs GPS.
        if (isChecked && !isGpsEnabled()) {
            view.setChecked(false);
            showGpsDialog(viewId);
        } else if (viewId == R.id.switch_travelNotifications) {
            updatePendingFlag();
        } else if (viewId == R.id.switch_globalAtmNotifications) {
            Preferences.setValue(NotificationsKey.USER_GLOBAL_ATM_NOTIFICATIONS, isChecked);
        } else if (viewId == R.id.switch_testData) {
            Preferences.setValue(NotificationsKey.USE_TEST_DATA, isChecked);
            updatePendingFlag();
        }
    }

    /**
     * Works out what TravelNotificationsHelper should do and stores it as
     * USER_TRAVEL_NOTIFICATIONS_PENDING. Examples: stored on, switch on and test data changed from
     * the baseline gives RESTART; stored on, switch off gives REMOVE; stored off, switch on gives
     * ADD; switch back at the stored value with test data at the baseline gives NONE.
     */
    private void updatePendingFlag() {

        Switch travelNotificationsSwitch = (Switch) findViewById(R.id.switch_travelNotifications);
        Switch testDataSwitch = (Switch) findViewById(R.id.switch_testData);

        final boolean isTravelNotificationEnabled = travelNotificationsSwitch.isChecked();
        final boolean isTestDataEnabled = testDataSwitch.isChecked();
        final boolean wasTravelNotificationEnabled = Preferences.getValue(NotificationsKey.USER_TRAVEL_NOTIFICATIONS, true);
        int disposition;

        // The restart case is checked first, so a dataset change while the setting stays on takes
        // priority; with the setting off on both sides, a test-data change alone leads to NONE.
        if (isTravelNotificationEnabled && wasTravelNotificationEnabled && currentlyUsingTestData != isTestDataEnabled) {
            Log.debug(TAG, "User has requested to change dataset. Test data: " + isTestDataEnabled);
            disposition = TravelNotificationsHelper.TRAVEL_NOTIFICATIONS_PENDING_RESTART;
        } else if (wasTravelNotificationEnabled != isTravelNotificationEnabled) {
            Log.debug(TAG, "User has requested a change in travel notifications");
            disposition = isTravelNotificationEnabled ? TravelNotificationsHelper.TRAVEL_NOTIFICATIONS_PENDING_ADD : TravelNotificationsHelper.TRAVEL_NOTIFICATIONS_PENDING_REMOVE;
        } else {
            Log.debug(TAG, "User cancelled change in travel notifications");
            disposition = TravelNotificationsHelper.TRAVEL_NOTIFICATIONS_PENDING_NONE;
        }

        Preferences.setValue(NotificationsKey.USER_TRAVEL_NOTIFICATIONS_PENDING, disposition);
    }

    private boolean isGpsEnabled() {
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Re-checking the remembered switch runs onCheckedChanged again, now with GPS on, so its
        // preference or pending flag gets written; if GPS is still off, the switch stays off.
        if (requestCode == ENABLE_LOCATION_REQUEST && isGpsEnabled()) {
            ((CompoundButton) findViewById(currentlyActivatedCheckboxId)).setChecked(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ACTIVATED_CHECKBOX_ID, currentlyActivatedCheckboxId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentlyActivatedCheckboxId = savedInstanceState.getInt(STATE_ACTIVATED_CHECKBOX_ID, currentlyActivatedCheckboxId);
    }

    private void showGpsDialog(int checkboxViewId) {
        // Only one dialog tagged gps_dialog is shown at a time; if one is already up, the new
        // switch id is not recorded, so the result re-checks the earlier switch.
        if (!isDialogVisible("gps_dialog")) {
            currentlyActivatedCheckboxId = checkboxViewId;
            DialogUtil.showEnableGpsDialog(this, ENABLE_LOCATION_REQUEST);
        }
    }
}
