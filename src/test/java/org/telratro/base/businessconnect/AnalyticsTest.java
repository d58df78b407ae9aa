/*
 * Starts the home screen on Wi-Fi under Robolectric and checks two analytics outputs. The first is
 * the last hit ADMS_Measurement recorded, with the page's appState and an eVar7 value. The second
 * is the lifecycle lines logged under the ADMS tag. Pausing and then resuming the screen is what
 * produces the stopped entry and the second started entry.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;

/** Analytics: the home screen's page, and its starts and stops, reach the ADMS stand-in through AnalyticsManager. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screenStartsStopsAndPagesReachTheMeasurement() throws Exception {
        Screens.onWifi();
        // setup() takes the activity through create, start and resume, which records the first
        // start and the page hit.
        ActivityController<ShelfMenuBaseActivity> home = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup();
        assertEquals("bank:business:Home", ADMS_Measurement.sharedInstance().getLastHit().get("appState"));
        assertEquals("Business App", ADMS_Measurement.sharedInstance().getLastHit().get("eVar7"));
        home.pause();
        home.resume();

        List<String> lifecycle = new ArrayList<>();
        // Only messages that begin with "activity " are kept, so other ADMS log lines cannot
        // disturb the order being compared.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADMS")) {
            if (item.msg.startsWith("activity ")) {
                lifecycle.add(item.msg);
            }
        }
        assertEquals("[activity started: ShelfMenuBaseActivity, activity stopped, activity started: ShelfMenuBaseActivity]",
                lifecycle.toString());
    }
}
