package org.telratro.base.businessconnect;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.telratro.base.businessconnect.ui.activity.PersonalBankingActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.ng.recipe.base.ActivityBase;

import standin.StandInServer;

/** What the logon tests do as a user on the home screen. */
final class LogonSteps {

    private LogonSteps() {
    }

    /** The home screen (on Wi-Fi, as started from an intent or afresh) once it shows the logon screen tagged so. */
    static ShelfMenuBaseActivity home(Intent intent, String fragment) throws Exception {
        Screens.onWifi();
        ShelfMenuBaseActivity home = (intent == null ? Robolectric.buildActivity(ShelfMenuBaseActivity.class)
                : Robolectric.buildActivity(ShelfMenuBaseActivity.class, intent)).setup().get();
        shows(home, fragment);
        return home;
    }

    static ShelfMenuBaseActivity home(String fragment) throws Exception {
        return home(null, fragment);
    }

    static Fragment shows(ShelfMenuBaseActivity home, String tag) throws Exception {
        Screens.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null
                && home.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** On the login selector: types the user ID, ticks "save user ID" or not, taps Go. */
    static void go(ShelfMenuBaseActivity home, String userId, boolean save) {
        ((EditText) home.findViewById(R.id.bb_etxt_user_id)).setText(userId);
        ((CheckBox) home.findViewById(R.id.bb_cb_save_user_id)).setChecked(save);
        home.findViewById(R.id.bb_go).performClick();
    }

    /** On the full-credentials logon: types the security number and password and sends them. */
    static void fullLogon(ShelfMenuBaseActivity home, String securityNumber, String password) throws Exception {
        shows(home, ShelfMenuBaseActivity.FRAGMENT_ALL_CREDENTIAL);
        ((EditText) home.findViewById(R.id.nr_sl_etxt_security_num)).setText(securityNumber);
        send(home.findViewById(R.id.nr_sl_etxt_password), password);
    }

    static void send(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    static <T extends View> T popup(ActivityBase screen, Class<T> type) throws Exception {
        Screens.idleUntil(() -> type.isInstance(screen.getPopupContent()) && screen.isPopupContentVisible());
        return type.cast(screen.getPopupContent());
    }

    /** The message of the alert the screen shows once it shows this one. */
    static void alertSays(ActivityBase screen, String message) throws Exception {
        Screens.idleUntil(() -> screen.getPopupContent() instanceof NRGeneralAlertView && message.equals(
                ((TextView) screen.getPopupContent().findViewById(R.id.nr_dlg_content_msg)).getText().toString()));
    }

    /** The personal banking session the screen opened (closing itself). */
    static Intent session(ShelfMenuBaseActivity home) throws Exception {
        Screens.idleUntil(home::isFinishing);
        return Screens.started(home, PersonalBankingActivity.class);
    }

    static String pref(String key) {
        return ActivityBase.getSecurePreference(key);
    }

    /** The last request the stand-in had for this simplified-logon service. */
    static StandInServer.Request last(StandInServer server, String service) {
        StandInServer.Request found = null;
        for (StandInServer.Hit hit : server.hits()) {
            if (hit.request.path.endsWith("/mobile/simplifiedlogon/" + service)) {
                found = hit.request;
            }
        }
        return found;
    }
}
