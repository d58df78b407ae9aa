package com.dorrifen.banking.android.locator.activity;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.dorrifen.banking.android.commons.base.BaseAppCompatActivity;
import com.dorrifen.banking.android.commons.ui.snackbar.SnackbarMessage;
import com.dorrifen.banking.android.commons.util.DialogUtil;
import com.dorrifen.banking.android.commons.util.SnackbarUtils;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.locator.model.LocationAware;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.permissions.PermissionUtils;

/**
 * Base of the locator screens that use the device's position. It connects the fused location client while the
 * screen is started and gives its last known position ({@link LocationAware}). {@link #checkLocationPermission()}
 * asks for the location permission when it is missing and calls {@link #showLocation()} once it is held; refused,
 * the screen says so with the intent's "arg_deny_message" (or, when the user asked not to be asked again,
 * "arg_never_message") snackbar, or the default one. {@link #showEnableLocationDialog()} offers the location
 * settings; coming back from them the subclass is told {@link #onGpsFirstEnabled()} or {@link #onGpsDialogIgnored()}.
 */
public abstract class LocationAwareBaseActivity extends BaseAppCompatActivity implements LocationAware,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = LocationAwareBaseActivity.class.getSimpleName();

    private static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final int REQUEST_LOCATION_PERMISSION = 301;
    private static final int REQUEST_LOCATION_SETTINGS = 302;

    private static final String DENY_MESSAGE_KEY = "arg_deny_message";
    private static final String NEVER_MESSAGE_KEY = "arg_never_message";

    private GoogleApiClient locationClient;

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);
        locationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        locationClient.connect();
    }

    @Override
    protected void onStop() {
        locationClient.disconnect();
        super.onStop();
    }

    /**
     * Shows the location when the permission is held, otherwise asks for it.
     */
    protected void checkLocationPermission() {
        if (PermissionUtils.hasSelfPermissions(this, LOCATION_PERMISSION)) {
            showLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{LOCATION_PERMISSION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            showLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, LOCATION_PERMISSION)) {
            showPermissionMessage(DENY_MESSAGE_KEY, new SnackbarMessage(R.string.locator_location_permission_denied,
                    R.string.locator_location_permission_allow, Snackbar.LENGTH_LONG, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkLocationPermission();
                }
            }));
        } else {
            showPermissionMessage(NEVER_MESSAGE_KEY, new SnackbarMessage(R.string.locator_location_permission_never,
                    R.string.locator_settings, Snackbar.LENGTH_LONG, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null)));
                }
            }));
        }
    }

    private void showPermissionMessage(String extraKey, SnackbarMessage defaultMessage) {
        SnackbarMessage message = (SnackbarMessage) getIntent().getSerializableExtra(extraKey);
        SnackbarUtils.showSnackBar(this, message != null ? message : defaultMessage);
    }

    /**
     * The device's last known position; null without the permission, before the client is connected or when
     * there is no fix.
     */
    @Override
    public LatLng getLocation() {
        if (locationClient != null && locationClient.isConnected()
                && PermissionUtils.hasSelfPermissions(this, LOCATION_PERMISSION)) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(locationClient);
            if (location != null) {
                return new LatLng(location.getLatitude(), location.getLongitude());
            }
        }
        return null;
    }

    protected boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Offers to open the location settings (dialog "gps_dialog").
     */
    protected void showEnableLocationDialog() {
        if (!isDialogVisible(DialogUtil.DIALOG_TAG_GPS)) {
            DialogUtil.showEnableGpsDialog(this, REQUEST_LOCATION_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            if (isGpsEnabled()) {
                onGpsFirstEnabled();
            } else {
                onGpsDialogIgnored();
            }
        }
    }

    /**
     * Called when the user comes back from the location settings with GPS on.
     */
    protected void onGpsFirstEnabled() {
    }

    /**
     * Called when the user comes back from the location settings with GPS still off.
     */
    protected void onGpsDialogIgnored() {
    }

    /**
     * Called once the location permission is held: the screen shows the device's position.
     */
    public abstract void showLocation();

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.warn(TAG, "Location client failed to connect: " + result);
    }
}
