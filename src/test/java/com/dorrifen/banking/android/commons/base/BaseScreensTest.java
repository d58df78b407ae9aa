/*
 * Robolectric builds each nested screen through its lifecycle after setup registers a tracking
 * provider and an app-init provider, so each start can be checked against the calls recorded in
 * tracked. The three nested screens cover the three base activity classes. Each inflates the same
 * platform list-item layout and fills its text view in onViewCreate. Dialog and snackbar checks
 * call idle() after a show or click so that work queued on the main looper has run before anything
 * is read. Button presses land in the per-instance pressed list, either from listeners or, on the
 * EventBus path, from onEvent.
 */
package com.dorrifen.banking.android.commons.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrifen.banking.android.commons.R;
import com.dorrifen.banking.android.commons.app.AppInitProvider;
import com.dorrifen.banking.android.commons.event.PositiveButtonEvent;
import com.dorrifen.banking.android.commons.ui.snackbar.SnackbarMessage;
import com.dorrifen.banking.android.commons.util.Dialog;
import com.dorrifen.banking.android.commons.util.DialogUtil;
import com.dorrifen.banking.android.commons.util.Error;
import com.dorrifen.banking.android.commons.util.SnackbarUtils;
import com.dorrifen.banking.android.commons.view.AlertView;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.tracking.TrackingProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Screens built on each base class start and are tracked; dialogs, alerts and snackbars show
 * their text and report the button pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /** Calls reaching the tracking provider, as "method:first argument". */
    static final List<String> tracked = new ArrayList<>();
    /**
     * JUnit makes a new test instance per method, so this list starts empty in each test; the
     * static tracked list gets no such reset and is cleared in register() instead.
     */
    private final List<String> pressed = new ArrayList<>();

    @Before
    public void register() {
        // tracked is static and outlives each test method, so it is cleared before the providers
        // are registered again.
        tracked.clear();
        // as ModuleLoader will register them (the app's own providers)
        CommonsRegistry.INSTANCE.register(TrackingProvider.class, (TrackingProvider) Proxy.newProxyInstance(
                TrackingProvider.class.getClassLoader(), new Class<?>[] {TrackingProvider.class},
                (proxy, method, args) -> tracked.add(method.getName() + (args == null ? "" : ":" + args[0]))));
        // Any call on the init provider is logged as the bare word init, next to the proxy's
        // entries, which take the form method name, then a colon and the first argument when there
        // is one: trackPage("accounts") becomes trackPage:accounts.
        CommonsRegistry.INSTANCE.register(AppInitProvider.class, activity -> tracked.add("init"));
    }

    @Test
    public void eachBaseScreenStarts() {
        // setup() runs create, start, postCreate, resume and visible, so onViewCreate and the work
        // done while starting have finished before the checks.
        AppCompatScreen appCompat = Robolectric.buildActivity(AppCompatScreen.class).setup().get();
        assertEquals("Accounts", text(appCompat, android.R.id.text1));
        // The fragment's TextView carries R.id.message, so finding it on the activity shows that
        // the transaction committed in onViewCreate ran by the end of setup().
        assertEquals("Statements", text(appCompat, R.id.message));
        // trackPage:accounts comes from getOmnitureTrackingKey returning accounts; startActivity
        // is recorded bare, so it was called with no arguments.
        assertTrue(tracked.contains("trackPage:accounts") && tracked.contains("startActivity"));

        ActionBarScreen actionBar = Robolectric.buildActivity(ActionBarScreen.class).setup().get();
        assertEquals("Branches", text(actionBar, android.R.id.text1));
        // tracked is not cleared between the screens in this test, so this only proves branches
        // was added next to the earlier entries.
        assertTrue(tracked.contains("trackPage:branches"));

        PlainScreen plain = Robolectric.buildActivity(PlainScreen.class).setup().get();
        // PlainScreen's layout is reached through activityContent, so the text is looked up inside
        // that container.
        assertEquals("Notifications", text(plain.activityContent, android.R.id.text1));
        // getCurrentActivity is static and returns the plain screen, the last one built in this
        // test.
        assertSame(plain, BaseActivity.getCurrentActivity());
        // With no alert shown, the popup layer stays hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.popup_content_layer).getVisibility());
    }

    @Test
    public void dialogsShowTextAndReportButtons() {
        AppCompatScreen screen = Robolectric.buildActivity(AppCompatScreen.class).setup().get();

        // The dialog is shown under the tag locked, which getDialog and isDialogVisible use later
        // to find it.
        screen.showDialog(new Dialog.Builder().title(Dialog.Type.WARNING, "Card locked")
                .message("Call us to unlock your card.").positiveButton("Call").negativeButton("Later")
                .listener(new Dialog.DialogAdapter() {
                    @Override
                    public void dialogRejected() {
                        pressed.add("rejected");
                    }

                    @Override
                    public void dialogDismissed() {
                        pressed.add("dismissed");
                    }
                }), "locked");
        // Drains the main looper so the dialog is attached before its views are read.
        idle();
        // getDialog returns the fragment; its own getDialog gives the platform dialog whose views
        // hold the text.
        android.app.Dialog shown = screen.getDialog("locked").getDialog();
        // Title and message sit inside the alert_container view of the dialog's layout.
        assertEquals("Card locked", text(shown.findViewById(R.id.alert_container), R.id.title));
        assertEquals("Call us to unlock your card.", text(shown.findViewById(R.id.alert_container), R.id.message));
        assertEquals("Call", ((TextView) shown.findViewById(R.id.positive_response)).getText().toString());
        // Later is the negative button; clicking it leads to dialogRejected and then
        // dialogDismissed, the order asserted below.
        shown.findViewById(R.id.negative_response).performClick();
        idle();
        assertEquals("[rejected, dismissed]", pressed.toString());
        assertFalse(screen.isDialogVisible("locked"));

        // The call dialog goes under the fixed tag call-dialog and builds its message from the
        // number.
        DialogUtil.showCallDialog(screen, "13 22 03");
        idle();
        android.app.Dialog call = screen.getDialog("call-dialog").getDialog();
        // The number appears in the message unchanged, spaces kept: 13 22 03 gives Call 13 22 03?.
        assertEquals("Call 13 22 03?", ((TextView) call.findViewById(R.id.message)).getText().toString());
        call.findViewById(R.id.positive_response).performClick();
        idle();
        // The started intent carries the dial intent in EXTRA_INTENT instead of being it; the tel:
        // URI keeps the spaces of the number.
        Intent dial = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13 22 03", dial.getData().toString());

        // onEvent receives PositiveButtonEvent only while this instance is registered; the finally
        // block unregisters it so the default bus does not hold it after the test, even when an
        // assertion fails.
        EventBus.getDefault().register(this);
        try {
            DialogUtil.buildMessage(screen, "Sign out", "Do you want to sign out?", "Yes", "No", "sign-out");
            // buildMessage shows a platform AlertDialog, so the shadow's latest dialog is this
            // one, with no looper drain needed first.
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Do you want to sign out?", shadowOf(alert).getMessage().toString());
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The event carries the id passed last to buildMessage, sign-out, and onEvent prefixes
            // it to give positive:sign-out.
            assertTrue(pressed.contains("positive:sign-out"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void alertViewReportsButtonAndClears() {
        PlainScreen screen = Robolectric.buildActivity(PlainScreen.class).setup().get();
        // alert shows an in-layout AlertView rather than a dialog: Call and Later labels, a null
        // neutral label, a listener for rejection and dismissal, and false as the last flag.
        AlertView alert = screen.alert("Card locked", "Call us to unlock your card.", Error.LEVEL.WARNING,
                new AlertView.AlertResponseConfiguration("Call", "Later", null, new AlertView.DefaultAlertListener() {
                    @Override
                    public void alertRejected() {
                        pressed.add("rejected");
                    }

                    @Override
                    public void alertDismissed() {
                        pressed.add("dismissed");
                    }
                }, false));

        // The alert becomes the popup content and is visible at once, with no looper drain.
        assertSame(alert, screen.getPopupContent());
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals("Card locked", text(alert, R.id.title));
        assertEquals("Call us to unlock your card.", text(alert, R.id.message));
        // The null neutral label leaves that button hidden.
        assertEquals(View.GONE, alert.findViewById(R.id.neutral_response).getVisibility());

        // The click runs synchronously: alertRejected then alertDismissed, after which the popup
        // content is null.
        alert.findViewById(R.id.negative_response).performClick();
        assertEquals("[rejected, dismissed]", pressed.toString());
        assertNull(screen.getPopupContent());
    }

    @Test
    public void snackbarShowsMessageAndAction() {
        AppCompatScreen screen = Robolectric.buildActivity(AppCompatScreen.class).setup().get();

        // Message and action are string resource ids; LENGTH_INDEFINITE keeps the snackbar up
        // until it is dismissed.
        SnackbarUtils.showSnackBar(screen, new SnackbarMessage(R.string.check_your_connection, R.string.btn_ok,
                Snackbar.LENGTH_INDEFINITE, v -> pressed.add("action")));
        idle();

        TextView message = (TextView) screen.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(screen.getString(R.string.check_your_connection), message.getText().toString());
        // showSnackBar sets the message view to at most 8 lines.
        assertEquals(8, message.getMaxLines());
        TextView action = (TextView) screen.findViewById(android.support.design.R.id.snackbar_action);
        // R.string.btn_ok resolves to OK in the default resources.
        assertEquals("OK", action.getText().toString());
        action.performClick();
        assertEquals("[action]", pressed.toString());
    }

    /**
     * EventBus finds this method by its name, onEvent, and its single parameter type, and calls it
     * only while this instance is registered.
     */
    public void onEvent(PositiveButtonEvent event) {
        pressed.add("positive:" + event.getAlertId());
    }

    /**
     * Runs everything queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both overloads cast the found view to TextView; a missing id ends in a NullPointerException
     * and fails the test.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Lays out the platform list item, sets its text to Accounts, adds a StatementsFragment in
     * onViewCreate and tracks under the key accounts.
     */
    public static class AppCompatScreen extends BaseAppCompatActivity {
        @Override
        protected int getContentLayout() {
            // The platform one-line list item, whose single TextView has the id text1.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void onViewCreate(Bundle savedInstanceState) {
            ((TextView) findViewById(android.R.id.text1)).setText("Accounts");
            // queued until the fragments resume
            commitFragmentTransaction(getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StatementsFragment()));
        }

        /**
         * This key becomes the first argument of trackPage, as seen in tracked.
         */
        @Override
        public String getOmnitureTrackingKey() {
            return "accounts";
        }
    }

    /**
     * Its view is a bare TextView with R.id.message, so the activity can find it once it is added
     * to android.R.id.content.
     */
    public static class StatementsFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setId(R.id.message);
            view.setText("Statements");
            return view;
        }
    }

    /**
     * Like AppCompatScreen but built on the deprecated action-bar base, hence the suppression, and
     * without a fragment.
     */
    @SuppressWarnings("deprecation")
    public static class ActionBarScreen extends BaseActionBarActivity {
        @Override
        protected int getContentLayout() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void onViewCreate(Bundle savedInstanceState) {
            ((TextView) findViewById(android.R.id.text1)).setText("Branches");
        }

        @Override
        public String getOmnitureTrackingKey() {
            return "branches";
        }
    }

    /**
     * Has no tracking key, and its layout is reached through activityContent, a container held by
     * the base class.
     */
    public static class PlainScreen extends BaseActivity {
        @Override
        protected int getContentLayout() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void onViewCreate(Bundle savedInstance) {
            ((TextView) activityContent.findViewById(android.R.id.text1)).setText("Notifications");
        }
    }
}
