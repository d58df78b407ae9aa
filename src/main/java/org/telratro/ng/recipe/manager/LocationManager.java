package org.telratro.ng.recipe.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;

/**
 * Singleton that turns a location request into listener callbacks. A listener may get
 * locationPredicted, then gets locationLocked or locationError, and is then dropped from the list.
 */
public class LocationManager {
	public static final char LM = 172;

	// singleton instance
	private static LocationManager instance;

	// listener for consuming objects
	private List<LocationLockListener> locationLockListeners;

	// flag indicating if there is a stored last known location
	private boolean lastKnownGoodLocationExists;

	// timeout timer
	private TimerTask timeoutTask;
	private Timer timeoutTimer;

	// flag telling if it is actively waiting for a location
	private boolean isAcquiringLocation;

	private Location lockedLocation;

	private LocationListener locationListener;

	private LocationManager() {
		locationLockListeners = new ArrayList<LocationManager.LocationLockListener>();
	}

	public static LocationManager getInstance() {
		if (instance == null) {
			instance = new LocationManager();
		}
		return instance;
	}

	/**
	 * Built once and reused, so removeUpdates receives the same object that requestLocationUpdates
	 * registered.
	 */
	private void initLocationListener() {
		if (locationListener == null) {
			locationListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					// TEMPORARILY_UNAVAILABLE and AVAILABLE are ignored. Only OUT_OF_SERVICE ends
					// the enquiry.
					if (status == LocationProvider.OUT_OF_SERVICE) {
						unregisterLocationEnquiry();
						serveErrorSituation(ActivityBase.getStringResource(R.string.Location_service_lost), ERROR.NO_SERVICE,
								lastKnownGoodLocationExists);
					}
				}

				@Override
				public void onProviderEnabled(String provider) {
					// do nothing
				}

				@Override
				public void onProviderDisabled(String provider) {
					unregisterLocationEnquiry();
					serveErrorSituation(ActivityBase.getStringResource(R.string.Location_service_disabled), ERROR.NO_SERVICE,
							lastKnownGoodLocationExists);
				}

				@Override
				public void onLocationChanged(Location location) {
					// The first fix ends the enquiry and is cached. Later requests without
					// forceRefresh are served from the cache without touching a provider.
					lockedLocation = location;
					unregisterLocationEnquiry();
					serveLockedLocation();
				}
			};
		}
	}

	/**
	 * @return state of locked location cache
	 */
	private boolean doesHaveLockedLocation() {
		return lockedLocation != null;
	}

	/**
	 * Listeners are cleared after a locked location. Each caller gets one final result and must
	 * call getLocation again for another.
	 */
	private synchronized void serveLockedLocation() {
		synchronized (locationLockListeners) {
			List<LocationLockListener> listeners = new ArrayList<LocationLockListener>(locationLockListeners);
			locationLockListeners.clear();
			for (LocationLockListener listener : listeners) {
				listener.locationLocked(lockedLocation);
			}
		}
	}

	/**
	 * Unlike the final callbacks, this keeps the list, so the same listeners still get the locked
	 * location or an error afterwards.
	 */
	private synchronized void servePredictedLocation(Location location) {
		synchronized (locationLockListeners) {
			for (LocationLockListener listener : locationLockListeners) {
				listener.locationPredicted(location);
			}
		}
		// Never reset. Later error callbacks pass true once a last known location has been handed
		// out.
		lastKnownGoodLocationExists = true;
	}

	private synchronized void serveErrorSituation(String errorMessage, ERROR error, boolean serveLastKnowGoodLocation) {
		synchronized (locationLockListeners) {
			List<LocationLockListener> listeners = new ArrayList<LocationLockListener>(locationLockListeners);
			locationLockListeners.clear();
			for (LocationLockListener listener : listeners) {
				listener.locationError(errorMessage, error, serveLastKnowGoodLocation);
			}
		}

	}

	/**
	 * Releases GPS by removing the location updates from the system location manager.
	 */
	private void unregisterLocationEnquiry() {
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		// Clearing the flag lets the next getLocation start a fresh enquiry.
		isAcquiringLocation = false;
	}

	private void cancelTimeoutTimer() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
			timeoutTask = null;
		}
	}

	private void setupTimeoutTimer(int timeout) {
		cancelTimeoutTimer();
		timeoutTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's thread, so listeners can receive locationError off the main
				// thread.
				synchronized (LocationManager.this) {
					unregisterLocationEnquiry();
					cancelTimeoutTimer();
					serveErrorSituation(ActivityBase.getStringResource(R.string.Location_services_timed_out), ERROR.NO_LOCATION,
							lastKnownGoodLocationExists);
				}
			}
		};
		// The cancel above leaves at most one pending timeout. The timer uses a daemon thread, and
		// the delay is in milliseconds.
		timeoutTimer = new Timer(true);
		timeoutTimer.schedule(timeoutTask, timeout);
	}

	/**
	 * Field initializers run when the singleton is first created, so a current activity must exist
	 * at the first getInstance call.
	 */
	private Context context = ActivityBase.getCurrentActivity().getApplicationContext();

	private android.location.LocationManager locationManager = (android.location.LocationManager) context
			.getSystemService(Context.LOCATION_SERVICE);

	private void registerLocationEnquiry(int timeout) {
		isAcquiringLocation = true;
		String provider = null;
		try {
			// GPS is preferred; the network provider is tried only when no GPS provider exists.
			// Zero time and distance ask for updates as soon as possible, and the first update
			// ends the enquiry.
			if (locationManager.getProvider(android.location.LocationManager.GPS_PROVIDER) != null) {
				locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, locationListener);
				provider = android.location.LocationManager.GPS_PROVIDER;
			}
			if (provider == null) {
				if (locationManager.getProvider(android.location.LocationManager.NETWORK_PROVIDER) != null) {
					locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 0, 0,
							locationListener);
					provider = android.location.LocationManager.NETWORK_PROVIDER;
				}
			}

			// A last known location is served as a prediction before the timeout starts.
			Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
			if (lastKnownLocation != null) {
				servePredictedLocation(lastKnownLocation);
			}
		} catch (Throwable ex) {
			// Any failure is logged and swallowed. The provider check below decides the outcome.
			Environment.logError(Environment.APPLICATION_LOG_TAG, ex);
		}
		// With no registered provider the error is served at once and no timer is started.
		if (provider == null) {
			isAcquiringLocation = false;
			serveErrorSituation(ActivityBase.getStringResource(R.string.Location_services_unavailable), ERROR.NO_SERVICE,
					lastKnownGoodLocationExists);
		} else {
			// start timeout timer
			setupTimeoutTimer(timeout);
		}
	}

	public void removeLocationLockListener(LocationLockListener listener) {
		synchronized (locationLockListeners) {
			locationLockListeners.remove(listener);
			// When the last listener leaves, location updates stop.
			if (locationLockListeners.isEmpty()) {
				unregisterLocationEnquiry();
			}
		}
	}

	/**
	 * Performs a location enquiry. If a location is already locked and no refresh is forced, the locked location is
	 * served to the listener; otherwise the GPS (or network) provider is set up to find a location.
	 * 
	 * @param locationLockListener
	 *            Object waiting for location. It receives the callbacks of the enquiry.
	 * @param forceRefresh
	 *            Indicates to force a refresh of the GPS/Location system
	 * @param timeout
	 *            Maximum amount of time to wait for a new location
	 */
	public synchronized void getLocation(LocationLockListener locationLockListener, boolean forceRefresh, int timeout) {
		initLocationListener();

		// A null listener is allowed. It can still start an enquiry whose result goes to listeners
		// already waiting.
		if (locationLockListener != null) {
			synchronized (locationLockListeners) {
				locationLockListeners.add(locationLockListener);
			}
		}

		// While an enquiry runs, a new listener just joins the list and gets that enquiry's
		// result. forceRefresh and timeout are then ignored.
		if (!isAcquiringLocation) {
			if (doesHaveLockedLocation() && !forceRefresh) {
				// there is a locked location, serve it
				serveLockedLocation();
			} else {
				registerLocationEnquiry(timeout);
			}
		}
	}

	public interface LocationLockListener {
		/**
		 * Will be invoked in error situations (usually in case of unavailable resource)
		 * 
		 * @param error
		 * @param errorType
		 * @param goodLocationExists
		 */
		public void locationError(String error, ERROR errorType, boolean goodLocationExists);

		/**
		 * Recieve locked location
		 * 
		 * @param location
		 */
		public void locationLocked(Location location);

		/**
		 * Receive a predicted location
		 * 
		 * @param location
		 */
		public void locationPredicted(Location location);
	}

	/**
	 * NO_SERVICE means no provider, or the provider was lost or disabled. NO_LOCATION means the
	 * timeout expired first.
	 */
	public static enum ERROR {
		NO_SERVICE, NO_LOCATION
	}
}
