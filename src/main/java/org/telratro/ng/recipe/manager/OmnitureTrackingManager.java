package org.telratro.ng.recipe.manager;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.Hashtable;

import org.telratro.ng.recipe.base.ApplicationBase;
import org.telratro.ng.recipe.environment.Environment;

/**
 * Tracking manager wrapping the Omniture ADMS measurement library.
 */
public class OmnitureTrackingManager {

	private static OmnitureTrackingManager instance;

	private final String REPORT_SUITE_ID;
	private final String REPORT_SERVER;

	/**
	 * @param REPORT_SUITE_ID
	 *            report suite id
	 * @param REPORT_SERVER
	 *            report server
	 */
	private OmnitureTrackingManager(String REPORT_SUITE_ID, String REPORT_SERVER) {
		this.REPORT_SUITE_ID = REPORT_SUITE_ID;
		this.REPORT_SERVER = REPORT_SERVER;
	}

	/**
	 * Returns the singleton instance; the parameters are used only when it is first created.
	 * 
	 * @param REPORT_SUITE_ID
	 *            report suite id
	 * @param REPORT_SERVER
	 *            report server
	 * @return the tracking manager
	 */
	public static final OmnitureTrackingManager getInstance(String REPORT_SUITE_ID, String REPORT_SERVER) {
		// Parameters are ignored once the instance exists, so the first caller's report suite and
		// server apply for the rest of the process.
		if (instance == null) {
			instance = new OmnitureTrackingManager(REPORT_SUITE_ID, REPORT_SERVER);
		}

		return instance;
	}

	public final void configureTracking() {
		// Configures the shared measurement instance that the track methods below use through the
		// no-argument sharedInstance.
		ADMS_Measurement sharedInstance = ADMS_Measurement.sharedInstance(ApplicationBase.getApplication());

		sharedInstance.configureMeasurement(REPORT_SUITE_ID, REPORT_SERVER);

		// Hits recorded while offline are queued, up to 1000.
		sharedInstance.setOfflineTrackingEnabled(true);
		sharedInstance.setOfflineHitLimit(1000);
	}

	public final void trackState(String state) {
		trackState(state, null);
	}

	public final void trackEvent(String event) {
		trackEvent(event, null);
	}

	public final void track() {
		track(null, null);
	}

	public final void track(Hashtable<String, Object> data) {
		track(data, null);
	}

	/**
	 * Tracks an application state; errors are logged as warnings.
	 * 
	 * @param state
	 *            the state
	 * @param data
	 *            the data
	 */
	public final void trackState(String state, Hashtable<String, Object> data) {
		// A null state is skipped. Any failure from the library is logged as a warning and never
		// reaches the caller.
		try {
			if (state != null) {
				if (data == null) {
					ADMS_Measurement.sharedInstance().trackAppState(state);
				} else {
					ADMS_Measurement.sharedInstance().trackAppState(state, data);
				}
			}
		} catch (Throwable ex) {
			Environment.logWarning(Environment.APPLICATION_LOG_TAG, ex);
		}
	}

	public final void trackEvent(String event, Hashtable<String, Object> data) {
		try {
			// A null event is skipped in the same way.
			if (event != null) {
				if (data == null) {
					ADMS_Measurement.sharedInstance().trackEvents(event);
				} else {
					ADMS_Measurement.sharedInstance().trackEvents(event, data);
				}
			}
		} catch (Throwable ex) {
			Environment.logWarning(Environment.APPLICATION_LOG_TAG, ex);
		}
	}

	/**
	 * Tracks a link if the url or the link name is given; errors are logged as warnings.
	 * 
	 * @param url
	 *            the url
	 * @param linkType
	 *            link type
	 * @param linkName
	 *            link name
	 * @param data
	 *            the data
	 * @param variables
	 *            the variables
	 */
	public final void trackLink(String url, String linkType, String linkName, Hashtable<String, Object> data, Hashtable<String, Object> variables) {
		// Skipped when both url and linkName are null. linkType, data and variables are passed on
		// even when null.
		if (url != null || linkName != null) {
			try {
				ADMS_Measurement.sharedInstance().trackLink(url, linkType, linkName, data, variables);
			} catch (Throwable ex) {
				Environment.logWarning(Environment.APPLICATION_LOG_TAG, ex);
			}
		}
	}

	/**
	 * Tracks the given data and variables; errors are logged as warnings.
	 * 
	 * @param data
	 *            the data
	 * @param variables
	 *            the variables
	 */
	public final void track(Hashtable<String, Object> data, Hashtable<String, Object> variables) {
		try {
			// Non-null variables with null data take the two-argument call, with data passed as
			// null.
			if (data == null && variables == null) {
				ADMS_Measurement.sharedInstance().track();
			} else if (variables == null) {
				ADMS_Measurement.sharedInstance().track(data);
			} else {
				ADMS_Measurement.sharedInstance().track(data, variables);
			}
		} catch (Throwable ex) {
			Environment.logWarning(Environment.APPLICATION_LOG_TAG, ex);
		}
	}

}
