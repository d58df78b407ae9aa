/*
 * Drives the details screen for one location from start to finish. It takes the first result of a
 * locate-us search and opens DetailsActivity with it as the "location" extra. It reads the visible
 * texts of the branch, ATM and team tabs, joined by "|". Then it taps each contact button,
 * confirms its dialog through confirm, and checks the intent that was started. Last, "View on map"
 * should open LocationViewActivity with that one marker, its info window open and the camera on
 * it.
 */
package com.dorrifen.banking.android.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrifen.banking.android.locator.activity.DetailsActivity;
import com.dorrifen.banking.android.locator.activity.LocationViewActivity;
import com.dorrifen.banking.android.locator.fragment.LocationViewFragment;
import com.dorrifen.banking.location.model.DomesticLocation;
import com.dorrifen.banking.location.services.service.impl.DefaultLocateUsService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A location's details, as the map's info window and the list's rows open them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDetailsTest extends LocatorApp {

    @Test
    public void detailsShowTheBranchAndItsCallEmailAndDirectionsStartTheirApps() throws Exception {
        // the location as the map and the list found it
        DomesticLocation george = new DefaultLocateUsService().findByLocation(-33.8675, 151.207, null, "stg", null,
                null, null).get().getList().get(0);
        // setup runs the activity through create and resume, so its tabs exist before the first
        // wait.
        DetailsActivity screen = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("location", george))
                .setup().get();
        // texts skips views that are not VISIBLE, so reading before the tabs show could return
        // fewer strings.
        LocatorApp.idleUntil(() -> screen.findViewById(R.id.team_tab).isShown());

        // the branch: address, hours, services
        String shown = String.join("|", LocatorApp.texts(LocatorApp.content(screen)));
        // Joining with "|" lets startsWith, contains and endsWith check order and adjacency as
        // well as content. The message argument prints the whole joined text on failure.
        assertTrue(shown, shown.startsWith("Sydney George Street|182 George Street, Sydney NSW 2000|BSB: 112-879|"));
        assertTrue(shown, shown.contains("|Trading hours|Monday|09:30AM - 04:00PM|"));
        assertTrue(shown, shown.contains("|Saturday|09:00AM - 12:00PM|Sunday|Closed|"));
        // Each service list is one TextView whose items are split by newlines, so they stay inside
        // one "|" field; the "*" item pairs with the footnote field after it.
        assertTrue(shown, shown.endsWith("|Services|- Disability access*\n- Coin exchange\n- Business banking specialist|"
                + "* This branch has access for people with a disability.|Call us: 02 9000 1000"));
        // its ATM and its team
        screen.findViewById(R.id.atm_tab).performClick();
        // The condition is already true, so nothing is waited for; the call gives the tab switch a
        // turn of the main looper before the texts are read again.
        LocatorApp.idleUntil(() -> true);
        shown = String.join("|", LocatorApp.texts(LocatorApp.content(screen)));
        assertTrue(shown, shown.endsWith("|Open 24 hours|Services|- 24 hour access\n- Virtual card enabled\n- Deposits"));
        screen.findViewById(R.id.team_tab).performClick();
        LocatorApp.idleUntil(() -> true);
        shown = String.join("|", LocatorApp.texts(LocatorApp.content(screen)));
        // Each team member gives four fields in order: name, segment, role and the email button,
        // then a call button.
        assertTrue(shown, shown.endsWith("|Alex Morgan|business|Business Banker|Email me: alex.morgan@bank.example|"
                + "Call me: 0400 000 100|Sam Lee|business|Business Banker|Email me: sam.lee@bank.example|"
                + "Call me: 0400 000 100"));

        // confirm unwraps any chooser, so mail is the ACTION_SEND intent itself. EXTRA_EMAIL is a
        // string array whose first entry is the recipient.
        Intent mail = confirm(screen, "Email me: alex.morgan@bank.example", "email-dialog");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("alex.morgan@bank.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The call button is on the branch tab, and button only searches shown views, so that tab
        // must be selected again first.
        screen.findViewById(R.id.branch_details_tab).performClick();
        LocatorApp.idleUntil(() -> true);
        Intent call = confirm(screen, "Call us: 02 9000 1000", "call-dialog");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The tel: URI keeps the spaces of the number as displayed.
        assertEquals("tel:02 9000 1000", call.getDataString());
        Intent directions = confirm(screen, "Directions", "directions-dialog");
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // daddr is the location's latitude,longitude, the same pair the search was made with.
        assertEquals("http://maps.google.com/maps?daddr=-33.8675,151.207", directions.getDataString());

        // "View on map": the location alone on a map, its info window open
        LocatorApp.button(LocatorApp.content(screen), "View on map").performClick();
        // Robolectric only records started activities, so the recorded intent is replayed to build
        // the map screen.
        Intent viewOnMap = shadowOf(screen).getNextStartedActivity();
        LocationViewActivity single = Robolectric.buildActivity(LocationViewActivity.class, viewOnMap).setup().get();
        GoogleMap map = LocatorApp.map((LocationViewFragment) single.getSupportFragmentManager()
                .findFragmentById(R.id.locator_details_fragment));
        // A count of exactly one shows that the map holds this location alone.
        LocatorApp.idleUntil(() -> map.getMarkers().size() == 1);
        Marker pin = map.getMarkers().get(0);
        assertTrue(pin.isInfoWindowShown());
        // The camera target equals the marker position, so the map is centred on the pin.
        assertEquals(map.getCameraPosition().target, pin.getPosition());
        // the info window, without a distance
        assertEquals("[, Sydney George Street, 182 George Street, Sydney NSW 2000]",
                LocatorApp.texts(LocatorApp.content(single)).toString());
    }

    /** Taps the button with the text and confirms its dialog; gives the intent started (out of a chooser). */
    private static Intent confirm(DetailsActivity screen, String button, String dialog) throws Exception {
        LocatorApp.button(LocatorApp.content(screen), button).performClick();
        // Dialogs are looked up by tag, so the wait ends once the named one is up.
        LocatorApp.idleUntil(() -> screen.isDialogVisible(dialog));
        // The confirm button belongs to the dialog's own view tree, not the activity's, so it is
        // found through getDialog().
        screen.getDialog(dialog).getDialog().findViewById(R.id.positive_response).performClick();
        LocatorApp.idleUntil(() -> true);
        // getNextStartedActivity consumes the intent, so each later confirm sees only what its own
        // tap started.
        Intent started = shadowOf(screen).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }
}
