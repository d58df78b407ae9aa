/*
 * Drives personal logon from the home activity against the simplified-logon service on the
 * StandInServer. The LogonSteps helpers build screens, wait for tagged fragments, type credentials
 * and read popups. Each step checks what the app shows, what it keeps in secure preferences, and
 * the request the server recorded under /mobile/simplifiedlogon/, where last() returns the most
 * recent one for a service. Secure preferences carry over between home activities within a test,
 * so a registration made by one full logon decides which fragment the next home opens. One server
 * instance is shared by all tests through the class hooks.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telratro.base.businessconnect.LogonSteps.alertSays;
import static org.telratro.base.businessconnect.LogonSteps.fullLogon;
import static org.telratro.base.businessconnect.LogonSteps.go;
import static org.telratro.base.businessconnect.LogonSteps.home;
import static org.telratro.base.businessconnect.LogonSteps.last;
import static org.telratro.base.businessconnect.LogonSteps.popup;
import static org.telratro.base.businessconnect.LogonSteps.pref;
import static org.telratro.base.businessconnect.LogonSteps.send;
import static org.telratro.base.businessconnect.LogonSteps.session;
import static org.telratro.base.businessconnect.LogonSteps.shows;
import static org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity.FRAGMENT_ALL_CREDENTIAL;
import static org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity.FRAGMENT_LOGIN_HELP;
import static org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity.FRAGMENT_LOGIN_SELECTOR;
import static org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity.FRAGMENT_PASSWORD;
import static org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity.FRAGMENT_SECURITY_NUM;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrifen.banking.commons.config.Config;

import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.telratro.base.businessconnect.logic.SLSimplifiedLogonManager;
import org.telratro.base.businessconnect.logic.SLWebViewManager;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.fragment.help.LoginHelpFragment;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.ui.view.NRLogonOptionsAlertView;
import org.telratro.base.businessconnect.ui.view.NRLogonPromotionAlertView;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;

import standin.StandInServer;

/**
 * Personal logon from the home screen against the stand-in's simplified-logon service (users in
 * stubs/server/data/logon/users.json): full credentials, quick logon with a token, a rooted device, login help.
 */
@RunWith(RobolectricTestRunner.class)
public class LogonTest {

