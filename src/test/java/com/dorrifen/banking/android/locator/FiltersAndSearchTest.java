/*
 * Tests the locator's map and list screens, using LocatorApp's helpers for the device position,
 * the map fragment, the request server and the idle loops. Each test opens MapActivity with the
 * Locate-us intent and waits for markers before acting through local helpers. tick opens the
 * sliding filter panel, clicks a labelled check box and closes the panel. openList clicks the list
 * button and builds the ListActivity from the intent the map started. type finds the action bar's
 * search item, types into its AutoCompleteTextView and returns the popup of suggested places. The
 * assertions then check markers, list rows, the last request's query and values kept in
 * Preferences.
 */
package com.dorrifen.banking.android.locator;

import static com.dorrifen.banking.android.locator.LocatorApp.DEVICE_LATITUDE;
import static com.dorrifen.banking.android.locator.LocatorApp.DEVICE_LONGITUDE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrifen.banking.android.locator.activity.DetailsActivity;
import com.dorrifen.banking.android.locator.activity.ListActivity;
import com.dorrifen.banking.android.locator.activity.MapActivity;
import com.dorrifen.banking.android.locator.store.FilterKey;
import com.dorrifen.banking.android.locator.store.LocatorKey;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * The filter panel and the place search of the map and list screens.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersAndSearchTest extends LocatorApp {

    /**
     * Runs before each test, so every test starts at the same device position with the location
     * permission given (the third argument is true).
     */
    @Before
    public void deviceNearGeorgeStreet() {
        LocatorApp.deviceAt(DEVICE_LATITUDE, DEVICE_LONGITUDE, true);
    }

    @Test
    public void filtersChangeWhatTheMapAndListShowAndAreKept() throws Exception {
        MapActivity map = openMap();
        GoogleMap googleMap = LocatorApp.map(map.getContentFragment());
        LocatorApp.idleUntil(() -> !googleMap.getMarkers().isEmpty());

        // branches off; in the filter panel: ATMs with deposits
        map.findViewById(R.id.branch_filter_button).performClick();
        tick(map, "Deposits");

        LocatorApp.idleUntil(() -> LocatorApp.titles(googleMap).equals(Collections.singletonList("Sydney George Street")));
        // The last location query ends with the ATM type and service 1; ticking "Deposits" is what
        // adds that service, and it matches FilterKey(1) being saved as true below.
        assertTrue(server.lastHit("www.bank.example").request.query.endsWith("&types=atm&services=1"));
        // kept in the locator preferences
        assertFalse(Preferences.getValue(LocatorKey.BRANCH_STORAGE, true));
        // Each read passes a default opposite to the expected value, so a missing entry would fail
        // the assertion as well.
        assertTrue(Preferences.getValue(new FilterKey(1), false));
        assertFalse(Preferences.getValue(new FilterKey(3), true));

        // the list shows the same
        ListActivity list = openList(map);
        ListView rows = (ListView) list.findViewById(R.id.list);
        // The list has its own branch filter check box, and it shows the same unchecked state the
        // map screen saved.
        assertEquals("[Sydney George Street, Chatswood Interchange, Parramatta]", LocatorApp.names(rows).toString());
        assertFalse(((CheckBox) list.findViewById(R.id.branch_filter_button)).isChecked());
    }

    @Test
    public void aServiceFilterListsOnlyTheLocationsWhoseDetailsShowThatService() throws Exception {
        MapActivity map = openMap();
        GoogleMap googleMap = LocatorApp.map(map.getContentFragment());
        LocatorApp.idleUntil(() -> !googleMap.getMarkers().isEmpty());
        // This time the ATM filter is clicked and the "Coin exchange" service is ticked before the
        // list is opened.
        map.findViewById(R.id.atm_filter_button).performClick();
        tick(map, "Coin exchange");
        ListActivity list = openList(map);
        ListView rows = (ListView) list.findViewById(R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Clicking a row starts the details screen; its intent is taken from the list's shadow
            // and built into a DetailsActivity.
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
            DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            // The details texts are waited for until the "Services" heading appears; joining them
            // with "|" puts the whole screen into the failure message.
            LocatorApp.idleUntil(() -> LocatorApp.texts(LocatorApp.content(details)).contains("Services"));
            String shown = String.join("|", LocatorApp.texts(LocatorApp.content(details)));
            assertTrue(shown, shown.contains("- Coin exchange"));
        }
    }

    @Test
    public void aChosenPlaceMovesTheMapAndTheList() throws Exception {
        MapActivity map = openMap();
        GoogleMap googleMap = LocatorApp.map(map.getContentFragment());
        LocatorApp.idleUntil(() -> !googleMap.getMarkers().isEmpty());

        // "syd" gives two suggestions; index 1, Sydney Olympic Park, is the one picked.
        ListPopupWindow suggestions = type(map, "syd");
        assertEquals("[Sydney NSW, Australia, Sydney Olympic Park NSW, Australia]",
                LocatorApp.texts(suggestions.getListView()).toString());
        suggestions.performItemClick(1);
        // the map goes to the place and shows it with the nearest location
        LocatorApp.idleUntil(() -> LocatorApp.titles(googleMap).contains("Parramatta"));
        LatLngBounds shown = googleMap.getProjection().getVisibleRegion().latLngBounds;
        // The visible region must hold both the chosen place and Parramatta at -33.815, 151.0011,
        // the location the map showed with it.
        assertTrue(shown.contains(new LatLng(-33.8474, 151.064)) && shown.contains(new LatLng(-33.815, 151.0011)));

        map.findViewById(R.id.filter_navigation_button).performClick();
        ListActivity list = Robolectric.buildActivity(ListActivity.class, shadowOf(map).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
        ListView rows = (ListView) list.findViewById(R.id.list);
        LocatorApp.idleUntil(() -> rows.getAdapter().getCount() > 0);
        // Searching from the list screen picks the first suggestion; the rows are then waited for
        // until Bondi Junction comes first, and the search-from text shows the full place name.
        type(list, "bondi").performItemClick(0);
        LocatorApp.idleUntil(() -> LocatorApp.names(rows).get(0).equals("Bondi Junction"));
        assertEquals("Bondi Junction NSW, Australia",
                ((TextView) list.findViewById(R.id.locator_list_search_from_text)).getText().toString());
    }

    /**
     * Builds the map screen from the Locate-us intent and also gives its window focus.
     */
    private static MapActivity openMap() {
        return Robolectric.buildActivity(MapActivity.class, LocatorApp.locateUs(RuntimeEnvironment.getApplication()))
                .setup().windowFocusChanged(true).get();
    }

    /** The list screen that the map's list button opens, once it shows its rows. */
    private static ListActivity openList(MapActivity map) throws Exception {
        map.findViewById(R.id.filter_navigation_button).performClick();
        ListActivity list = Robolectric.buildActivity(ListActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        LocatorApp.idleUntil(() -> ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() > 0);
        return list;
    }

    /** Taps the search action and types the text; gives the list of suggested places. */
    private static ListPopupWindow type(Activity screen, String text) throws Exception {
        // The action menu view only exists once the screen has been laid out, so the decor view is
        // searched until it turns up.
        LocatorApp.idleUntil(() -> actionMenu(screen.getWindow().getDecorView()) != null);
        Menu menu = actionMenu(screen.getWindow().getDecorView()).getMenu();
        // Triggers the search item, which makes its action view available.
        menu.performIdentifierAction(R.id.action_search, 0);
        LocatorApp.idleUntil(() -> true);
        AutoCompleteTextView search = (AutoCompleteTextView)
                ((ViewGroup) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).getChildAt(0);
        search.setText(text);
        // Waits until typing has filled the box's adapter with suggested places.
        LocatorApp.idleUntil(() -> search.getAdapter().getCount() > 0);
        // Robolectric's window counts as not visible (getWindowVisibility() is GONE), so the box does not pop its
        // list up by itself as it does on a device
        search.showDropDown();
        // The popup that showDropDown just opened is the latest ListPopupWindow Robolectric has
        // seen.
        ListPopupWindow suggestions = ShadowListPopupWindow.getLatestListPopupWindow();
        LocatorApp.idleUntil(() -> suggestions.getListView().getChildCount() > 0);
        return suggestions;
    }

    /**
     * Depth-first search of the view tree that returns the first ActionMenuView in child order, or
     * null if there is none.
     */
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

    /** Opens the filter panel, taps the filter of this label and closes it. */
    private static void tick(Activity screen, String label) throws Exception {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) screen.findViewById(R.id.sliding_layout);
        screen.findViewById(R.id.filter_gripper).performClick();
        // The panel's state only changes once its slide has run, so the screen is driven through
        // LocatorApp.drawUntil until it reports EXPANDED.
        LocatorApp.drawUntil(screen, () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
        // The check box is found by its exact text inside the filter container; a label that is
        // not there gives null, and the click then throws.
        checkBox(screen.findViewById(R.id.locator_filter_container), label).performClick();
        screen.findViewById(R.id.filter_gripper).performClick();
        LocatorApp.drawUntil(screen, () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Depth-first like actionMenu, matching a CheckBox on its exact text.
     */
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
