/*
 * Drives the banker-details screen end to end under Robolectric. The first test reaches it by its
 * route from home, saves details, reopens it to see them shown, checks the call and email intents,
 * then edits them. The second test reaches it from the first-run splash and checks that both skip
 * and save finish with RESULT_OK. The helpers open, fill and refusal each wait on
 * Screens.idleUntil because the screen wires its buttons and shows its alerts later, not at once.
 * Saved details are read back through ActivityBase's secure preferences, so later steps in a test
 * depend on what earlier steps stored.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.telratro.base.businessconnect.ui.activity.FirstTimeExperienceActivity;
import org.telratro.base.businessconnect.ui.activity.MyBankerDetailsActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.util.AppInternalLinkage;

import standin.StandInServer;

/** My banker details (app://my_banker_details): entered, kept in the secure preferences, shown, edited, called; first run from the splash. */
@RunWith(RobolectricTestRunner.class)
public class MyBankerDetailsTest {

    /**
     * One server for the whole class, started once before any test and stopped once after all of
     * them.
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
    public void theBankerIsEnteredShownOnTheNextVisitEditedAndCalled() throws Exception {
        Screens.onWifi();
        ShelfMenuBaseActivity home = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup().get();
        Screens.started(home);

        // no banker yet: the form; an empty name, then no phone or email, are refused
        MyBankerDetailsActivity banker = open(home);
        // An empty name with a phone still gets the phone-or-email message, so that same text also
        // covers a missing name.
        fill(banker, "", "02 9999 0000", "");
        assertEquals(banker.getString(R.string.error_banker_phone_or_emailid_missing), refusal(banker));
        // A name with neither a phone nor an email is refused with the same message.
        fill(banker, "Jo Banker", "", "");
        assertEquals(banker.getString(R.string.error_banker_phone_or_emailid_missing), refusal(banker));
        // The two-argument read falls back to "false", so this holds whether the flag was never
        // written or was written false; neither refusal stored anything.
        assertEquals("false", ActivityBase.getDefaultSecurePreference("is_banker_details_exists", "false"));
        fill(banker, "Jo Banker", "02 9999 0000", "jo.banker@bank.example");
        // A valid save sets the flag that makes the next visit show the details instead of the
        // form.
        assertEquals("true", ActivityBase.getDefaultSecurePreference("is_banker_details_exists"));
        assertEquals("02 9999 0000", ActivityBase.getDefaultSecurePreference("banker_phone_no"));

        // the next visit shows them; call and email start their intents
        banker.finish();
        // A fresh activity is built from the route again, so the shown values must come from
        // storage, not from the previous instance.
        banker = open(home);
        assertEquals("Jo Banker", text(banker, R.id.my_banker_name_tv));
        assertEquals("02 9999 0000", text(banker, R.id.my_banker_contact_no_tv));
        assertEquals("jo.banker@bank.example", text(banker, R.id.my_banker_email_id_tv));
        banker.findViewById(R.id.call_my_banker_layout).performClick();
        // The started intent carries the dial intent in its EXTRA_INTENT extra, so the phone URI
        // is read from that inner intent.
        Intent dial = Screens.startedOrNull(banker).getParcelableExtra(Intent.EXTRA_INTENT);
        // The stored number goes into the tel URI exactly as typed, spaces included.
        assertEquals("tel://02 9999 0000", dial.getDataString());
        banker.findViewById(R.id.email_my_banker_layout).performClick();
        Intent email = Screens.startedOrNull(banker).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jo.banker@bank.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // edit: the form holds the stored details; the change is kept as typed (the code checks no format)
        banker.findViewById(R.id.edit_details_button).performClick();
        // banker is reassigned above, so a lambda cannot capture it; the wait conditions use this
        // effectively final copy instead.
        MyBankerDetailsActivity edited = banker;
        // The form's fields appear only after the edit click is processed, so the test waits for
        // contact_name before reading it.
        Screens.idleUntil(() -> edited.findViewById(R.id.contact_name) != null);
        assertEquals("Jo Banker", ((EditText) banker.findViewById(R.id.contact_name)).getText().toString());
        // a refused change, then Cancel: the stored details show again and the screen stays
        fill(banker, "", "02 9999 0000", "");
        assertEquals(banker.getString(R.string.error_banker_phone_or_emailid_missing), refusal(banker));
        // In edit mode the skip button acts as Cancel: unlike on the first run, it leaves the
        // activity open and shows the stored details again.
        banker.findViewById(R.id.skip_now_button).performClick();
        assertFalse(banker.isFinishing());
        assertEquals("Jo Banker", text(banker, R.id.my_banker_name_tv));
        banker.findViewById(R.id.edit_details_button).performClick();
        Screens.idleUntil(() -> edited.findViewById(R.id.contact_name) != null);
        // This email has no @ and is still kept, and the shown number updates right after the
        // save.
        fill(banker, "Jo Banker", "0412 345 678", "jo at the bank");
        assertEquals("0412 345 678", text(banker, R.id.my_banker_contact_no_tv));
        assertEquals("jo at the bank", ActivityBase.getDefaultSecurePreference("banker_email"));
    }

    @Test
    public void onTheFirstRunTheSplashOpensItAndSkipOrSaveReturnsOk() throws Exception {
        Screens.onWifi();
        // setup() runs create, start and resume, so the splash has done its first-run work before
        // it is left.
        ActivityController<FirstTimeExperienceActivity> splash = Robolectric.buildActivity(FirstTimeExperienceActivity.class).setup();
        Screens.leave(splash.get());
        ShadowActivity.IntentForResult forResult = shadowOf(splash.get()).getNextStartedActivityForResult();
        // The request code the splash uses to start the banker screen; the test checks only its
        // value.
        assertEquals(50, forResult.requestCode);
        // home was started beneath it; the splash has already finished, so the result goes to no one and closing it shows home
        Screens.started(splash.get(), ShelfMenuBaseActivity.class);

        // skip: back to the caller with RESULT_OK, nothing stored
        MyBankerDetailsActivity banker = Robolectric.buildActivity(MyBankerDetailsActivity.class, forResult.intent).setup().get();
        // Built from the splash's intent, the screen relabels its buttons for the first run;
        // waiting for the Skip label confirms that mode before anything is clicked.
        Screens.idleUntil(() -> text(banker, R.id.skip_now_button).equals(banker.getString(R.string.skip)));
        assertEquals(banker.getString(R.string.my_banker_details_first_time_intro), text(banker, R.id.my_banker_screen_intro_tv));
        assertEquals(banker.getString(R.string.save_and_continue), text(banker, R.id.save_details_button));
        banker.findViewById(R.id.skip_now_button).performClick();
        assertTrue(banker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(banker).getResultCode());
        // The one-argument read is expected to give null for a key that was never written, so
        // skipping stored no name.
        assertNull(ActivityBase.getDefaultSecurePreference("banker_name"));

        // save and continue: stored, and back with RESULT_OK
        MyBankerDetailsActivity again = Robolectric.buildActivity(MyBankerDetailsActivity.class, forResult.intent).setup().get();
        Screens.idleUntil(() -> text(again, R.id.skip_now_button).equals(again.getString(R.string.skip)));
        // An email without a phone is enough, and on the first run a successful save finishes the
        // screen instead of switching to the details view.
        fill(again, "Jo Banker", "", "jo.banker@bank.example");
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("Jo Banker", ActivityBase.getDefaultSecurePreference("banker_name"));
    }

    /** Opens the screen by its route from the current screen. */
    private static MyBankerDetailsActivity open(Activity from) throws Exception {
        // Following the route makes the current screen start the banker activity; Screens.started
        // returns that intent, which is then used to build the real instance.
        AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.MY_BANKER_DETAILS.getLink());
        MyBankerDetailsActivity banker = Robolectric.buildActivity(MyBankerDetailsActivity.class,
                Screens.started(from, MyBankerDetailsActivity.class)).setup().get();
        // the screen wires its buttons 100 ms after choosing its layout
        Screens.idleUntil(() -> wired(banker, R.id.save_details_button) || wired(banker, R.id.call_my_banker_layout));
        return banker;
    }

    /** Types the details into the form and taps Save once the screen has wired its buttons. */
    private static void fill(MyBankerDetailsActivity banker, String name, String phone, String email) throws Exception {
        // Waiting for Save's listener also covers the edit case, where the form appears only after
        // the edit click.
        Screens.idleUntil(() -> wired(banker, R.id.save_details_button));
        ((EditText) banker.findViewById(R.id.contact_name)).setText(name);
        ((EditText) banker.findViewById(R.id.contact_phone_number)).setText(phone);
        ((EditText) banker.findViewById(R.id.contact_email)).setText(email);
        banker.findViewById(R.id.save_details_button).performClick();
        // An always-true condition gives idleUntil one pass after the click, without waiting for
        // any particular state.
        Screens.idleUntil(() -> true);
    }

    /**
     * True only once the view exists and has a click listener, which is how the helpers tell that
     * the delayed wiring has run.
     */
    private static boolean wired(Activity activity, int id) {
        return activity.findViewById(id) != null && activity.findViewById(id).hasOnClickListeners();
    }

    private static String refusal(MyBankerDetailsActivity banker) throws Exception {
        // Waits for the alert, reads its message, dismisses it with the positive button and waits
        // until it is gone, so the next fill starts with no popup over the form.
        Screens.idleUntil(() -> banker.getPopupContent() instanceof NRGeneralAlertView);
        String message = text(banker.getPopupContent(), R.id.nr_dlg_content_msg);
        banker.getPopupContent().findViewById(R.id.nr_dlg_positive_btn).performClick();
        Screens.idleUntil(() -> !(banker.getPopupContent() instanceof NRGeneralAlertView));
        return message;
    }

    /**
     * Both overloads assume the id names a TextView; any other kind of view fails the cast.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
