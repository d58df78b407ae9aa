/*
 * Checks the FX calculator against rates from a server started once for the class, reaching it
 * from home through Tools. DeviceSpinner replaces Spinner's setSelection so a selection listener
 * runs at the next layout. For that reason each selection change is followed by idling before
 * anything is read. The second test clears FXRatesBuilder's static rate cache and stops the server
 * so the kept rates must be used. It then restarts the server in finally, so AfterClass still has
 * one to stop.
 */
package org.telratro.base.businessconnect.products;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.Screens;
import org.telratro.base.businessconnect.pojo.FXRateItem;
import org.telratro.base.businessconnect.products.ui.activity.FXCalculatorActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.activity.ToolsAndCalculatorsActivity;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.morrello.service.FXRatesBuilder;

import standin.StandInServer;

/** The FX calculator, opened from Tools: amounts converted both ways at the served rates (content/fx-rates.json). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinner.class)
public class FXCalculatorTest {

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
    public void anAmountConvertsBothWaysAtTheServedRates() throws Exception {
        FXCalculatorActivity fx = calculator(Journey.home(true));
        Spinner currencies = fx.findViewById(R.id.currencies_spinner);
        EditText amount = fx.findViewById(R.id.fx_currency_amount_ET);
        EditText converted = fx.findViewById(R.id.fx_equlent_currency_amount_ET);

        // every served currency with its flag; US dollars and foreign notes first, bought by the customer (the bank's sell rate)
        for (int i = 0; i < currencies.getCount(); i++) {
            String code = ((FXRateItem) currencies.getItemAtPosition(i)).getCountryCode();
            View row = currencies.getAdapter().getView(i, null, currencies);
            assertEquals(code, fx.getResources().getIdentifier("flag_" + code.toLowerCase(), "drawable", fx.getPackageName()),
                    shadowOf(((ImageView) row.findViewById(R.id.flag_imageview)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(5, currencies.getCount());
        assertEquals("USD", ((TextView) currencies.getSelectedView().findViewById(R.id.country_code_tv)).getText().toString());
        assertEquals("0.6301", ((TextView) currencies.getSelectedView().findViewById(R.id.fx_rate_tv)).getText().toString());

        // At the selected rate 0.6301, 100 becomes 100 x 0.6301 = 63.0100, and 126.02 back becomes
        // 126.02 / 0.6301 = 200.0000, both shown to four decimals.
        amount.requestFocus();
        amount.setText("100");
        assertEquals("63.0100", converted.getText().toString());
        // The test focuses the field it types into, and the result appears in the other field.
        converted.requestFocus();
        converted.setText("126.02");
        assertEquals("200.0000", amount.getText().toString());

        // telegraphic transfer, euros, sold by the customer (the bank's buy rate)
        ((Spinner) fx.findViewById(R.id.transcation_type_spinner)).setSelection(0);
        // Idling lets DeviceSpinner's deferred listener run before the next control is changed.
        Journey.idle();
        fx.findViewById(R.id.fx_selling_tv).performClick();
        Journey.idle();
        currencies.setSelection(1);
        amount.requestFocus();
        // Waits for the shown rate to become the euro buy rate, 0.6154, so that 1000 gives 1000 x
        // 0.6154 = 615.4000.
        Screens.idleUntil(() -> ((TextView) currencies.getSelectedView().findViewById(R.id.fx_rate_tv)).getText().toString().equals("0.6154"));
        amount.setText("1000");
        assertEquals("615.4000", converted.getText().toString());

        // an empty amount is taken as 1
        amount.setText("");
        // Clearing the amount clears the result. Only the Done action fills in 1.00, which gives 1
        // x 0.6154 = 0.6154.
        assertEquals("", converted.getText().toString());
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("1.00", amount.getText().toString());
        assertEquals("0.6154", converted.getText().toString());
    }

    @Test
    public void withNoNetworkTheRatesKeptFromTheLastFetchAreUsed() throws Exception {
        FXCalculatorActivity online = calculator(Journey.home(true));
        String updated = ((TextView) online.findViewById(R.id.last_update_time_TV)).getText().toString();

        // the app starts anew with no network and the servers out of reach
        ReflectionHelpers.setStaticField(FXRatesBuilder.class, "mFXCurrencyItemList", null);
        ReflectionHelpers.setStaticField(FXRatesBuilder.class, "mIsContentDownloaded", false);
        server.stop();
        try {
            FXCalculatorActivity fx = calculator(Journey.home(false));
            assertEquals(updated, ((TextView) fx.findViewById(R.id.last_update_time_TV)).getText().toString());
            // Items 4 to 18 of the visible texts: the selected row, the converter fields, then
            // each currency with its rate, in view order.
            assertEquals(Arrays.asList("USD", "0.6301", "1.0000", "=", "0.6301", "USD", "0.6301", "EUR", "0.5710", "GBP", "0.4872",
                    "JPY", "93.60", "NZD", "1.0405"), Screens.texts(fx.findViewById(R.id.fx_calc_scrollview)).subList(4, 19));
        } finally {
            server = StandInServer.start();
        }
    }

    /**
     * Opens Tools by internal link and clicks the FX entry. It waits until the currency spinner
     * has a selected view, then idles once more so the listener's work is done before the caller
     * reads the screen.
     */
    private static FXCalculatorActivity calculator(ShelfMenuBaseActivity home) throws Exception {
        ToolsAndCalculatorsActivity tools = Journey.open(home, LinkageDefinitions.Linkage.TOOLS_AND_CALC.getLink(), ToolsAndCalculatorsActivity.class);
        tools.findViewById(R.id.fx_calculator_layout).performClick();
        FXCalculatorActivity fx = Journey.follow(tools, FXCalculatorActivity.class);
        Spinner currencies = fx.findViewById(R.id.currencies_spinner);
        Screens.idleUntil(() -> currencies.getSelectedView() != null);
        Journey.idle();
        return fx;
    }
}
