/*
 * Opens the home activity's drawer through the back button and checks the menu labels in child
 * order. It then taps the website item, expecting an ACTION_VIEW intent with the site URL, and the
 * help item, expecting ApplicationHelpActivity.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telratro.base.businessconnect.ui.activity.ApplicationHelpActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;

/** The home screen's shelf menu: the items the configuration names (kDrawerMenuItem*), and what they open. */
@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {

    @Test
    public void theShelfMenuListsTheConfiguredItemsAndOpensThem() throws Exception {
        Screens.onWifi();
        ShelfMenuBaseActivity home = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup().get();
        View drawer = home.findViewById(R.id.app_navigation_menu_drawer);
        home.findViewById(R.id.back_btn).performClick();
        // The drawer becomes visible only after the click is processed, so the looper runs until
        // it does.
        Screens.idleUntil(() -> drawer.getVisibility() == View.VISIBLE);

        ViewGroup items = home.findViewById(R.id.app_navigation_menu_bar);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            labels.add(((TextView) items.getChildAt(i).findViewById(R.id.label)).getText().toString());
        }
        assertEquals(Arrays.asList("Help", "Visit our website", "Security"), labels);

        // The indexes follow the order asserted above: 1 is the website and 0 is help.
        items.getChildAt(1).performClick();
        Intent site = Screens.startedOrNull(home);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The URL is compared exactly, trailing slash included.
        assertEquals("https://www.bank.example/business/", site.getDataString());

        items.getChildAt(0).performClick();
        Screens.started(home, ApplicationHelpActivity.class);
    }
}
