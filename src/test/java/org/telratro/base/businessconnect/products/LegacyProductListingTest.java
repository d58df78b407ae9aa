/*
 * Opens the credit-card listing through the APPLYFORCREDITCARD route from a home screen reached
 * online. It checks the group and child texts of the expandable list, the page loaded into the
 * detail fragment for one card, and the browser intent of its apply button. A StandInServer is
 * started once for the class and stopped after it.
 */
package org.telratro.base.businessconnect.products;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.Screens;
import org.telratro.base.businessconnect.products.ui.activity.ProductsActivity;
import org.telratro.base.businessconnect.ui.fragment.ProductsRightFragment;
import org.telratro.base.businessconnect.util.LinkageDefinitions;

import standin.StandInServer;

/** The legacy product listing (app://applycreditcard): the credit cards of the feed at the kTitan2BUrl* keys, and one of them. */
@RunWith(RobolectricTestRunner.class)
public class LegacyProductListingTest {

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
    public void theListingShowsTheFeedsCardsAndOpensOne() throws Exception {
        // home(true) goes through the splash on Wi-Fi, and open follows the route and builds the
        // ProductsActivity it starts.
        ProductsActivity listing = Journey.open(Journey.home(true), LinkageDefinitions.Linkage.APPLYFORCREDITCARD.getLink(), ProductsActivity.class);
        ExpandableListView list = listing.findViewById(R.id.products_list_view);
        // Three children means the three groups are on screen; each group row contributes a title
        // and a subtitle to the text list below.
        Screens.idleUntil(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Low rate cards", "Pay less interest on purchases", "Rewards Card", "Earn points on everyday spending",
                "Find the right card", "Help me select the right credit card"), Screens.texts(list));

        // a group opens on its products; a product opens its page
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Expanding the first group adds its one product row, which raises the count from 3 to 4.
        Screens.idleUntil(() -> list.getChildCount() == 4);
        ((View) Journey.withText(list, "Low Rate Card").getParent().getParent()).performClick();
        // Runs the main looper for half a second so the fragment transaction and the web view load
        // happen before they are read.
        Journey.idle();
        ProductsRightFragment details = (ProductsRightFragment) listing.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        WebView page = details.getView().findViewById(R.id.webview_prod_list_details);
        // The shadow records the last URL passed to the web view.
        assertEquals("https://www.parentbank.example/personal/low-rate-card.html", shadowOf(page).getLastLoadedUrl());

        details.getView().findViewById(R.id.btn_apply).performClick();
        // The apply button starts its VIEW intent directly, not through a chooser, so the next
        // queued intent is read as it is.
        Intent apply = shadowOf(listing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apply.getAction());
        assertEquals("https://www.parentbank.example/personal/apply.html?product=low-rate-card", apply.getDataString());
    }
}
