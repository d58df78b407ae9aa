package org.telratro.morrello.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.telratro.morrello.data.savingscomparison.SavingsComparisonDataItem;
import org.telratro.ng.recipe.base.ActivityBase;

/**
 * The content services with no server to answer (no stand-in running): the splash's stub mode builds from the
 * bundled samples, and every fetch ends on its service's failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentOfflineTest {

    private ActivityBase activity;

    @Before
    public void startActivity() {
        activity = ContentHost.start();
    }

    @Test
    public void stubModeBuildsEachServiceFromTheAssets() throws Exception {
        // as the splash does when the environment is STUB
        ProductService products = ProductService.getInstance().setCurrentEnv("STUB").setCurrentBrand("STG");
        assertTrue(products.inStubMode());
        products.init(activity.getAssets().open("stg_productRoot_sample.txt"));
        assertEquals("A fixed rate for a fixed term",
                products.getProductInFamily("Business", "bankaccounts", "Business Term Deposit").mSubtitle);
        assertEquals("Business Saver", products.getPromotionForNodeType("Business", "login").get(0).mTitle);

        InterestRatesService rates = InterestRatesService.getInstance().setCurrentEnv("STUB");
        assertTrue(rates.inStubMode());
        rates.init(activity.getAssets().open("InterestRates.txt"), activity.getAssets().open("ComparisonRate.txt"));
        assertEquals("4.10", rates.getInterestRates().get("Rate4"));
        assertEquals("10.62", rates.getComparisonRates().get("Rate6"));

        FXRatesService fx = FXRatesService.getInstance().setCurrentEnv("STUB");
        assertTrue(fx.inStubMode());
        fx.init(activity.getAssets().open("FXRates_sample_json.txt"));
        assertTrue(fx.isFXRatesContentReady());
        assertEquals(2, fx.getAllCurrenciesList().size());
        assertEquals("0.5936", fx.getFXRateForTransferType("EUR", "tt", true));
    }

    @Test
    public void aFailedFetchReachesEachServicesFailurePath() throws Exception {
        // products: nothing received and no cached copy
        ProductService products = ProductService.getInstance().setCurrentEnv("PROD").setCurrentBrand("STG");
        final Boolean[] productsRefreshed = {null};
        products.loadProducts(activity, isDataRefreshed -> productsRefreshed[0] = isDataRefreshed);

        // FX rates: nothing received and no cached copy
        final Boolean[] fxRefreshed = {null};
        FXRatesService.getInstance().setCurrentEnv("PROD").init(activity, isDataRefreshed -> fxRefreshed[0] = isDataRefreshed);

        // interest and comparison rates: each handler hears "no response"
        InterestRatesService rates = InterestRatesService.getInstance().setCurrentEnv("PROD").setCurrentBrand("STG");
        rates.init();

        // savings comparison: the listener hears null
        SavingsComparisonService savings = SavingsComparisonService.getInstance();
        savings.setCurrentEnv("PROD").setCurrentBrand("STG");
        savings.init(activity);
        final List<SavingsComparisonDataItem[]> results = new ArrayList<>();
        savings.setResponseReceivedListener(results::add);
        savings.requestSavingsComparisonDetails("NSW", "Example Bank", "10000", "12", "1");

        // MSite: the stored version and blocking stay as they were
        ActivityBase.setSecurePreference("MB_VER", "MB3");
        ActivityBase.savePreferences();
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long tasksDone = background.getCompletedTaskCount();
        MSiteServiceClient.getInstance().init(false, null, "https://online.bank.example/mobile/msite/status", true, true);

        ContentHost.idleUntil(() -> productsRefreshed[0] != null && fxRefreshed[0] != null && results.size() == 1
                && responsesNull() == 2 && background.getCompletedTaskCount() > tasksDone);
        ContentHost.idleFor(100);
        assertFalse(productsRefreshed[0]);
        assertFalse(products.isContentReady(null));
        assertFalse(fxRefreshed[0]);
        assertTrue(rates.getInterestRates().isEmpty());
        assertTrue(rates.getComparisonRates().isEmpty());
        assertNull(results.get(0));
        assertTrue(MSiteServiceClient.getInstance().isMB3());
        assertFalse(MSiteServiceClient.getInstance().isBlockingInitiated());
    }

    /** The rates builder logs "Response null" (under its tag) when a handler hears no response. */
    private static long responsesNull() {
        return ShadowLog.getLogsForTag("DataHelper").stream().filter(l -> "Response null".equals(l.msg)).count();
    }
}