    /**
     * Secure-preference key of the quick-logon token; it is present after registering and removed
     * on deregistering or when the service drops the token.
     */
    private static final String TOKEN = "SLKEY_SIMPLIFIED_LOGON_TOKEN";
    /**
     * Secure-preference key of the chosen quick-logon option: "1" for the security number and "2"
     * for the internet password, as the tests assert.
     */
    private static final String OPTION = "SLKEY_SIMPLIFIED_LOGON_OPTION";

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
    public void fullCredentialLogonOpensPersonalBanking() throws Exception {
        ShelfMenuBaseActivity home = home(FRAGMENT_LOGIN_SELECTOR);
        // An eight-digit numeric user ID leads to the full-credentials logon.
        go(home, "12345678", false);

        // deleting the card number's last digit stays here; a delete in the empty field goes back to the selector
        EditText card = (EditText) shows(home, FRAGMENT_ALL_CREDENTIAL).getView().findViewById(R.id.nr_sl_etxt_cardnumber);
        card.setText("1");
        card.setSelection(1);
        // With the cursor after the single digit, one delete empties the field without leaving the
        // screen.
        delete(card);
        // Gives the screen a second to react to the delete before checking that the selector did
        // not come back.
        Screens.idleFor(1000);
        assertEquals("", card.getText().toString());
        assertNull(home.getSupportFragmentManager().findFragmentByTag(FRAGMENT_LOGIN_SELECTOR));
        // A delete in the already empty field is what returns to the selector.
        delete(card);
        shows(home, FRAGMENT_LOGIN_SELECTOR);
        go(home, "12345678", false);

        // a blank field is refused before anything is sent
        StandInServer.Request before = last(server, "mbapplogon");
        fullLogon(home, "", "sunny7");
        alertSays(home, String.format(home.getString(R.string.sl_1_field_blank), "Security Number"));
        // assertSame passes only if last() still returns the same request object, that is, only if
        // no new mbapplogon request was recorded for the blank field.
        assertSame(before, last(server, "mbapplogon"));

        // a wrong detail: the service's "invalid credentials" shown as the logon-failed message, secrets cleared
        fullLogon(home, "9999", "sunny7");
        alertSays(home, home.getString(R.string.sl_err_02_logon_fail));
        // After the failure the password field is emptied.
        assertEquals("", ((EditText) home.findViewById(R.id.nr_sl_etxt_password)).getText().toString());

        // right: the quick-logon promotion (user ID not remembered); "not now" opens the session
        fullLogon(home, "4321", "sunny7");
        // The promotion appears because the user ID was not saved; its negative button is the
        // not-now choice.
        popup(home, NRLogonPromotionAlertView.class).findViewById(R.id.sl_dlg_negative_btn).performClick();
        Intent session = session(home);
        assertEquals(Config.get("kSLMobileBankingLaunchMB3URL"), session.getStringExtra("url"));
        // SessionID must be 36 characters of hex digits and dashes, and DeviceID must be the value
        // getDeviceId returns; Pattern.quote makes that ID match literally even if it holds regex
        // characters.
        assertTrue(session.getStringExtra("request_params").matches("SessionID=[0-9a-f-]{36}&DeviceID="
                + Pattern.quote(SLSimplifiedLogonManager.getDeviceId(home))));
        assertEquals("1", pref("SLKEY_PROMOTION_DISPLAY_TIMES"));
        // The stored security number length is 4, the length of the "4321" that was sent.
        assertEquals("4", pref("SLKEY_SECURITY_NUM_LENGHT"));

        StandInServer.Request logon = last(server, "mbapplogon");
        assertEquals("12345678", logon.param("accessNumber"));
        assertEquals("simplifiedLogon", logon.param("serviceName"));
        // The User-Agent must begin with the app name, a space, 1.0, a space and an opening
        // bracket.
        assertTrue(logon.header("User-Agent").startsWith(home.getString(R.string.app_name_business) + " 1.0 ("));
        // the mobile-banking page was preloaded meanwhile
        assertEquals(Config.get("kSLMobileBankingPreloadURL"),
                shadowOf(SLWebViewManager.getInstance(home).getMobileBankingWebView()).getLastLoadedUrl());
    }

    @Test
    public void aCardNumberCarriedFromTheSelectorShowsTheIssueNumberAndLogsOn() throws Exception {
        ShelfMenuBaseActivity home = home(FRAGMENT_LOGIN_SELECTOR);
        // A sixteen-digit card number typed on the selector makes the logon screen show the issue
        // field.
        go(home, "4564123412341234", false);
        shows(home, FRAGMENT_ALL_CREDENTIAL);
        assertEquals(View.VISIBLE, home.findViewById(R.id.nr_sl_layout_issue).getVisibility());
        ((Spinner) home.findViewById(R.id.nr_sl_spinner_issue)).setSelection(1);
        fullLogon(home, "246810", "kite42");
        popup(home, NRLogonPromotionAlertView.class).findViewById(R.id.sl_dlg_negative_btn).performClick();
        session(home);
        // Spinner position 1 is expected to be sent as issueNumber "2".
        assertEquals("2", last(server, "mbapplogon").param("issueNumber"));
    }

