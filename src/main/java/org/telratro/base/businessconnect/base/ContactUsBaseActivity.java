/*
 * Abstract screen that shows the nearest branch and nearest ATM for the app's brand. onViewCreate
 * builds a Google API client for location services, onViewStart connects it and onViewStop
 * disconnects it. Once the client connects, the last known location drives two independent
 * LocateUsService searches. Each search reports text to a subclass setter on the UI thread:
 * "Searching..." first, then the first result's name, an empty string when there are no results,
 * or the service-unavailable string on failure.
 */
package org.telratro.base.businessconnect.base;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dorrifen.banking.location.model.DomesticLocation;
import com.dorrifen.banking.location.model.DomesticLocationCollection;
import com.dorrifen.banking.location.services.service.LocateUsService;
import com.dorrifen.banking.location.services.service.impl.DefaultLocateUsService;
import com.dorrifen.banking.services.event.ServiceEvent;
import com.dorrifen.banking.services.event.ServiceListener;

import java.util.List;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.ui.adapter.LocateUsAdapter;
import org.telratro.base.businessconnect.util.Values;
import org.telratro.ng.recipe.environment.Environment;

public abstract class ContactUsBaseActivity extends BCActivityBase implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    private final String TAG = ContactUsBaseActivity.class.getName();

    /**
     * Built in onViewCreate, connected in onViewStart and disconnected in onViewStop, so
     * onViewCreate must run before onViewStart.
     */
    GoogleApiClient mLocationClient;

    /**
     * Subclasses display the given text; calls always arrive through runOnUiThread, so
     * implementations may touch views directly.
     */
    public abstract void setNearestBranch(String str);

    public abstract void setNearestATM(String str);
        
    @Override
    protected void onViewCreate(Bundle savedInstance)
    {
        Log.d(TAG, "on view create");
        // The base setup, including the title bar, runs before the location client is built.
        super.onViewCreate(savedInstance);
        mLocationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onViewStart()
    {
        Log.d(TAG, "on view start");
        // Neither this nor onViewStop calls super, which is harmless only while the base hooks
        // stay empty.
        mLocationClient.connect();
    }

    @Override
    protected void onViewStop() {
        mLocationClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        try {
            // getLastLocation can return null when no fix is available; in that case neither
            // search starts and both setters are never called.
            Location mCurrentLocation =  LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
            LocateUsService locateUsService = new DefaultLocateUsService();

            String brandCode = LocateUsAdapter.getInstance().brandToBrandCode(Values.BRAND_NAME);
            if(locateUsService!=null && mCurrentLocation!=null) {
                //Find 1 nearest branch
                runSetNearestBranch("Searching...");
                // The branch and ATM searches run independently, and their callbacks go through
                // runSetNearest* to reach the UI thread whatever thread they arrive on.
                locateUsService.findByLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), null, brandCode, "branch", null, new ServiceListener<DomesticLocationCollection>() {
                    @Override
                    public void success(ServiceEvent<DomesticLocationCollection> serviceEvent) {

                        DomesticLocationCollection domesticLocationCollection = serviceEvent.getObject();
                        List<DomesticLocation> list = domesticLocationCollection.getList();
                        // An empty result list clears "Searching..." from the screen.
                        if(list.size()>0) {
                            String branchName = list.get(0).getName();
                            runSetNearestBranch(branchName);
                        } else {
                            runSetNearestBranch("");
                        }
                    }

                    @Override
                    public void failure(ServiceEvent<DomesticLocationCollection> serviceEvent) {
                        Log.e(TAG, "Service call failed");
                        // On failure, "Searching..." is replaced by the localised
                        // service-unavailable text.
                        runSetNearestBranch(getString(R.string.service_unavailable));
                    }
                });
                //Find 1 nearest ATM
                runSetNearestATM("Searching...");
                // Same flow as the branch search, with the "atm" type and the ATM setter.
                locateUsService.findByLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), null, brandCode, "atm", null, new ServiceListener<DomesticLocationCollection>() {
                    @Override
                    public void success(ServiceEvent<DomesticLocationCollection> serviceEvent) {
                        DomesticLocationCollection domesticLocationCollection = serviceEvent.getObject();
                        List<DomesticLocation> list = domesticLocationCollection.getList();
                        if(list.size()>0) {
                            String atmName = list.get(0).getName();
                            runSetNearestATM(atmName);
                        } else {
                            runSetNearestATM("");
                        }
                    }

                    @Override
                    public void failure(ServiceEvent<DomesticLocationCollection> serviceEvent) {
                        Log.e(TAG, "Service call failed");
                        runSetNearestATM(getString(R.string.service_unavailable));
                    }
                });
            }
        } catch (Exception e) {

            // Any exception during setup is logged only at debug level, and neither field is
            // updated afterwards.
            Environment.logDebug("Exception while get default location service handler");

        }
    }

    /**
     * Marshals each update onto the UI thread so the abstract setters can safely touch views.
     */
    private void runSetNearestBranch(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNearestBranch(str);
            }
        });
    }

    private void runSetNearestATM(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNearestATM(str);
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged: no retry is made and neither setter is called.
        Log.e(TAG, "failed to connect to google play services");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e(TAG, "onConnectionSuspended from google play services");
    }
}
