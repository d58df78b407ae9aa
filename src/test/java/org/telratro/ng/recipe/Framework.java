package org.telratro.ng.recipe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;

/**
 * What the framework tests share: the Environment the Application sets up (a singleton that outlives a test, so each
 * test sets its own and clears it after), a plain framework screen, the stand-in server's URLs and waiting for
 * background work to post back to the main thread.
 */
public final class Framework {

    /** A non-production build with logging on: the mode in which the config chooser is reachable. */
    public static final byte TEST_MODE = Environment.TEST | Environment.DEBUG;

    /** -Dstandin.httpsPort moves the stand-in server off 443 (beside another build on this machine). */
    private static final int PORT = Integer.getInteger("standin.httpsPort", 443);

    private Framework() {
    }

    /** The Environment as ApplicationBase.onCreate creates it, whatever an earlier test left. */
    public static void environment(byte mode, String config) throws Exception {
        clearEnvironment();
        Environment.getInstance(mode, config);
    }

    public static void clearEnvironment() throws Exception {
        Field instance = Environment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** https://host/path on the stand-in server. */
    public static String url(String host, String path) {
        return "https://" + host + (PORT == 443 ? "" : ":" + PORT) + path;
    }

    /** Runs the main looper until the condition holds (at most 10 s), moving its clock on so delayed posts come due. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out waiting", condition.call());
    }

    /** A framework screen with an empty content layout, as the app's screens extend ActivityBase. */
    public static class Screen extends ActivityBase {
        @Override
        protected int getContentLayout() {
            return R.layout.activity_web_preview;
        }

        @Override
        protected void onViewCreate(Bundle savedInstance) {
        }

        @Override
        protected void onViewLowMemory() {
        }

        @Override
        protected void onViewDestroy() {
        }

        @Override
        protected void onViewStart() {
        }

        @Override
        protected void onViewRestart() {
        }

        @Override
        protected void onViewResume() {
        }

        @Override
        protected void onViewResumeFragments() {
        }

        @Override
        protected void onViewPause() {
        }

        @Override
        protected void onViewStop() {
        }

        @Override
        protected void onViewNewIntent(Intent intent) {
        }
    }
}
