/*
 * A tracking provider that does nothing: each TrackingProvider method has an empty body. Page
 * views, login times and timeouts, click-to-call events and team, ATM and branch details passed in
 * are dropped. Loading tracking events or configuration has no effect either.
 */
package org.telratro.base.businessconnect.loader;

import com.dorrifen.banking.commons.tracking.TrackingProvider;

import java.util.Map;

public class StGeorgeTrackingProvider implements TrackingProvider {

    @Override
    public void loadTrackingEvents() {

    }

    @Override
    public void loadTrackingConfiguration() {

    }

    @Override
    public void trackPage(String pageId, Map<String, String> metaData, String pageName) {

    }

    @Override
    public void startActivity() {

    }

    @Override
    public void stopActivity() {

    }

    @Override
    public void trackClickToCall(String source, String destination, String category) {

    }

    @Override
    public void trackAppLoginTime(long loginTime, String pageId) {

    }

    @Override
    public void trackAppLoginTimeout(String pageId) {

    }

    /**
     * The flag is ignored, so tracking cannot be switched on or off through this provider.
     */
    @Override
    public void toogleTracking(boolean bool) {

    }

    @Override
    public void trackTeamDetails(String uuid, String latitude, String longitude, boolean state) {

    }

    @Override
    public void trackATMDetails(String atmUUID, String latitude, String longitude, String contentMenuName, boolean state) {

    }

    @Override
    public void trackBranchDetails(String uuid, String latitude, String longitude, boolean state) {

    }
}
