/*
 * Walks the home screen's login selector through one session of use. An empty user ID brings up a
 * popup and starts nothing, and a business ID saved with the checkbox starts
 * BCBusinessBankingActivity with the ID as an extra. A fresh activity then shows the saved ID
 * masked and, on confirmation, clears it from both the field and secure preferences. An
 * eight-digit numeric ID then leads to the full-credentials logon fragment. The saved ID reaches
 * the second activity only through secure preferences.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.telratro.base.businessconnect.ui.activity.BCBusinessBankingActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.fragment.NR3CredentialsLogonFragment;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.ng.recipe.base.ActivityBase;

/** The home screen's login selector: the user ID typed, remembered, cleared, and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void theLoginSelectorRemembersTheUserIdAndRoutesByItsKind() throws Exception {
        Screens.onWifi();
        ActivityController<ShelfMenuBaseActivity> controller = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup();
        ShelfMenuBaseActivity home = controller.get();
        // The user ID field may only be added after setup, so the looper runs until it exists.
        Screens.idleUntil(() -> home.findViewById(R.id.bb_etxt_user_id) != null);

        // no user ID: refused with a message
        home.findViewById(R.id.bb_go).performClick();
        assertEquals(home.getString(R.string.bb_please_input_user_id), popupText(home));
        // startedOrNull returning null shows that the refusal started no activity.
        assertNull(Screens.startedOrNull(home));

        // a business user ID, saved: business banking opens with it
        type(home, "ACME01");
        ((CheckBox) home.findViewById(R.id.bb_cb_save_user_id)).setChecked(true);
        home.findViewById(R.id.bb_go).performClick();
        Intent business = Screens.started(home, BCBusinessBankingActivity.class);
        assertEquals("ACME01", business.getStringExtra("BB_KEY_USER_ID"));
        // The first activity is taken through pause, stop and destroy, so the next one is a fresh
        // start that reads the saved ID.
        controller.pause().stop().destroy();

        // the next start shows it masked, and it can be cleared
        ShelfMenuBaseActivity again = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup().get();
        Screens.idleUntil(() -> again.findViewById(R.id.bb_etxt_user_id) != null);
        // The saved "ACME01" is shown with its last two characters replaced by asterisks, as
        // "ACME**".
        assertEquals("ACME**", ((EditText) again.findViewById(R.id.bb_etxt_user_id)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.bb_tv_clear_userid).getVisibility());
        again.findViewById(R.id.bb_tv_clear_userid).performClick();
        assertEquals(again.getString(R.string.clear_user_id_confirm_msg), popupText(again));
        again.getPopupContent().findViewById(R.id.nr_dlg_positive_btn).performClick();
        assertEquals("", ((EditText) again.findViewById(R.id.bb_etxt_user_id)).getText().toString());
        // Clearing removes the stored BB_KEY_USER_ID as well as the field's text.
        assertNull(ActivityBase.getSecurePreference("BB_KEY_USER_ID"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.bb_layout_save_user_id).getVisibility());

        // a numeric user ID: the personal logon
        type(again, "12345678");
        again.findViewById(R.id.bb_go).performClick();
        // The fragment is added asynchronously, so the looper runs until the tag is found.
        Screens.idleUntil(() -> again.getSupportFragmentManager().findFragmentByTag(ShelfMenuBaseActivity.FRAGMENT_ALL_CREDENTIAL) != null);
        assertTrue(again.getSupportFragmentManager().findFragmentByTag(ShelfMenuBaseActivity.FRAGMENT_ALL_CREDENTIAL)
                instanceof NR3CredentialsLogonFragment);
    }

    private static void type(ShelfMenuBaseActivity home, String text) {
        ((EditText) home.findViewById(R.id.bb_etxt_user_id)).setText(text);
    }

    private static String popupText(ShelfMenuBaseActivity home) throws Exception {
        // Waits for an NRGeneralAlertView popup before its message text is read.
        Screens.idleUntil(() -> home.getPopupContent() instanceof NRGeneralAlertView);
        assertNotNull(home.getPopupContent());
        return ((TextView) home.getPopupContent().findViewById(R.id.nr_dlg_content_msg)).getText().toString();
    }
}
