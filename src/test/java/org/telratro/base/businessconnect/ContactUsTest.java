/*
 * Drives the contact-us screen under Robolectric: the home activity is started, the contact-us
 * internal link is handled, and ContactUsActivity is built from the intent the home screen
 * started, so it gets that intent's extras. The test checks the call and misc rows' texts and
 * waits for the locate rows' subtitles to be filled by a location lookup sent to the
 * StandInServer. It then taps rows one by one and checks each resulting intent or activity. One
 * server instance is shared by the whole class through the BeforeClass and AfterClass hooks.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrifen.banking.android.locator.activity.MapActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telratro.base.businessconnect.ui.activity.ContactUsActivity;
import org.telratro.base.businessconnect.ui.activity.MyBankerDetailsActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.activity.SpeakToBusinessExpertActivity;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.ng.recipe.util.AppInternalLinkage;

import standin.StandInServer;

/** Contact us (app://contactus): its call, locate and other rows, and the nearest ATM and branch from the LocateUs stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before any test so that the locate rows' lookup, checked below through
        // server.hits(), has a server to reach.
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once, after all of the class's tests have run.
        server.stop();
    }

    @Test
    public void contactUsDialsEmailsLocatesAndOpensTheBankerAndTheExpert() throws Exception {
        Screens.onWifi();
        // The later check expects the lookup's latitude "-33.8656" to come from the position set
        // here, so both setup calls run before any activity is built.
        Screens.atWynyard();

        ShelfMenuBaseActivity home = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup().get();
        Screens.started(home);
        AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.CONTACTUS.getLink());
        // The link is handled by the running app, so the test takes the intent home started for
        // ContactUsActivity and builds the activity from it.
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class,
                Screens.started(home, ContactUsActivity.class)).setup().get();

        ViewGroup calls = contact.findViewById(R.id.callus_group_items_container);
        ViewGroup locate = contact.findViewById(R.id.locateus_group_items_container);
        ViewGroup misc = contact.findViewById(R.id.misc_items_container);
        // rows() adds the title and then the subtitle of each child, so the three call rows give
        // six strings that alternate name and number.
        assertEquals(Arrays.asList("Business banking enquiries", "1300 000 003", "Lost or stolen cards", "1300 000 004",
                "Internet banking help", "1300 000 005"), rows(calls, R.id.contactus_item_title_tv, R.id.contactus_item_subtitle_tv));
        assertEquals(Arrays.asList("Send us an email", "My banker", "Speak to a business expert"), titles(misc));

        // the nearest ATM and branch for the device's position replace the locate rows' subtitles
        TextView atm = locate.getChildAt(0).findViewById(R.id.contactus_item_subtitle_tv);
        TextView branch = locate.getChildAt(1).findViewById(R.id.contactus_item_subtitle_tv);
        // The lookup finishes asynchronously, so idleUntil keeps running the looper until child 0
        // (the ATM) and child 1 (the branch) show the nearest places.
        Screens.idleUntil(() -> atm.getText().toString().equals("Wynyard Station"));
        Screens.idleUntil(() -> branch.getText().toString().equals("Sydney George Street"));
        // Parameters are compared as exact strings, so the latitude must be sent as "-33.8656" at
        // this precision, while the path only has to end with /findByLocation.
        assertTrue(server.hits().stream().anyMatch(hit -> hit.request.path.endsWith("/findByLocation")
                && "-33.8656".equals(hit.request.param("latitude")) && "atm".equals(hit.request.param("types"))));

        // a call row dials its number
        calls.getChildAt(1).performClick();
        // The started intent carries the dial intent in its EXTRA_INTENT extra, so the checks
        // apply to that inner intent.
        Intent dial = Screens.startedOrNull(contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://1300 000 004", dial.getDataString());

        // a locate row opens the locator map
        locate.getChildAt(1).performClick();
        Screens.started(contact, MapActivity.class);

        // email, my banker, the business expert
        misc.getChildAt(0).performClick();
        Intent email = Screens.startedOrNull(contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(Arrays.asList("business@bank.example"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        misc.getChildAt(1).performClick();
        Screens.started(contact, MyBankerDetailsActivity.class);
        misc.getChildAt(2).performClick();
        Screens.started(contact, SpeakToBusinessExpertActivity.class);
    }

    /**
     * Reads each child's title and subtitle in child order; if a child lacks either id,
     * findViewById returns null and the getText call throws.
     */
    private static List<String> rows(ViewGroup group, int title, int subtitle) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i).findViewById(title)).getText().toString());
            texts.add(((TextView) group.getChildAt(i).findViewById(subtitle)).getText().toString());
        }
        return texts;
    }

    private static List<String> titles(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i).findViewById(R.id.misc_title_tv)).getText().toString());
        }
        return texts;
    }
}
