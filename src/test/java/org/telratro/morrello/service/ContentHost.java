package org.telratro.morrello.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;

/**
 * A plain framework activity for the content services: HttpBase hands its responses to the current
 * ActivityBase's UI thread, as it does under the app's screens.
 */
final class ContentHost {

    /** The simplest ActivityBase: an empty content view. */
    public static class HostActivity extends ActivityBase {
        @Override protected int getContentLayout() { return android.R.layout.simple_list_item_1; }
        @Override protected void onViewCreate(Bundle savedInstance) { }
        @Override protected void onViewLowMemory() { }
        @Override protected void onViewDestroy() { }
        @Override protected void onViewStart() { }
        @Override protected void onViewRestart() { }
        @Override protected void onViewResume() { }
        @Override protected void onViewResumeFragments() { }
        @Override protected void onViewPause() { }
        @Override protected void onViewStop() { }
        @Override protected void onViewNewIntent(Intent intent) { }
    }

    private ContentHost() {
    }

    static HostActivity start() {
        // the environment the app's Application sets up: production mode, the production config
        Environment.getInstance((byte) (Environment.PRODUCTION | Environment.XSECURE), "app_properties.PROD.xml");
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out waiting", condition.call());
    }

    /** Runs what the main looper has posted for the next period (e.g. the services' delayed cache writes). */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
