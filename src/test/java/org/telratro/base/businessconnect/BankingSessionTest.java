/*
 * Walks the banking screens through their web views, with PostingWebView as the WebView shadow so
 * the test can read what a page posted or loaded. LogonSteps helpers log on from the home screen,
 * and session(home) gives the intent that opens a personal session. Each PersonalBankingActivity
 * built from that intent is a fresh screen, so one is rebuilt for every ending checked. URLs are
 * fed straight into the WebViewClient's shouldOverrideUrlLoading and onPageFinished. The
 * activities they start are read back from Robolectric's record. The three tests share one server
 * started for the class.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telratro.base.businessconnect.LogonSteps.alertSays;
import static org.telratro.base.businessconnect.LogonSteps.fullLogon;
import static org.telratro.base.businessconnect.LogonSteps.go;
import static org.telratro.base.businessconnect.LogonSteps.home;
import static org.telratro.base.businessconnect.LogonSteps.popup;
import static org.telratro.base.businessconnect.LogonSteps.session;
import static org.telratro.base.businessconnect.LogonSteps.shows;
import static org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity.FRAGMENT_LOGIN_SELECTOR;
import static org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity.FRAGMENT_LOGOUT;
import static org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity.FRAGMENT_LOGOUT_BUSINESS;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorrifen.banking.commons.config.Config;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.telratro.base.businessconnect.logic.SLSimplifiedLogonManager;
import org.telratro.base.businessconnect.nps.NRGiveFeedbackActivity;
import org.telratro.base.businessconnect.ui.activity.BCBusinessBankingActivity;
import org.telratro.base.businessconnect.ui.activity.PersonalBankingActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.fragment.NRLogoutFragment;
import org.telratro.base.businessconnect.ui.view.NRLogonPromotionAlertView;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.ng.recipe.activity.DownloadFileActivity;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.util.AppInternalLinkage;

import standin.StandInServer;

/** The personal and business banking sessions in their web views, and the logout screen they lead to. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = PostingWebView.class)
public class BankingSessionTest {

    /**
     * Started once for the class and stopped after its last test.
     */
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
    public void thePersonalSessionPostsItsIdsAndHandlesTheSpecialUrls() throws Exception {
        ShelfMenuBaseActivity home = home(FRAGMENT_LOGIN_SELECTOR);
        // Set before the session opens, because the launch URL and the posting checked below
        // follow from it.
        ActivityBase.setSecurePreference("MB_VER", "MB2"); // as the mobile site's status says
        go(home, "12345678", false);
        fullLogon(home, "4321", "sunny7");
        // Dismisses the promotion alert shown after logon with its negative button, so that the
        // session intent is reached.
        popup(home, NRLogonPromotionAlertView.class).findViewById(R.id.sl_dlg_negative_btn).performClick();
        Intent launch = session(home);

        // the session and device IDs are posted to the MB2 launch URL
        PersonalBankingActivity bank = bank(launch);
        WebView web = web(bank);
        PostingWebView page = Shadow.extract(web);
        assertEquals(Config.get("kSLMobileBankingLaunchURL"), page.postedUrl);
        // The body is SessionID, a 36-character form of hex digits and dashes, then DeviceID,
        // which must match the device ID this activity reports.
        assertTrue(page.postedData.matches("SessionID=[0-9a-f-]{36}&DeviceID=" + SLSimplifiedLogonManager.getDeviceId(bank)));

        // phone, mail, PDF, the credit-card site and exit go to other apps; the session stays
        WebViewClient client = page.getWebViewClient();
        // Each handled URL starts one activity, taken in order by getNextStartedActivity, so these
        // checks must follow the same order as the calls.
        ShadowActivity started = shadowOf(bank);
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:132032"));
        Intent dial = inner(started.getNextStartedActivity());
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://132032", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@bank.example"));
        assertEquals("help@bank.example", inner(started.getNextStartedActivity()).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String pdf = "https://online.bank.example/mobile/mb2/doc.aspx?appAction=pdf&id=7";
        // A URL with appAction=pdf opens DownloadFileActivity with that URL as DOCUMENT_URL,
        // instead of loading in the page.
        assertTrue(client.shouldOverrideUrlLoading(web, pdf));
        Intent download = started.getNextStartedActivity();
        assertEquals(DownloadFileActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(pdf, download.getStringExtra("DOCUMENT_URL"));
        // The credit-card resource plus a path is handed out unchanged as the started intent's
        // data.
        String cards = bank.getString(R.string.URL_CREDIT_CARDS_TO_BAIL_OUT_TO_BROWSER) + "apply";
        assertTrue(client.shouldOverrideUrlLoading(web, cards));
        assertEquals(cards, started.getNextStartedActivity().getDataString());
        String exit = "https://online.bank.example/mobile/mb2/bye.aspx?appAction=exit";
        assertTrue(client.shouldOverrideUrlLoading(web, exit));
        assertEquals(exit, started.getNextStartedActivity().getDataString());
        // None of the handled URLs above finishes the session screen.
        assertFalse(bank.isFinishing());

        // back asks first; "Okay" logs out to the logout screen
        bank.onBackPressed();
        alertSays(bank, bank.getString(R.string.sl_logout_mobile_banking_confirm));
        bank.getPopupContent().findViewById(R.id.nr_dlg_positive_btn).performClick();
        // The logout screen is the home activity started with fragment_params set to
        // FRAGMENT_LOGOUT.
        assertEquals(FRAGMENT_LOGOUT, Screens.started(bank, ShelfMenuBaseActivity.class).getStringExtra("fragment_params"));
        assertTrue(bank.isFinishing());

        // rating started: feedback instead of the session; rating finished: the session closes 2 s later
        bank = bank(launch);
        client(bank).onPageFinished(web(bank), Config.get("URL_NPS_RATING_STARTED"));
        Screens.started(bank, NRGiveFeedbackActivity.class);
        assertTrue(bank.isFinishing());
        bank = bank(launch);
        client(bank).onPageFinished(web(bank), Config.get("URL_NPS_RATING_FINISHED"));
        // The close is delayed, so the main looper is advanced by 2 seconds before the check.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(bank.isFinishing());

        // the survey's logout and the page's own logout both end on the logout screen
        bank = bank(launch);
        assertTrue(client(bank).shouldOverrideUrlLoading(web(bank), Config.get("URL_NPS_LOGOUT")));
        // The survey's logout also clears the web view's history before leaving.
        assertTrue(shadowOf(web(bank)).wasClearHistoryCalled());
        assertEquals(FRAGMENT_LOGOUT, Screens.started(bank, ShelfMenuBaseActivity.class).getStringExtra("fragment_params"));
        assertTrue(bank.isFinishing());
        bank = bank(launch);
        client(bank).onPageFinished(web(bank), "https://online.bank.example/mobile/mb2/logout.aspx");
        Intent logout = Screens.started(bank, ShelfMenuBaseActivity.class);
        assertEquals(FRAGMENT_LOGOUT, logout.getStringExtra("fragment_params"));
        // The intent carries CLEAR_TOP together with SINGLE_TOP, so it brings an existing home
        // screen forward instead of stacking another.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, logout.getFlags());
        assertTrue(bank.isFinishing());
        // the home screen closed when the session opened, so this one starts afresh on the logout screen
        home(logout, FRAGMENT_LOGOUT);
    }

    @Test
    public void aBusinessUserIdOpensBusinessBankingOnItsLogonPage() throws Exception {
        ShelfMenuBaseActivity home = home(FRAGMENT_LOGIN_SELECTOR);
        // Unlike the numeric ID in the first test, "ACME01" leads to BCBusinessBankingActivity.
        go(home, "ACME01", false);
        BCBusinessBankingActivity business = Robolectric.buildActivity(BCBusinessBankingActivity.class,
                Screens.started(home, BCBusinessBankingActivity.class)).setup().get();
        WebView web = business.findViewById(R.id.web_preview);
        PostingWebView page = Shadow.extract(web);
        assertEquals(Config.get("BBM_LOGON_URL"), page.getLastLoadedUrl());

        // the logon page gets the user ID; after logon the title bar goes
        WebViewClient client = page.getWebViewClient();
        // When the logon page finishes, the client loads a javascript: URL that writes the user ID
        // into the internet_userid field.
        client.onPageFinished(web, Config.get("BBM_LOGON_URL"));
        assertEquals("javascript:(function() { document.getElementById('internet_userid').value = \"ACME01\"; })()",
                page.getLastLoadedUrl());
        client.onPageFinished(web, Config.get("BBM_LOGON_SUC_URL"));
        // Reaching the logon-success URL hides the title bar.
        assertEquals(android.view.View.GONE, business.findViewById(R.id.title_bar).getVisibility());

        // links leave the app, logout links stay; logged out: the business logout screen
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.bank.example/business/rates"));
        // An ordinary link returns true and opens outside the app, while the logout link returns
        // false, leaving the web view to load it.
        assertEquals("https://www.bank.example/business/rates", Screens.startedOrNull(business).getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://banking.bank.example/bbm/logout.aspx"));
        client.onPageFinished(web, Config.get("BBM_LOGOUT_SUC_URL"));
        assertEquals(FRAGMENT_LOGOUT_BUSINESS,
                Screens.started(business, ShelfMenuBaseActivity.class).getStringExtra("fragment_params"));
        assertTrue(business.isFinishing());
    }

    @Test
    public void theLogoutRoutesShowTheLogoutScreen() throws Exception {
        // personal: feedback for result 1226, thanks on return; "log in again" the logon the stored details call for
        ShelfMenuBaseActivity home = home(FRAGMENT_LOGIN_SELECTOR);
        // Handling the mobile-banking logout link starts a new home screen on NRLogoutFragment,
        // whose feedback button names the kind of banking.
        AppInternalLinkage.handleLink(LinkageDefinitions.getMobileBankingLogoutLinkage());
        ShelfMenuBaseActivity out = home(Screens.started(home, ShelfMenuBaseActivity.class), FRAGMENT_LOGOUT);
        assertTrue(out.getSupportFragmentManager().findFragmentByTag(FRAGMENT_LOGOUT) instanceof NRLogoutFragment);
        assertEquals(String.format(out.getString(R.string.nr_give_feedback), out.getString(R.string.mobile_banking)),
                ((TextView) out.findViewById(R.id.nr_give_feedback_button)).getText().toString());
        // Personal and business logouts differ in request code and logout_origin, which
        // giveFeedback checks.
        giveFeedback(out, ShelfMenuBaseActivity.SUBMIT_FEEDBACK_REQUEST_CODE, "BBM app retail");
        out.findViewById(R.id.nr_login_again_button).performClick();
        shows(out, FRAGMENT_LOGIN_SELECTOR);

        // business: feedback for result 1227; "log in again" closes it (back to the home screen below)
        AppInternalLinkage.handleLink(LinkageDefinitions.getBusinessBankingLogoutLinkage());
        ShelfMenuBaseActivity businessOut = home(Screens.started(out, ShelfMenuBaseActivity.class), FRAGMENT_LOGOUT_BUSINESS);
        assertEquals(String.format(out.getString(R.string.nr_give_feedback), out.getString(R.string.business_banking)),
                ((TextView) businessOut.findViewById(R.id.nr_give_feedback_button)).getText().toString());
        giveFeedback(businessOut, ShelfMenuBaseActivity.SUBMIT_FEEDBACK_BBM_REQUEST_CODE, "BBM app business");
        // In business, "log in again" finishes this screen instead of switching fragment.
        businessOut.findViewById(R.id.nr_login_again_button).performClick();
        assertTrue(businessOut.isFinishing());
    }

    /**
     * Builds a fresh screen from the intent on each call; the tests rely on this to check one
     * ending per screen.
     */
    private static PersonalBankingActivity bank(Intent launch) {
        return Robolectric.buildActivity(PersonalBankingActivity.class, launch).setup().get();
    }

    private static WebView web(Activity screen) {
        return screen.findViewById(R.id.web_preview);
    }

    /**
     * The client is read from the web view's shadow, where the page installed it.
     */
    private static WebViewClient client(Activity screen) {
        return shadowOf(web(screen)).getWebViewClient();
    }

    /**
     * Returns the intent a chooser wraps in EXTRA_INTENT.
     */
    private static Intent inner(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Clicks feedback and checks the started-for-result intent's activity, request code and
     * logout_origin. It then returns RESULT_OK with no data, after which thanks must show and the
     * button must be INVISIBLE rather than GONE.
     */
    private static void giveFeedback(ShelfMenuBaseActivity out, int requestCode, String origin) {
        out.findViewById(R.id.nr_give_feedback_button).performClick();
        ShadowActivity.IntentForResult feedback = shadowOf(out).getNextStartedActivityForResult();
        assertEquals(NRGiveFeedbackActivity.class.getName(), feedback.intent.getComponent().getClassName());
        assertEquals(requestCode, feedback.requestCode);
        assertEquals(origin, feedback.intent.getStringExtra("logout_origin"));
        shadowOf(out).receiveResult(feedback.intent, Activity.RESULT_OK, null);
        assertEquals(android.view.View.VISIBLE, out.findViewById(R.id.nr_thanks_textview).getVisibility());
        assertEquals(android.view.View.INVISIBLE, out.findViewById(R.id.nr_give_feedback_button).getVisibility());
    }
}
