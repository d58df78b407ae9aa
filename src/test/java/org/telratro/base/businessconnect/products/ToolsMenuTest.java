/*
 * Opens the tools screen from a home screen reached online. It checks the first three texts it
 * shows and that each of its two rows starts its calculator. It then cuts the network and checks
 * that the comparison row starts nothing and shows the no-internet popup. A StandInServer serves
 * the content for the whole class.
 */
package org.telratro.base.businessconnect.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.Screens;
import org.telratro.base.businessconnect.products.ui.activity.FXCalculatorActivity;
import org.telratro.base.businessconnect.ui.activity.SavingsAccountComparisonActivity;
import org.telratro.base.businessconnect.ui.activity.ToolsAndCalculatorsActivity;
import org.telratro.base.businessconnect.util.LinkageDefinitions;

import standin.StandInServer;

/** "Tools": the calculators it lists and opens; the comparison needs a network. */
@RunWith(RobolectricTestRunner.class)
public class ToolsMenuTest {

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
    public void theToolsAreListedAndOpen() throws Exception {
        ToolsAndCalculatorsActivity tools = Journey.open(Journey.home(true), LinkageDefinitions.Linkage.TOOLS_AND_CALC.getLink(),
                ToolsAndCalculatorsActivity.class);
        // Only the first three texts are compared, the heading and the two tool rows; the texts
        // after them are left unchecked.
        assertEquals(Arrays.asList("Tools and calculators", "Foreign exchange calculator", "Savings account comparison"),
                Screens.texts(tools.getWindow().getDecorView()).subList(0, 3));

        tools.findViewById(R.id.fx_calculator_layout).performClick();
        // started drains the screen's intent queue, so each tap's intent is checked on its own.
        Journey.started(tools, FXCalculatorActivity.class);
        tools.findViewById(R.id.account_comparison_layout).performClick();
        Journey.started(tools, SavingsAccountComparisonActivity.class);

        // Clears the shadow ConnectivityManager's active network and all its networks; the tools
        // screen stays open.
        Journey.network(false);
        tools.findViewById(R.id.account_comparison_layout).performClick();
        // The queue was drained by the previous started call, so null means this tap started no
        // screen.
        assertNull(shadowOf(tools).getNextStartedActivity());
        assertEquals(tools.getString(R.string.sl_err_01_no_internet),
                ((TextView) tools.getPopupContent().findViewById(R.id.nr_dlg_content_msg)).getText().toString());
    }
}