    @Test
    public void simplifiedLogonRegistersLogsOnWithTheTokenAndDeregisters() throws Exception {
        // a full logon with the user ID saved offers the options: the security number
        ShelfMenuBaseActivity home = home(FRAGMENT_LOGIN_SELECTOR);
        // Saving the user ID makes a successful full logon offer the quick-logon options instead
        // of the promotion.
        go(home, "12345678", true);
        fullLogon(home, "4321", "sunny7");
        popup(home, NRLogonOptionsAlertView.class).findViewById(R.id.nr_sl_dlg_security_num).performClick();
        shows(home, FRAGMENT_SECURITY_NUM);
        String token = pref(TOKEN);
        assertNotNull(token);
        // Choosing the security number stores option "1" along with a new token.
        assertEquals("1", pref(OPTION));
        assertEquals(home.getString(R.string.sl_you_can_now_logon_with_security_num),
                ((TextView) home.findViewById(R.id.nr_enter_security_no_title)).getText().toString());

        // the next start offers the security number, which logs on once with the token, also after the
        // changed-number screen was opened and cancelled
        ShelfMenuBaseActivity next = home(FRAGMENT_SECURITY_NUM);
        // Makes the activity report this field as its current focus while the links below are
        // tapped.
        shadowOf(next).setCurrentFocus(next.findViewById(R.id.security_password_ET));
        next.findViewById(R.id.forgotOrChangedPswTextView).performClick();
        // The changed-number choice sits in the latest popup window and is reached through its
        // content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.changedSecurityNoView).performClick();
        next.findViewById(R.id.nr_cancelNewPswButton).performClick();
        // Counted before the logon so that exactly one new mbapplogon request can be checked.
        int logons = logons();
        ((EditText) next.findViewById(R.id.security_password_ET)).setText("4321");
        // Only the text is set, with no send action; the session is expected to open from the four
        // typed digits alone.
        session(next);
        // Half a second more lets any second logon request arrive before the count is compared.
        Screens.idleFor(500);
        assertEquals(logons + 1, logons());
        assertEquals(token, last(server, "mbapplogon").param("token"));
        // A token logon sends the token and no access number.
        assertNull(last(server, "mbapplogon").param("accessNumber"));

        // "unsave": deregistered; token, option and saved user ID gone; the selector
        ShelfMenuBaseActivity again = home(FRAGMENT_SECURITY_NUM);
        again.findViewById(R.id.nr_tv_unsave).performClick();
        popup(again, NRGeneralAlertView.class).findViewById(R.id.nr_dlg_positive_btn).performClick();
        shows(again, FRAGMENT_LOGIN_SELECTOR);
        // The deregister request must carry the token that registration stored.
        assertEquals(token, last(server, "mbappderegister").param("token"));
        assertNull(pref(TOKEN));
        assertNull(pref(OPTION));
        assertNull(pref("BB_KEY_USER_ID"));

        // the internet password chosen after the next full logon is offered on the next start
        go(again, "12345678", true);
        fullLogon(again, "4321", "sunny7");
        popup(again, NRLogonOptionsAlertView.class).findViewById(R.id.nr_sl_dlg_internet_pwd).performClick();
        shows(again, FRAGMENT_PASSWORD);
        assertEquals("2", pref(OPTION));
        // This local named last does not hide the static last(...) method; calls with arguments
        // still resolve to the method.
        ShelfMenuBaseActivity last = home(FRAGMENT_PASSWORD);
        send(last.findViewById(R.id.nr_internet_password_edittext), "sunny7");
        session(last);
        // The token compared is whatever is stored at this point, which is the one from the
        // re-registration above.
        assertEquals(pref(TOKEN), last(server, "mbapplogon").param("token"));
        assertEquals("sunny7", last(server, "mbapplogon").param("password"));
    }

