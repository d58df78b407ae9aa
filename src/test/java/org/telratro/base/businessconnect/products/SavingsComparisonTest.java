/*
 * Drives the savings account comparison opened from Tools, running with DeviceSpinner as a
 * Robolectric shadow. It enters a deposit and a duration, compares, and checks the side-by-side
 * results and the product screen each result opens. It then tries an empty deposit. asked counts
 * the StandInServer's requests to the savings selector, so the test can wait for exactly two new
 * requests and can show that a refused input sends none.
 */
package org.telratro.base.businessconnect.products;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.Screens;
import org.telratro.base.businessconnect.products.ui.activity.ProductDescriptionActivity;
import org.telratro.base.businessconnect.ui.activity.SavingsAccountComparisonActivity;
import org.telratro.base.businessconnect.ui.activity.ToolsAndCalculatorsActivity;
import org.telratro.base.businessconnect.util.LinkageDefinitions;

import standin.StandInServer;

/** The savings comparison, opened from Tools: the served savings account and term deposit for a deposit and term. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinner.class)
public class SavingsComparisonTest {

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
    public void aDepositAndTermCompareTheServedAccounts() throws Exception {
        ToolsAndCalculatorsActivity tools = Journey.open(Journey.home(true), LinkageDefinitions.Linkage.TOOLS_AND_CALC.getLink(),
                ToolsAndCalculatorsActivity.class);
        tools.findViewById(R.id.account_comparison_layout).performClick();
        // follow builds the comparison screen from the intent the tap on the tools row started.
        SavingsAccountComparisonActivity savings = Journey.follow(tools, SavingsAccountComparisonActivity.class);
        View results = savings.findViewById(R.id.savings_ac_comparison_result_layout);
        // The result layout becomes visible once the screen has its first results, and only then
        // does the test change the inputs.
        Screens.idleUntil(() -> results.getVisibility() == View.VISIBLE);

        // $20,000 for 6 months
        EditText deposit = savings.findViewById(R.id.opening_deposit_ET);
        deposit.setText("20000");
        ((Spinner) savings.findViewById(R.id.savings_ac_duration_spinner)).setSelection(5);
        // Lets the new text and spinner selection settle before the request count is taken.
        Journey.idle();
        // The baseline includes the requests made while the screen loaded, so the wait below
        // counts only those the compare button sends.
        long asked = asked();
        savings.findViewById(R.id.compare_accounts_button).performClick();
        // Waits for two more selector requests and for the term deposit's maturity amount to be
        // shown. The figures agree with simple interest for half a year at 3.90%: 20,000 × 0.039 ×
        // 0.5 = 390. The saver agrees with monthly compounding at 1.35%: 20,000 × (1 +
        // 0.0135/12)^6 ≈ 20,135.38.
        Screens.idleUntil(() -> asked() == asked + 2 && Screens.texts(results).contains("$20,390.00"));
        // Texts read row by row: each label and value of the first account is followed by the same
        // label and value of the second.
        assertEquals(Arrays.asList(
                "Interest rate", "1.35% p.a.", "Interest rate", "3.90% p.a.",
                "Account", "Business Saver", "Account", "Business Term Deposit",
                "Interest paid", "Monthly", "Interest paid", "At maturity",
                "Access to funds", "At any time", "Access to funds", "At the end of the term",
                "Monthly fee", "$0", "Monthly fee", "$0",
                "Amount at maturity", "$20,135.38", "Amount at maturity", "$20,390.00"),
                Screens.texts(savings.findViewById(R.id.savings_comparison_result_list_layout)));

        // each result opens its product
        savings.findViewById(R.id.find_out_more_1_button).performClick();
        // started drains the queue and returns the last intent for ProductDescriptionActivity, so
        // each button's intent is checked on its own.
        assertEquals("Business Saver", Journey.started(savings, ProductDescriptionActivity.class).getStringExtra("product_title"));
        savings.findViewById(R.id.find_out_more_2_button).performClick();
        Intent product = Journey.started(savings, ProductDescriptionActivity.class);
        assertEquals("Business Term Deposit", product.getStringExtra("product_title"));
        // The term deposit's product opens within the bankaccounts family.
        assertEquals("bankaccounts", product.getStringExtra("family_id"));

        // no deposit: refused, nothing asked
        deposit.setText("");
        // With an empty deposit the click is refused, and the popup shows the minimum-input error
        // string.
        savings.findViewById(R.id.compare_accounts_button).performClick();
        Journey.idle();
        assertEquals(savings.getString(R.string.ac_comparison_invalid_input_error_min),
                ((TextView) savings.getPopupContent().findViewById(R.id.nr_dlg_content_msg)).getText().toString());
        // The count is unchanged from the two requests the earlier compare sent, so the refused
        // compare asked the server nothing.
        assertEquals(asked + 2, asked());
    }

    /** The requests the savings selector has had. */
    private static long asked() {
        // Matches every recorded hit whose path contains the selector's service segment; the count
        // is a long, as Stream.count returns.
        return server.hits().stream().filter(hit -> hit.request.path.contains("/SavingsSelector.svc/")).count();
    }
}
