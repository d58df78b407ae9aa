/*
 * Runs the first-run splash so the product feed is fetched, closes it, then starts home and checks
 * its promotion tiles: their count, titles and page indicators. It also checks that a product tile
 * opens its description and that, after a swipe, a family tile opens its product groups. Each
 * launch is checked through the intent that home started.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.telratro.base.businessconnect.products.ui.activity.ProductDescriptionActivity;
import org.telratro.base.businessconnect.products.ui.activity.ProductGroupsActivity;
import org.telratro.base.businessconnect.ui.activity.FirstTimeExperienceActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;

import standin.StandInServer;

/** The home screen's promotion tiles, from the product feed the splash fetched, and the products they open. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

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
    public void theTilesOfTheFeedShowAndOpenTheirProducts() throws Exception {
        Screens.onWifi();
        ActivityController<FirstTimeExperienceActivity> splash = Robolectric.buildActivity(FirstTimeExperienceActivity.class).setup();
        Screens.leave(splash.get());
        // The splash goes through pause, stop and destroy before home is built, so home works from
        // what the splash left behind rather than alongside a live splash.
        splash.pause().stop().destroy();

        ShelfMenuBaseActivity home = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.promotions_container).getVisibility());
        ViewFlipper tiles = home.findViewById(R.id.view_flipper);
        assertEquals(2, tiles.getChildCount());
        assertEquals("Business Saver", title(tiles.getCurrentView()));
        assertEquals("Bank Accounts", title(tiles.getChildAt(1)));
        // There is one page indicator per tile, so two here.
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.promotion_page_indicator_layout)).getChildCount());

        // a product tile opens its description
        tiles.performClick();
        Intent product = Screens.started(home, ProductDescriptionActivity.class);
        assertEquals("Business Saver", product.getStringExtra("product_title"));
        // The product tile also passes its family id, which is not the same text as the family
        // tile's title.
        assertEquals("bankaccounts", product.getStringExtra("family_id"));

        // swiped to the next tile, a family tile opens its product groups
        swipeLeft(tiles);
        assertEquals("Bank Accounts", title(tiles.getCurrentView()));
        tiles.performClick();
        Intent family = Screens.started(home, ProductGroupsActivity.class);
        // The family tile passes its position as the string "0", under the key seletedIndex
        // spelled as shown.
        assertEquals("0", family.getStringExtra("seletedIndex"));
    }

    private static String title(View tile) {
        return ((TextView) tile.findViewById(R.id.apply_for_bba_title)).getText().toString();
    }

    /**
     * A left swipe at a constant y of 100: down at x 800, a move to 500 after 20 ms, and up at 200
     * after 40 ms, so 600 px to the left in all.
     */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 800, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 100, 0));
    }
}
