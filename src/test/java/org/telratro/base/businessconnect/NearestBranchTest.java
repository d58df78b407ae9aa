/*
 * Checks that home, started on wifi with the device placed by Screens.atWynyard, shows the nearest
 * branch and ATM names, and that those names came from a findByLocation request to the server
 * started for the class.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;

import standin.StandInServer;

/** The home screen's nearest branch and ATM: the device's position, searched through the LocateUs stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NearestBranchTest {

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
    public void homeShowsTheNearestBranchAndAtm() throws Exception {
        Screens.onWifi();
        Screens.atWynyard();

        ShelfMenuBaseActivity home = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup().get();
        TextView branch = home.findViewById(R.id.locateus_common_branch);
        TextView atm = home.findViewById(R.id.locateus_common_atm);
        // The names arrive only after the search answers, so each field is polled until it shows
        // the expected text.
        Screens.idleUntil(() -> branch.getText().toString().equals("Sydney George Street"));
        Screens.idleUntil(() -> atm.getText().toString().equals("Wynyard Station"));
        // The last request the server saw for that host; its path shows that the location search
        // supplied the names.
        StandInServer.Hit search = server.lastHit("www.bank.example");
        assertEquals("www.bank.example", search.request.host);
        assertEquals("/locator/LocateUsSearchService/findByLocation", search.request.path);
    }
}
