/*
 * Checks the splash's network work and its hand-off to home against a server started once for the
 * class. The splash is left as a user leaves it. The server's recorded hits are then reduced to
 * method, host and path and compared, and the singletons the splash fills are queried. A second
 * start of the same activity must then open home alone, which relies on state the first run leaves
 * behind within this one test.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.telratro.base.businessconnect.ui.activity.FirstTimeExperienceActivity;
import org.telratro.base.businessconnect.ui.activity.MyBankerDetailsActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.morrello.service.MSiteServiceClient;
import org.telratro.morrello.service.ProductService;

import standin.StandInServer;

/** The splash: the MSite check and the content downloads from the stand-in, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Shared by the class: started before any test and stopped after all of them, so its hits
     * build up across the class's tests.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theSplashFetchesTheContentAndOpensHome() throws Exception {
        Screens.onWifi();
        ActivityController<FirstTimeExperienceActivity> controller =
                Robolectric.buildActivity(FirstTimeExperienceActivity.class).setup();
        FirstTimeExperienceActivity splash = controller.get();
        Screens.leave(splash);
        controller.pause().stop().destroy();

        List<String> asked = new ArrayList<>();
        for (StandInServer.Hit hit : server.hits()) {
            asked.add(hit.request.method + " " + hit.request.host + hit.request.path);
        }
        // containsAll lets other requests come in any order, and the failure message is the whole
        // list of what was asked.
        assertTrue(asked.toString(), asked.containsAll(java.util.Arrays.asList(
                "POST online.bank.example/mobile/msite/status",
                "GET www.parentbank.example/_services/contentSerialiser/mobileapp/stg",
                "GET www.parentbank.example/parentbank-mobile/content/mobile-css/stg-sme-android-mobile.css",
                "POST webapps.brandone.example/webservice/ForeignExchangeRates.svc/FXRate",
                "GET webapps.brandone.example/rates-net/jsonp-Rates.aspx")));
        assertTrue(MSiteServiceClient.getInstance().isMB3());
        assertTrue(ProductService.getInstance().isContentReady());

        // home, and on the first run My banker details, opened for the splash's result
        List<Intent> started = Screens.started(splash);
        // Index 1 is home and index 0 the banker screen. This follows the order Robolectric hands
        // the intents back, so starting them the other way round in the app would fail these
        // lines.
        assertEquals(ShelfMenuBaseActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals(MyBankerDetailsActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("true", started.get(0).getStringExtra("routed_from_ftue_screen"));

        // the next start opens home only
        controller = Robolectric.buildActivity(FirstTimeExperienceActivity.class).setup();
        FirstTimeExperienceActivity again = controller.get();
        // This start shows no tour, so nothing is clicked; the looper runs until the activity
        // finishes by itself.
        Screens.idleUntil(again::isFinishing);
        started = Screens.started(again);
        assertEquals(1, started.size());
        assertEquals(ShelfMenuBaseActivity.class.getName(), started.get(0).getComponent().getClassName());
    }
}
