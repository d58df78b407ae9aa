package com.dorrifen.banking.android.locator;

import static com.dorrifen.banking.android.locator.LocatorApp.DEVICE_LATITUDE;
import static com.dorrifen.banking.android.locator.LocatorApp.DEVICE_LONGITUDE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorrifen.banking.android.locator.activity.ListActivity;
import com.dorrifen.banking.android.locator.activity.MapActivity;
import com.dorrifen.banking.location.model.Location;
import com.google.android.gms.maps.GoogleMap;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import standin.StandInServer;

/**
 * The filter panel and the place search of the map and list screens.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersAndSearchTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() {
        LocatorApp.start();
        LocatorApp.deviceAt(DEVICE_LATITUDE, DEVICE_LONGITUDE, true);
    }

    @Test
    public void filtersChangeWhatTheMapAndListShowAndAreKept() throws Exception {
        MapActivity map = openMap();
        GoogleMap googleMap = LocatorApp.map(map.getContentFragment());
        LocatorApp.idleUntil(() -> !googleMap.getMarkers().isEmpty());
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) map.findViewById(R.id.sliding_layout);

        // branches off; in the filter panel: ATMs with deposits
        map.findViewById(R.id.branch_filter_button).performClick();
        map.findViewById(R.id.filter_gripper).performClick();
        LocatorApp.drawUntil(map, () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
        checkBox(map.findViewById(R.id.locator_filter_container), "Deposits").performClick();
        map.findViewById(R.id.filter_gripper).performClick();
        LocatorApp.drawUntil(map, () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);

        LocatorApp.idleUntil(() -> LocatorApp.titles(googleMap).equals(Collections.singletonList("Sydney George Street")));
        assertTrue(server.lastHit().request.query.endsWith("&types=atm&services=1"));
        SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("WBC_Preferences", Context.MODE_PRIVATE);
        assertFalse(kept.getBoolean("LOCATOR-BRANCH_ENABLED", true));
        assertTrue(kept.getBoolean("LOCATOR-FILTER-1", false));
        assertFalse(kept.getBoolean("LOCATOR-FILTER-3", true));

        // the list shows the same
        map.findViewById(R.id.filter_navigation_button).performClick();
        ListActivity list = Robolectric.buildActivity(ListActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.list);
        LocatorApp.idleUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals("[Sydney George Street, Chatswood Interchange, Parramatta]", LocatorApp.names(rows).toString());
        assertFalse(((CheckBox) list.findViewById(R.id.branch_filter_button)).isChecked());
    }

    @Test
    public void aChosenPlaceMovesTheMapAndTheList() throws Exception {
        MapActivity map = openMap();
        GoogleMap googleMap = LocatorApp.map(map.getContentFragment());
        LocatorApp.idleUntil(() -> !googleMap.getMarkers().isEmpty());

        AutoCompleteTextView search = search(map);
        search.setText("syd");
        for (int i = 0; i < 20; i++) { LocatorApp.idleUntil(() -> true); Thread.sleep(100); }
        search.showDropDown();
        System.out.println("DBG2 shown=" + search.isPopupShowing() + " popup=" + ShadowListPopupWindow.getLatestListPopupWindow() + " enough=" + search.enoughToFilter());
        System.out.println("DBG count=" + search.getAdapter().getCount() + " focus=" + search.hasFocus() + " wfocus=" + search.hasWindowFocus() + " popup=" + ShadowListPopupWindow.getLatestListPopupWindow() + " shown=" + search.isPopupShowing() + " attached=" + search.isAttachedToWindow());
        LocatorApp.idleUntil(() -> suggestions() != null && suggestions().getListView().getCount() == 2);
        System.out.println("SUGG " + LocatorApp.texts(suggestions().getListView()));
        suggestions().performItemClick(1);
        LocatorApp.idleUntil(() -> LocatorApp.titles(googleMap).contains("Parramatta"));
        System.out.println("CAM " + googleMap.getCameraPosition() + " " + LocatorApp.titles(googleMap));
    }

    private static MapActivity openMap() {
        return Robolectric.buildActivity(MapActivity.class, LocatorApp.locateUs(RuntimeEnvironment.getApplication()))
                .setup().windowFocusChanged(true).get();
    }

    /** Taps the search action; gives its text box. */
    private static AutoCompleteTextView search(Activity screen) throws Exception {
        LocatorApp.idleUntil(() -> actionMenu(screen.getWindow().getDecorView()) != null);
        Menu menu = actionMenu(screen.getWindow().getDecorView()).getMenu();
        menu.performIdentifierAction(R.id.action_search, 0);
        LocatorApp.idleUntil(() -> true);
        return (AutoCompleteTextView) ((ViewGroup) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).getChildAt(0);
    }

    private static ActionMenuView actionMenu(View view) {
        if (view instanceof ActionMenuView) {
            return (ActionMenuView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuView found = actionMenu(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListPopupWindow suggestions() {
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private static CheckBox checkBox(View view, String label) {
        if (view instanceof CheckBox && ((CheckBox) view).getText().toString().equals(label)) {
            return (CheckBox) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                CheckBox found = checkBox(((android.view.ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