    /**
     * Sends a full press of the delete key to the field, down and then up.
     */
    private static void delete(EditText field) {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Counts every recorded request whose path ends with mbapplogon, including hits from earlier
     * tests on the shared server.
     */
    private static int logons() {
        int count = 0;
        for (StandInServer.Hit hit : server.hits()) {
            count += hit.request.path.endsWith("/mobile/simplifiedlogon/mbapplogon") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void anExpiredTokenIsRenewedByTheNextFullLogonAndAnUnknownOneIsDropped() throws Exception {
        // 87654321's quick logons expire at once (users file); registered for the password
        ShelfMenuBaseActivity home = home(FRAGMENT_LOGIN_SELECTOR);
        // The service is expected to report this user's quick logons as expired.
        go(home, "87654321", true);
        fullLogon(home, "1357", "olive9");
        popup(home, NRLogonOptionsAlertView.class).findViewById(R.id.nr_sl_dlg_internet_pwd).performClick();
        shows(home, FRAGMENT_PASSWORD);

        // expired: the service's message; only the token goes; OK leads to the selector
        ShelfMenuBaseActivity next = home(FRAGMENT_PASSWORD);
        send(next.findViewById(R.id.nr_internet_password_edittext), "olive9");
        alertSays(next, "Your quick logon has expired. Please log on with your full details to renew it.");
        // Expiry drops the token but keeps option "2", which the renewal below reuses.
        assertNull(pref(TOKEN));
        assertEquals("2", pref(OPTION));
        next.getPopupContent().findViewById(R.id.nr_dlg_positive_btn).performClick();
        shows(next, FRAGMENT_LOGIN_SELECTOR);

        // the next full logon (the saved user ID) renews the registration by itself and opens the session
        next.findViewById(R.id.bb_go).performClick();
        fullLogon(next, "1357", "olive9");
        // The saved user ID and the kept option let this full logon re-register on its own and
        // open the session, with no options popup.
        session(next);
        // The register request is marked as a renewal and carries option "2" from preferences.
        assertEquals("true", last(server, "mbappregister").param("renewReg"));
        assertEquals("2", last(server, "mbappregister").param("logonOption"));
        assertNotNull(pref(TOKEN));

        // a token the service doesn't know: the whole registration goes
        ActivityBase.setSecurePreference(TOKEN, "unknown");
        // Saved so that the next home activity reads a token the service does not know.
        ActivityBase.savePreferences();
        ShelfMenuBaseActivity last = home(FRAGMENT_PASSWORD);
        send(last.findViewById(R.id.nr_internet_password_edittext), "olive9");
        alertSays(last, "Your quick logon is no longer valid. Please log on with your full details.");
        assertNull(pref(TOKEN));
        // Unlike expiry, an unknown token removes the option as well.
        assertNull(pref(OPTION));
        last.getPopupContent().findViewById(R.id.nr_dlg_positive_btn).performClick();
        shows(last, FRAGMENT_LOGIN_SELECTOR);
    }

    @Test
    public void onARootedDeviceTheLogonOpensTheMobileBankingSiteOutsideTheApp() throws Exception {
        ShadowBuild.setTags("test-keys");
        // Resets the cached result so that checkForRooted runs again and sees the test-keys tag
        // set above.
        ReflectionHelpers.setStaticField(Environment.class, "wasCheckedForRooted", false);
        ReflectionHelpers.callStaticMethod(Environment.class, "checkForRooted");
        try {
            ShelfMenuBaseActivity home = home(FRAGMENT_LOGIN_SELECTOR);
            // With MB_VER set to MB2, the rooted path opens the version-2 mobile-banking URL in a
            // browser.
            ActivityBase.setSecurePreference("MB_VER", "MB2");
            go(home, "12345678", false);
            Intent browser = Screens.startedOrNull(home);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(Config.get("k_mobile_banking_v2_URL"), browser.getDataString());
            // Runs any posted work, so a credentials fragment added later would be caught by the
            // next check.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(home.getSupportFragmentManager().findFragmentByTag(FRAGMENT_ALL_CREDENTIAL));
        } finally {
            // Reset in finally so that other tests see a device that is not rooted, even if an
            // assertion fails.
            ReflectionHelpers.setStaticField(Environment.class, "deviceRooted", false);
        }
    }

    @Test
    public void theHelpIconOpensLoginHelpAndBackReturnsToTheSelector() throws Exception {
        ShelfMenuBaseActivity home = home(FRAGMENT_LOGIN_SELECTOR);
        ((EditText) home.findViewById(R.id.bb_etxt_user_id)).setText("1234");
        home.findViewById(R.id.bb_user_id_help).performClick();
        assertTrue(shows(home, FRAGMENT_LOGIN_HELP) instanceof LoginHelpFragment);
        assertEquals(home.getString(R.string.login_help_screen_title),
                ((TextView) home.findViewById(R.id.page_title)).getText().toString());
        assertTrue(Screens.visibleText(home).contains("Quick logon"));
        View topic = home.findViewById(R.id.help_item_row_layout);
        topic.performClick();
        // Tapping a topic row expands its accordion content.
        assertEquals(View.VISIBLE, home.findViewById(R.id.help_accordion_content_layout).getVisibility());

        // Back from the help screen returns to the selector without finishing the activity, and
        // the typed user ID is kept.
        home.onBackPressed();
        shows(home, FRAGMENT_LOGIN_SELECTOR);
        assertFalse(home.isFinishing());
        assertEquals("1234", ((EditText) home.findViewById(R.id.bb_etxt_user_id)).getText().toString());
    }
}
