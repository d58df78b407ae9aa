package org.telratro.base.businessconnect.products;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.telratro.base.businessconnect.Screens;
import org.telratro.base.businessconnect.ui.activity.FirstTimeExperienceActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.ng.recipe.util.AppInternalLinkage;

/** How a user gets to the products and tools screens: the splash, the home screen, then the app's routes. */
final class Journey {

    private Journey() {
    }

    /** The splash (on Wi-Fi it fetches the content from the stand-in) and the home screen it opens. */
    static ShelfMenuBaseActivity home(boolean online) throws Exception {
        network(online);
        FirstTimeExperienceActivity splash = Robolectric.buildActivity(FirstTimeExperienceActivity.class).setup().get();
        Screens.leave(splash);
        return follow(splash, ShelfMenuBaseActivity.class);
    }

    /** The device has a network (Wi-Fi) or none. */
    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!connected) {
            shadowOf(cm).setActiveNetworkInfo(null);
            shadowOf(cm).clearAllNetworks();
            return;
        }
        Screens.onWifi();
    }

    /** Follows an app route from the current screen, as the app's own buttons do, and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, String link, Class<T> screen) throws Exception {
        AppInternalLinkage.handleLink(link);
        return follow(from, screen);
    }

    /** Opens the screen the given one started last (it must be of that class). */
    static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        Intent intent = started(from, screen);
        T next = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return next;
    }

    /** The last intent of the screens the activity started that opens the given class. */
    static Intent started(Activity from, Class<?> screen) {
        Intent found = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                found = next;
            }
        }
        assertNotNull(screen.getSimpleName() + " was not started", found);
        return found;
    }

    /** Lets the screen settle as between two taps: its layout and its posts of the next half second. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }

    /** The visible view under the root showing exactly this text. */
    static View withText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void assertShows(Activity screen, String text) {
        assertTrue(text + " not in " + Screens.texts(screen.getWindow().getDecorView()), withText(screen.getWindow().getDecorView(), text) != null);
    }
}
