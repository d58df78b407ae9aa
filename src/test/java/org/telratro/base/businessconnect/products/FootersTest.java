/*
 * Drives the footer of the products screen and of the tools screen through Robolectric, tapping
 * each control and checking the intent it starts. A StandInServer runs once for the whole class.
 * Journey reaches each screen by following an app route and building the activity that the route
 * started. chosen unwraps the chooser a tap opened. The second half saves banker details before it
 * opens the tools screen, and only then does the footer offer call and email buttons instead of
 * the helpline.
 */
package org.telratro.base.businessconnect.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.Screens;
import org.telratro.base.businessconnect.products.ui.activity.ProductFamiliesActivity;
import org.telratro.base.businessconnect.ui.activity.ApplicationHelpActivity;
import org.telratro.base.businessconnect.ui.activity.MyBankerDetailsActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.activity.ToolsAndCalculatorsActivity;
import org.telratro.base.businessconnect.util.LinkageDefinitions;

import com.dorrifen.banking.android.locator.activity.MapActivity;

import standin.StandInServer;

/** The footer of the products and tools screens: the helpline or the user's banker, the nearest branch, and help. */
@RunWith(RobolectricTestRunner.class)
public class FootersTest {

    /**
     * Shared by the single test and started once per class, so the server lives across every
     * screen the journey opens.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server started in startServer; it runs after the test even if the test fails.
        server.stop();
    }

    @Test
    public void theFootersCallTheHelplineOrTheBankerAndOpenBranchesAndHelp() throws Exception {
        // Passing true puts the device on Wi-Fi, so the splash can fetch its content before it
        // hands over to the home screen.
        ShelfMenuBaseActivity home = Journey.home(true);
        ProductFamiliesActivity products = Journey.open(home, LinkageDefinitions.Linkage.PRODUCTSFAMILY.getLink(), ProductFamiliesActivity.class);
        // The footer is looked up only after the product list shows three rows, which means the
        // served families have loaded and been laid out.
        Screens.idleUntil(() -> ((ListView) products.findViewById(R.id.ourproducts_listview)).getChildCount() == 3);
        View footer = products.findViewById(R.id.products_footer);
        footer.findViewById(R.id.call_helpline_tv).performClick();
        // The dial action arrives wrapped in a chooser, and its data string is the helpline's tel
        // URI.
        assertEquals("tel://1300 000 001", chosen(products, Intent.ACTION_DIAL).getDataString());
        footer.findViewById(R.id.visit_nearest_branch_layout).performClick();
        // Journey.started drains every intent the screen has started and asserts that one of them
        // opens MapActivity, so the next tap's intent is the only one left to read.
        Journey.started(products, MapActivity.class);
        footer.findViewById(R.id.info_imageview).performClick();
        Journey.started(products, ApplicationHelpActivity.class);

        // with the user's banker saved, the tools footer offers the banker instead of the helpline
        MyBankerDetailsActivity banker = Journey.open(products, LinkageDefinitions.Linkage.MY_BANKER_DETAILS.getLink(), MyBankerDetailsActivity.class);
        ((EditText) banker.findViewById(R.id.contact_name)).setText("Jane Citizen");
        ((EditText) banker.findViewById(R.id.contact_phone_number)).setText("0400000000");
        ((EditText) banker.findViewById(R.id.contact_email)).setText("jane.citizen@bank.example");
        // The save comes before the tools screen is built, and the assertions below read that
        // screen's footer.
        banker.findViewById(R.id.save_details_button).performClick();
        ToolsAndCalculatorsActivity tools = Journey.open(banker, LinkageDefinitions.Linkage.TOOLS_AND_CALC.getLink(), ToolsAndCalculatorsActivity.class);
        footer = tools.findViewById(R.id.footer);
        // Screens.texts returns the footer's texts in order, and the first entry names the saved
        // contact.
        assertEquals(Arrays.asList("Speak to Jane Citizen", "Call", "Email", "Visit your nearest branch", "Help"), Screens.texts(footer));
        footer.findViewById(R.id.call_mybanker_button).performClick();
        // The dial intent now carries the saved phone number rather than the helpline.
        assertEquals("tel://0400000000", chosen(tools, Intent.ACTION_DIAL).getDataString());
        footer.findViewById(R.id.email_mybanker_button).performClick();
        // getStringArrayExtra returns an array, so the contents are compared with Arrays.equals;
        // assertEquals on arrays would compare references.
        assertTrue(Arrays.equals(new String[] {"jane.citizen@bank.example"},
                chosen(tools, Intent.ACTION_SEND).getStringArrayExtra(Intent.EXTRA_EMAIL)));
        footer.findViewById(R.id.visit_nearest_branch_layout).performClick();
        Journey.started(tools, MapActivity.class);
        footer.findViewById(R.id.info_imageview).performClick();
        Journey.started(tools, ApplicationHelpActivity.class);
    }

    /** The intent offered through the chooser the screen opened last. */
    private static Intent chosen(Activity screen, String action) {
        // Takes the next queued intent the screen started, which must be a chooser; the intent it
        // offers sits in EXTRA_INTENT and must have the expected action, so callers can go on to
        // check its data or extras.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, offered.getAction());
        return offered;
    }
}
