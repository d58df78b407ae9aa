/*
 * Robolectric tests that build screens on Framework.Screen and check the frame that ActivityBase
 * gives each of them: the title bar, the navigation menu and its drawer, the content area,
 * fragment results, the clipboard, popup alerts and the SBGDefaultDialog dialogs. Each test runs
 * between setUp, which sets the Framework environment, and tearDown, which clears it. Alert and
 * dialog listeners write callback names into the shared heard list, so one string assertion checks
 * both which callbacks ran and their order.
 */
package org.telratro.ng.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.interfaces.OnDialogButtonClickListener;
import org.telratro.ng.recipe.util.Error.LEVEL;
import org.telratro.ng.recipe.view.AlertView;
import org.telratro.ng.recipe.view.SBGDefaultDialog;

/** The frame every screen of the app gets from ActivityBase, and its alerts. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFrameTest {

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test; the alert test clears it by hand between the alert and the two dialogs.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Puts Framework into its test mode with the "SIT" environment before every test; tearDown
        // clears it so no setting outlives the test.
        Framework.environment(Framework.TEST_MODE, "SIT");
    }

    @After
    public void tearDown() throws Exception {
        Framework.clearEnvironment();
    }

    /** A screen as the app writes one: a title, a menu entry and its own content. */
    public static class AccountsScreen extends Framework.Screen {
        /**
         * Collects the tag of each clicked menu item; the first test expects "rates", the third
         * argument given to addMenuItem.
         */
        final List<Object> clicked = new ArrayList<>();

        @Override
        protected void onViewCreate(Bundle savedInstance) {
            // Sets the title the first test reads back from R.id.page_title.
            titleBarManager.setPageTitle("Accounts");
            // The only menu item: no icon (the cast gives the null an explicit Drawable type),
            // label "Rates" and tag "rates".
            navigationMenuManager.addMenuItem((Drawable) null, "Rates", "rates", null);
            navigationMenuManager.setMenuItemClickListener(v -> clicked.add(v.getTag()));
            // Without autohide the drawer would stay open after the item click, and the idleUntil
            // at the end of the first test would never see it go GONE.
            navigationMenuManager.setAutohideAfterItemClick(true);
            setNavigationMenuVisibility(true);
        }
    }

    @Test
    public void aScreenStartsWithItsTitleBarNavigationMenuAndContent() throws Exception {
        // setup() runs the create, start and resume steps, so onViewCreate has already built the
        // title and menu by the time the assertions run.
        AccountsScreen screen = Robolectric.buildActivity(AccountsScreen.class).setup().get();
        assertSame(screen, ActivityBase.getCurrentActivity());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.title_bar).getVisibility());
        assertEquals("Accounts", ((TextView) screen.findViewById(R.id.page_title)).getText().toString());
        ViewGroup content = screen.findViewById(R.id.activity_content);
        assertNotNull(content.findViewById(R.id.web_preview_layout));

        // the menu's trigger bar shows, the padder keeps the content clear of it; the trigger opens the drawer
        assertEquals(View.VISIBLE, screen.findViewById(R.id.app_navigation_menu).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.padder).getVisibility());
        View drawer = screen.findViewById(R.id.app_navigation_menu_drawer);
        // The drawer starts hidden; only a click on the trigger opens it.
        assertEquals(View.GONE, drawer.getVisibility());
        screen.findViewById(R.id.app_navigation_menu_trigger).performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());

        ViewGroup items = screen.findViewById(R.id.app_navigation_menu_bar);
        // The menu bar holds only the one item added in onViewCreate, so it is child 0.
        View rates = items.getChildAt(0);
        assertEquals("Rates", ((TextView) rates.findViewById(R.id.label)).getText().toString());
        rates.performClick();
        assertEquals("rates", screen.clicked.get(0));
        // The drawer hides some time after the click rather than during it, so the test idles
        // until it is GONE instead of asserting at once.
        Framework.idleUntil(() -> drawer.getVisibility() == View.GONE);
    }

    /** A page of a screen that asks another screen for a result itself. */
    public static class ContactPage extends Fragment {
        final List<String> results = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Records "requestCode:resultCode". For example, request 7 answered with RESULT_OK
            // (-1) is stored as "7:-1".
            results.add(requestCode + ":" + resultCode);
        }
    }

    @Test
    public void aPageGetsItsResultAndAnEmptyClipboardReadsAsNothing() throws Exception {
        AccountsScreen screen = Robolectric.buildActivity(AccountsScreen.class).setup().get();
        ContactPage page = new ContactPage();
        // commitNow attaches the page synchronously, so it is already added when
        // startActivityForResult runs on the next line.
        screen.getSupportFragmentManager().beginTransaction().add(page, "contact").commitNow();
        page.startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
        // Robolectric delivers the result to the screen for the intent the page started. The
        // screen must pass it on to the page with the page's own request code 7, which gives
        // "[7:-1]".
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals("[7:-1]", page.results.toString());

        // With nothing put yet, an empty clipboard reads as null rather than as an empty string.
        assertNull(ActivityBase.getFromClipboard());
        ActivityBase.putToClipboard("BSB 032-000");
        assertEquals("BSB 032-000", ActivityBase.getFromClipboard());
    }

    @Test
    public void anAlertShowsAndItsButtonsAnswer() throws Exception {
        // A plain Framework.Screen with no menu is enough to host the popup alert.
        ActivityBase screen = Robolectric.buildActivity(Framework.Screen.class).setup().get();

        // The configuration gives "Yes" and "No" labels, a null third label and false as its last
        // argument. The null label is why the neutral button is GONE below, and the false keeps
        // back from closing the alert.
        AlertView alert = screen.alert("Transfer", "Send the money?", LEVEL.WARNING,
                new AlertView.AlertResponseConfiguration("Yes", "No", null, new AlertView.AlertListener() {
                    public void alertConfirmed() { heard.add("confirmed"); }
                    public void alertRejected() { heard.add("rejected"); }
                    public void alertCancelled() { heard.add("cancelled"); }
                    public void alertDismissed() { heard.add("dismissed"); }
                }, false));
        // The alert is shown as the screen's popup content rather than as a separate Dialog.
        assertTrue(screen.isPopupContentVisible());
        assertSame(alert, screen.getPopupContent());
        assertEquals("Transfer", ((TextView) alert.findViewById(R.id.title)).getText().toString());
        assertEquals("Send the money?", ((TextView) alert.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, alert.findViewById(R.id.neutral_response).getVisibility());

        // not cancellable: back leaves it; "Yes" answers and closes it
        screen.onBackPressed();
        assertSame(alert, screen.getPopupContent());
        alert.findViewById(R.id.positive_response).performClick();
        // A single positive click calls alertConfirmed and then alertDismissed, in that order.
        assertEquals("[confirmed, dismissed]", heard.toString());
        Framework.idleUntil(() -> !screen.isPopupContentVisible());

        // the message dialog: its own layout, a button answers and closes it
        heard.clear();
        // The true argument and the listener() instance are passed along; only the negative button
        // is exercised here.
        SBGDefaultDialog.showMessage(screen, "Statement", "Your statement is ready.", "Open", "Later", true, listener());
        // ShadowDialog returns the dialog shown most recently, which is the message dialog just
        // opened.
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals("Your statement is ready.", ((TextView) message.findViewById(R.id.message)).getText().toString());
        // "Later" closes the message dialog at once and adds "negative" to heard.
        message.findViewById(R.id.negative_response).performClick();
        assertFalse(message.isShowing());

        // the permission dialog: the platform's buttons
        SBGDefaultDialog.showPermissionDialog(screen, null, "Storage access is needed.", "Try again", "Cancel", listener());
        // The permission dialog is a support-library AlertDialog, so its platform buttons are
        // reached with getButton instead of layout ids.
        android.support.v7.app.AlertDialog permission = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(permission.isShowing());
        // The constant comes from android.app.AlertDialog; it is the shared DialogInterface button
        // id, so it also works for the support dialog.
        permission.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Framework.idleUntil(() -> !permission.isShowing());
        // heard is not cleared between the two dialogs, so it holds the message dialog's
        // "negative" followed by the permission dialog's "positive".
        assertEquals("[negative, positive]", heard.toString());
    }

    /**
     * Gives each dialog its own listener, and both listeners write to the same heard list.
     */
    private OnDialogButtonClickListener listener() {
        return new OnDialogButtonClickListener() {
            public void onDialogPositiveBtnClick() { heard.add("positive"); }
            public void onDialogNegativeBtnClick() { heard.add("negative"); }
        };
    }
}
