/*
 * Forwards tracking calls to the shared OmnitureHelper.INSTANCE off the calling thread. Each
 * public track method packs its arguments into an Object array tagged with an OmnitureRequest. A
 * new TrackPageInternalTask replays them on an AsyncTask background thread by casting each slot
 * back to its type. The helper is stored in omnitureHelper only by loadTrackingConfiguration or
 * loadTrackingEvents, so one of them must run before any tracking call. Load failures are logged,
 * not thrown.
 */
package com.dorrifen.banking.android.commons.omniture;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrifen.banking.commons.tracking.TrackingProvider;

import java.util.Map;

public class OmnitureTrackingProvider implements TrackingProvider
{
    private String TAG = OmnitureTrackingProvider.class.getSimpleName();
    private Context mContext;
    /**
     * Null until a load method runs, and doInBackground uses it without a check, so a track call
     * made before any load fails on the background thread.
     */
    private OmnitureHelper omnitureHelper;

    public OmnitureTrackingProvider(Application context)
    {
        mContext = context;
    }

    @Override
    public void loadTrackingConfiguration()
    {
        try
        {
            omnitureHelper = OmnitureHelper.INSTANCE;
            omnitureHelper.loadConfiguration(mContext);
        }
        catch (OmnitureConfigurationException e)
        {
            // Only a message is logged, not the exception itself. omnitureHelper was already
            // assigned, so later tracking calls still reach the helper.
            Log.e(TAG, "Failed to load the Omniture Configurations");
        }
    }

    @Override
    public void loadTrackingEvents()
    {
        try
        {
            omnitureHelper = OmnitureHelper.INSTANCE;
            omnitureHelper.loadTrackingEvents(mContext);
        }
        catch (OmnitureEventException e)
        {
            Log.e(TAG, "Failed to load the Omniture events");
        }
    }

    /**
     * One constant per public track method; doInBackground switches on it to choose the helper
     * call and the layout of params.
     */
    private enum OmnitureRequest
    {
        TRACK_BRANCH,
        TRACK_ATM,
        TRACK_TEAM,
        TRACK_TOGGLE,
        TRACK_APP_LOGIN_TIMEOUT,
        TRACK_APP_LOGIN_TIME,
        TRACK_CLICK_TO_CALL,
        TRACK_START_ACTIVITY,
        TRACK_STOP_ACTIVITY,
        TRACK_PAGE
    }

    /**
     * Nothing here blocks: each call builds a new task, calls execute() and returns at once, while
     * the helper runs on AsyncTask's background thread.
     */
    private void synchronizedRequest(OmnitureRequest request, Object... params)
    {
        new TrackPageInternalTask(request, params).execute();
    }

    @Override
    public void trackPage(String trackingKey, Map<String, String> pageNameParams, String pageName)
    {
        // The array order is trackingKey, pageNameParams, pageName, but the helper takes the
        // context first; doInBackground does that reordering.
        synchronizedRequest(OmnitureRequest.TRACK_PAGE, trackingKey, pageNameParams, pageName);
    }

    @Override
    public void startActivity()
    {
        synchronizedRequest(OmnitureRequest.TRACK_START_ACTIVITY);
    }

    @Override
    public void stopActivity()
    {
        synchronizedRequest(OmnitureRequest.TRACK_STOP_ACTIVITY);
    }

    @Override
    public void trackClickToCall(String description, String name, String number)
    {
        synchronizedRequest(OmnitureRequest.TRACK_CLICK_TO_CALL, description, name, number);
    }

    @Override
    public void trackAppLoginTime(long loginTime, String loginType)
    {
        // loginTime is autoboxed to Long in the varargs array and cast back with (Long) in
        // doInBackground.
        synchronizedRequest(OmnitureRequest.TRACK_APP_LOGIN_TIME, loginTime, loginType);
    }

    @Override
    public void trackAppLoginTimeout(String loginType)
    {
        synchronizedRequest(OmnitureRequest.TRACK_APP_LOGIN_TIMEOUT, loginType);
    }

    @Override
    public void toogleTracking(boolean online)
    {
        synchronizedRequest(OmnitureRequest.TRACK_TOGGLE, online);
    }

    @Override
    public void trackTeamDetails(String city, String state, String name, boolean isLandingEvent)
    {
        synchronizedRequest(OmnitureRequest.TRACK_TEAM, city, state, name, isLandingEvent);
    }

    @Override
    public void trackATMDetails(String city, String state, String name, String atmId, boolean isLandingEvent)
    {
        // Five slots: city, state, name, atmId, isLandingEvent. The boolean is boxed to Boolean
        // and read back from params[4].
        synchronizedRequest(OmnitureRequest.TRACK_ATM, city, state, name, atmId, isLandingEvent);
    }

    @Override
    public void trackBranchDetails(String city, String state, String name, boolean isLandingEvent)
    {
        synchronizedRequest(OmnitureRequest.TRACK_BRANCH, city, state, name, isLandingEvent);
    }

    private class TrackPageInternalTask extends AsyncTask<Void, Void, Void>
    {
        OmnitureRequest request;
        Object[] params;
        public TrackPageInternalTask(OmnitureRequest request, Object...params)
        {
            // params holds the arguments in the exact order the matching case reads them. Any
            // other order or type ends in a ClassCastException on the background thread.
            this.params = params;
            this.request = request;
        }

        @Override
        protected Void doInBackground(Void... parameters)
        {
            switch (request)
            {
                case TRACK_BRANCH:
                    omnitureHelper.trackBranchDetails((String) params[0], (String) params[1], (String) params[2],
                            (Boolean) params[3], mContext);
                    break;
                case TRACK_ATM:
                    omnitureHelper.trackATMDetails((String) params[0], (String) params[1], (String) params[2],
                            (String) params[3], (Boolean) params[4], mContext);
                    break;
                case TRACK_TEAM:
                    omnitureHelper.trackTeamDetails((String) params[0], (String) params[1], (String) params[2],
                            (Boolean) params[3], mContext);
                    break;
                case TRACK_TOGGLE:
                    // Here the helper takes the context first, unlike the tracking cases that pass
                    // it last.
                    omnitureHelper.toggleTracking(mContext, (Boolean) params[0]);
                    break;
                case TRACK_APP_LOGIN_TIMEOUT:
                    omnitureHelper.trackAppLoginTimeout((String) params[0], mContext);
                    break;
                case TRACK_APP_LOGIN_TIME:
                    omnitureHelper.trackAppLoginTime((Long) params[0], (String) params[1], mContext);
                    break;
                case TRACK_CLICK_TO_CALL:
                    omnitureHelper.trackClickToCall((String) params[0], (String) params[1], (String) params[2],
                            mContext);
                    break;
                case TRACK_START_ACTIVITY:
                    omnitureHelper.startActivity(mContext);
                    break;
                case TRACK_STOP_ACTIVITY:
                    omnitureHelper.stopActivity(mContext);
                    break;
                case TRACK_PAGE:
                    // Unchecked cast: the map's key and value types are not verified at runtime,
                    // so a wrong map type shows up only where the helper reads entries.
                    omnitureHelper.trackPage(mContext, (String) params[0], (Map<String, String>) params[1],
                            (String) params[2]);
                    break;
            }

            // Void result; nothing is posted back to the calling thread.
            return null;
        }
    }
}
