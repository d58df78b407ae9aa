/*
 * Drives each content service (products, interest rates, FX rates, savings comparison, MSite)
 * against a StandInServer that is started once for the whole class, with a new ContentHost
 * activity for each test. Each test starts a fetch and then runs the main looper through
 * ContentHost.idleUntil until a callback, listener or getter shows that the result has arrived. It
 * then checks the parsed values, the cached file or the request the server last received. The
 * services come from getInstance, so each test sets env and brand itself.
 */
package org.telratro.morrello.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telratro.morrello.data.fxrate.FXCurrencyItem;
import org.telratro.morrello.data.product.BaseItem;
import org.telratro.morrello.data.product.Group;
import org.telratro.morrello.data.product.Product;
import org.telratro.morrello.data.savingscomparison.SavingsComparisonDataItem;
import org.telratro.morrello.util.RegexHelper;
import org.telratro.ng.recipe.base.ActivityBase;

import standin.StandInServer;

/**
 * The content services as the splash and the product, FX and savings screens call them, against the stand-in's
 * content endpoints (stubs/server/data/content), in the production environment of the shipped config (brand STG).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentServicesTest {

    /**
     * postedMSite checks that each MSite request reaches this host and path.
     */
    private static final String MSITE_URL = "https://online.bank.example/mobile/msite/status"; // kMSiteURL of the config
    /**
     * Static, so one server serves every test in the class: it is started in startServer and
     * stopped in stopServer.
     */
    private static StandInServer server;
    private ActivityBase activity;

    /**
     * Runs once before any test, so every fetch below finds the server listening.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * ContentHost.start first sets up the Environment in production mode with the production
     * config, and then builds the activity.
     */
    @Before
    public void startActivity() {
        activity = ContentHost.start();
    }

    @Test
    public void productFeedBuildsTheTreeAndTheStyleSheet() throws Exception {
        ProductService products = ProductService.getInstance().setCurrentEnv("PROD").setCurrentBrand("STG");
        // A one-element array lets the lambda store the result. Null means the callback has not
        // run yet, and idleUntil waits on exactly that.
        final Boolean[] refreshed = {null};
        products.loadProducts(activity, isDataRefreshed -> refreshed[0] = isDataRefreshed);
        ContentHost.idleUntil(() -> refreshed[0] != null);
        // True means the data was refreshed from the feed. The offline test sees false when
        // nothing arrives.
        assertTrue(refreshed[0]);

        // titles reduces the items to their mTitle values, so the family list and its order are
        // compared in one check.
        assertEquals(List.of("Bank Accounts", "Credit Cards", "Business Loans"), titles(products.getAllProductFamilies("Business")));
        Group everyday = (Group) products.getAllProductsInList("Business", "bankaccounts").get(0);
        assertEquals("Everyday accounts", everyday.mTitle);
        Product saver = products.getProductInFamily("Business", "bankaccounts", "Business Saver");
        assertEquals("Earn bonus interest on your business savings", saver.mSubtitle);
        assertEquals(List.of("Features", "Fees", "Compare savings accounts"), titles(saver.getChildren()));
        assertEquals("loans", products.getProductFamilyId("Business", "Business Overdraft"));
        // The index is zero-based: "Business Loans" is third in the family list checked above, so
        // it gives 2.
        assertEquals(2, products.getProductFamilyItemIndex("Business", "Business Loans"));
        // getFirstProductInList takes no segment, and here it returns the personal segment's first
        // product, not a Business one.
        assertEquals("Everyday Account", products.getFirstProductInList("bankaccounts").mTitle); // personal segment
        assertEquals(List.of("Business Saver", "Bank Accounts"), titles(products.getPromotionForNodeType("Business", "login")));
        assertEquals("http://www.bank.example/images/promotions/logout-promo.png",
                products.getPromotionForNodeType("Business", "logout").get(0).mIconUrl);

        // The CSS download is separate from the product feed. The test waits until the service's
        // copy equals the file text read from the server's data folder, then checks the path the
        // request used.
        products.initMorelloContentCSSDownloader(activity);
        String css = StandInServer.dataText("content/css/stg-sme-android-mobile.css");
        ContentHost.idleUntil(() -> css.equals(products.getMorelloProductsCSS()));
        assertEquals("/parentbank-mobile/content/mobile-css/stg-sme-android-mobile.css", server.lastHit("www.parentbank.example").request.path);
    }

    @Test
    public void interestAndComparisonRatesAreParsedAndFillAProductsRateTags() throws Exception {
        InterestRatesService rates = InterestRatesService.getInstance().setCurrentEnv("PROD").setCurrentBrand("STG");
        rates.init();
        // Waits for both maps to reach their expected sizes (7 interest, 2 comparison) because the
        // two fetches can finish in either order.
        ContentHost.idleUntil(() -> rates.getInterestRates().size() == 7 && rates.getComparisonRates().size() == 2);
        assertEquals("4.10", rates.getInterestRates().get("Rate4"));
        assertEquals("10.62", rates.getComparisonRates().get("Rate6"));

        // the product description page fills the rate tags of a product's markup from these rates
        ProductService products = ProductService.getInstance().setCurrentEnv("PROD").setCurrentBrand("STG");
        final Boolean[] refreshed = {null};
        products.loadProducts(activity, isDataRefreshed -> refreshed[0] = isDataRefreshed);
        ContentHost.idleUntil(() -> refreshed[0] != null);
        // The first child of Business Saver is its Features tab, as the titles check in the
        // previous test shows.
        BaseItem features = products.getProductInFamily("Business", "bankaccounts", "Business Saver").getChildren().get(0);
        // substituteRate fills the rate placeholders in the tab's markup from the interest map.
        // The 4.10 in the expected text matches the value Rate4 holds above.
        assertEquals("<p>Variable rate of 4.10% p.a. including a bonus of 2.75% p.a. in months with no withdrawals.</p>",
                RegexHelper.substituteRate(features.mTabHtmlContent, rates.getInterestRates()));
    }

    @Test
    public void fxRatesAreParsedKeptAndCachedAndARefreshReplacesThem() throws Exception {
        FXRatesService fx = FXRatesService.getInstance().setCurrentEnv("PROD").setCurrentBrand("STG");
        // the FX calculator asks for the rates each time it opens
        for (int opened = 0; opened < 2; opened++) {
            final Boolean[] received = {null};
            fx.init(activity, isDataRefreshed -> received[0] = isDataRefreshed);
            ContentHost.idleUntil(() -> received[0] != null);
            assertTrue(received[0]);
        }
        List<String> codes = new ArrayList<>();
        for (FXCurrencyItem currency : fx.getAllCurrenciesList()) {
            codes.add(currency.getCurrencyCode());
        }
        assertEquals(List.of("USD", "EUR", "GBP", "JPY", "NZD"), codes);
        // The currency code is matched regardless of case, so "usd" finds USD. The boolean picks
        // between two rates for the same currency and type: 0.6488 for true, 0.6712 for false.
        assertEquals("0.6488", fx.getFXRateForTransferType("usd", "tt", true));
        assertEquals("0.6712", fx.getFXRateForTransferType("USD", "tt", false));
        // A currency with no rate for the given transfer type gives "n/a".
        assertEquals("n/a", fx.getFXRateForTransferType("EUR", "cheques", true));
        // For an amount of 60000, the terms text returned ends with the note about transfers over
        // $50,000.
        assertTrue(fx.getTnCForCurrentSelection("tt", 60000).endsWith("Telegraphic transfers over $50,000 are quoted on request."));

        // The cache write is posted on the main looper with a delay, so the looper is advanced 200
        // ms before the file is read.
        ContentHost.idleFor(200);
        File cache = activity.getFileStreamPath("FXRatesCacheFile.fxr");
        assertTrue(cache.isFile());
        // The cache file is JSON. Its FXRateResult.Response array holds one entry per currency:
        // five, matching the five codes above.
        JSONObject cached = new JSONObject(new String(java.nio.file.Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
        assertEquals(5, cached.getJSONObject("FXRateResult").getJSONArray("Response").length());
        // After a successful fetch, the update timestamp is a value other than "N/A".
        assertFalse("N/A".equals(fx.getFXRatesUpdateTimeStamp()));
    }

    @Test
    public void savingsComparisonFetchesTheSavingsAndTheTermDepositResult() throws Exception {
        // init takes the activity. The listener receives one array per request, or null when the
        // fetch fails, as the offline test shows.
        SavingsComparisonService savings = SavingsComparisonService.getInstance();
        savings.setCurrentEnv("PROD").setCurrentBrand("STG");
        savings.init(activity);
        final List<SavingsComparisonDataItem[]> results = new ArrayList<>();
        savings.setResponseReceivedListener(results::add);

        // as the comparison screen sends its state, brand, amount, months and tier
        savings.requestSavingsComparisonDetails("NSW", "Example Bank", "10000", "12", "1");
        // Each request adds exactly one entry to results, so its size counts the completed
        // requests.
        ContentHost.idleUntil(() -> results.size() == 1);
        SavingsComparisonDataItem[] items = results.get(0);
        assertNotNull(items);
        // items[0] is the savings result and items[1] is the term deposit result: 10000 at 1.35%
        // gives 10135.84, and at 4.10% gives 10410.00.
        assertEquals("1.35%", items[0].getInterestRate());
        assertEquals("10135.84", items[0].getAmountAtMaturity());
        assertEquals("4.10%", items[1].getInterestRate());
        assertEquals("10410.00", items[1].getAmountAtMaturity());
        assertTrue(items[1].getDisclaimer().startsWith("Rates are current today"));

        // a better-paid deposit that is no term deposit comes first: the term deposit after it is taken
        savings.requestSavingsComparisonDetails("NSW", "Example Bank", "50000", "12", "1");
        ContentHost.idleUntil(() -> results.size() == 2);
        assertEquals("4.10%", results.get(1)[1].getInterestRate());
        // 50000 at 4.10% for 12 months gives 50000 + 2050 = 52050.00, the same rate as the 10000
        // case, so the term deposit was chosen over the better-paid product listed before it.
        assertEquals("52050.00", results.get(1)[1].getAmountAtMaturity());
    }

    @Test
    public void msiteCheckPostsTheDeviceAndStoresVersionAndBlocking() throws Exception {
        // The last two booleans of init vary in the calls below. The first is true for a phone and
        // false for a tablet, and the second is true for the business app, as the OS and
        // DeviceType values sent show.
        MSiteServiceClient msite = MSiteServiceClient.getInstance();
        // the business app on a tablet: logon is blocked, with the server's message
        msite.init(false, null, MSITE_URL, false, true);
        // The blocking state is set when the response arrives, so the looper runs until
        // isBlockingInitiated turns true.
        ContentHost.idleUntil(msite::isBlockingInitiated);
        assertTrue(msite.getBlockingMessage().startsWith("Logon from tablets is paused"));
        Map<String, String> posted = postedMSite();
        assertEquals("Business_Android", posted.get("OS"));
        assertEquals("T", posted.get("DeviceType"));

        // the business app on a phone, as the splash checks: current version MB3, not blocked
        msite.init(false, null, MSITE_URL, true, true);
        // The same instance is reused, so this waits for the flag set by the tablet run to clear.
        ContentHost.idleUntil(() -> !msite.isBlockingInitiated());
        assertTrue(msite.isMB3());

        // the personal app: the older mobile site MB2
        msite.init(false, null, MSITE_URL, true, false);
        // For the personal app, the OS field drops the Business_ prefix and the stored version
        // becomes MB2.
        ContentHost.idleUntil(msite::isMB2);
        assertEquals("Android", postedMSite().get("OS"));
    }

    /**
     * Reads the JSON body of the last request received for online.bank.example, asserting its path
     * first. Only OS and DeviceType are returned, and getString throws if either is missing.
     */
    private static Map<String, String> postedMSite() throws Exception {
        StandInServer.Request request = server.lastHit("online.bank.example").request;
        assertEquals("/mobile/msite/status", request.path);
        JSONObject body = new JSONObject(request.bodyText());
        return Map.of("OS", body.getString("OS"), "DeviceType", body.getString("DeviceType"));
    }

    /**
     * Keeps the items' order, so the result can be compared with List.of in one assertion.
     */
    private static List<String> titles(List<BaseItem> items) {
        List<String> titles = new ArrayList<>();
        for (BaseItem item : items) {
            titles.add(item.mTitle);
        }
        return titles;
    }
}
