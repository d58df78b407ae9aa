/*
 * Walks the products screens against a server started once for the class, with three independent
 * tests that each begin from Journey.home(true). Screens are reached through internal links and
 * followed from the activity that started them. Waits use idleUntil on what the screen shows,
 * since lists, pagers and web views fill only as the feed is read. The web view checks read the
 * last HTML loaded with a base URL and look for the served style sheet inlined in a style tag,
 * followed by the product text.
 */
package org.telratro.base.businessconnect.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.Screens;
import org.telratro.base.businessconnect.products.ui.activity.InterestRatesActivity;
import org.telratro.base.businessconnect.products.ui.activity.ProductDescriptionActivity;
import org.telratro.base.businessconnect.products.ui.activity.ProductFamiliesActivity;
import org.telratro.base.businessconnect.products.ui.activity.ProductGroupsActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.util.LinkageDefinitions;

import standin.StandInServer;

/** "Our products": the feed's business families, a family's groups, and a product's page styled by the feed's CSS. */
@RunWith(RobolectricTestRunner.class)
public class BrowseProductsTest {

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
    public void familiesLeadToGroupsAndAProductPage() throws Exception {
        ShelfMenuBaseActivity home = Journey.home(true);
        ProductFamiliesActivity families = Journey.open(home, LinkageDefinitions.Linkage.PRODUCTSFAMILY.getLink(), ProductFamiliesActivity.class);
        ListView list = families.findViewById(R.id.ourproducts_listview);
        // The texts are read only once three rows exist; the list is filled after setup.
        Screens.idleUntil(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Bank Accounts", "Credit Cards", "Business Loans"), Screens.texts(list));

        // a family opens the groups at its page
        list.performItemClick(list.getChildAt(2), 2, 2);
        ProductGroupsActivity groups = Journey.follow(families, ProductGroupsActivity.class);
        ViewPager pager = groups.findViewById(R.id.product_families_pager);
        assertEquals(2, pager.getCurrentItem());
        Journey.assertShows(groups, "SECURED LOANS");
        Journey.assertShows(groups, "Business Overdraft");
        // turning the device rebuilds the screen and its pages
        ProductGroupsActivity turned = Robolectric.buildActivity(ProductGroupsActivity.class, groups.getIntent()).setup().recreate().get();
        Journey.idle();
        Journey.assertShows(turned, "Business Overdraft");
        // Page 0 is the first family. The wait is on one of that page's products appearing in the
        // view tree before its heading is checked.
        pager.setCurrentItem(0);
        Screens.idleUntil(() -> Journey.withText(groups.getWindow().getDecorView(), "Business Term Deposit") != null);
        Journey.assertShows(groups, "EVERYDAY ACCOUNTS");

        // a product opens its page: the features' sub-tabs, then the fees tab's text in the page with the feed's style sheet
        ((View) Journey.withText(groups.getWindow().getDecorView(), "Business Term Deposit").getParent()).performClick();
        ProductDescriptionActivity page = Journey.follow(groups, ProductDescriptionActivity.class);
        Journey.assertShows(page, "A fixed rate for a fixed term");
        // The sub-tab area lists each term with its rates link in view order; only visible,
        // non-blank texts count.
        assertEquals(Arrays.asList("12 months", "View rates", "6 months", "View rates"),
                Screens.texts(page.findViewById(R.id.subtab_content_layout)));
        Journey.withText(page.getWindow().getDecorView(), "Fees").performClick();
        Screens.idleUntil(() -> page.findViewById(R.id.tab_content_webview).getVisibility() == View.VISIBLE);
        // Read only after the web view turns visible, since the data comes from the last
        // loadDataWithBaseURL call.
        String html = shadowOf((WebView) page.findViewById(R.id.tab_content_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<style>" + StandInServer.dataText("content/css/stg-sme-android-mobile.css")));
        assertTrue(html, html.contains("<div class=\"product-details\"><p>No account fees."));
    }

    @Test
    public void aRateRowOpensTheProductsRates() throws Exception {
        // The title and family go in as query parameters, with the title's spaces left as they
        // are.
        ProductDescriptionActivity page = Journey.open(Journey.home(true), LinkageDefinitions.Linkage.PRODUCTDESC.getLink()
                + "?product_title=Business Term Deposit&family_id=bankaccounts", ProductDescriptionActivity.class);
        ((View) Journey.withText(page.getWindow().getDecorView(), "6 months").getParent()).performClick();
        InterestRatesActivity rates = Journey.follow(page, InterestRatesActivity.class);
        assertEquals("Business Term Deposit", rates.getIntent().getStringExtra("product_title"));
        Journey.assertShows(rates, "Term deposit rates");
        String html = shadowOf((WebView) rates.findViewById(R.id.id_wv)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<style>" + StandInServer.dataText("content/css/stg-sme-android-mobile.css")));
        assertTrue(html, html.contains("<div class=\"product-details\"><p>6 months: 3.90% p.a.</p></div>"));
    }

    @Test
    public void aProductWithoutTabsShowsAndOneTheFeedLacksCloses() throws Exception {
        ShelfMenuBaseActivity home = Journey.home(true);
        ProductDescriptionActivity page = Journey.open(home, LinkageDefinitions.Linkage.PRODUCTDESC.getLink()
                + "?product_title=Business Equipment Loan&family_id=loans", ProductDescriptionActivity.class);
        Journey.assertShows(page, "Finance for vehicles and machinery");
        assertEquals(View.VISIBLE, page.findViewById(R.id.apply_now_button).getVisibility());
        Screens.idleUntil(() -> page.findViewById(R.id.products_footer).getVisibility() == View.VISIBLE);

        // This title has no product in the served feed, so the page finishes at once and shows the
        // requested-product-not-available toast.
        ProductDescriptionActivity missing = Journey.open(home, LinkageDefinitions.Linkage.PRODUCTDESC.getLink()
                + "?product_title=Business Gold Card&family_id=creditcards", ProductDescriptionActivity.class);
        assertTrue(missing.isFinishing());
        assertEquals(missing.getString(R.string.requested_product_na), ShadowToast.getTextOfLatestToast());
    }
}
