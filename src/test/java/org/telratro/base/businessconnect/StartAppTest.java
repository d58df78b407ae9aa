/*
 * Runs the app's start as a walk that prints rather than asserts. It prints the Application class
 * name, then, for the splash and for home, the visible texts and the path of a PNG drawn of each.
 * Native graphics mode and the fixed screen qualifiers let the drawing render text on a
 * phone-sized screen. Failures come from the helpers throwing, such as home never being started or
 * the user id field never appearing.
 */
package org.telratro.base.businessconnect;

import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.telratro.base.businessconnect.ui.activity.FirstTimeExperienceActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;

import standin.StandInServer;

/**
 * The app's start (README): the Application, the splash with its first-run tour, closed as a user would, and the home
 * screen, with the stand-in server up. Prints what each screen shows and draws it into target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartAppTest {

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
    public void startsTheSplashAndThenTheHomeScreen() throws Exception {
        System.out.println("[start] application " + RuntimeEnvironment.getApplication().getClass().getName());
        Screens.onWifi();
        ActivityController<FirstTimeExperienceActivity> controller =
                Robolectric.buildActivity(FirstTimeExperienceActivity.class).setup();
        FirstTimeExperienceActivity splash = controller.get();
        show("splash", splash);

        Screens.leave(splash);
        controller.pause();
        Intent home = Screens.started(splash, ShelfMenuBaseActivity.class);
        ShelfMenuBaseActivity shelf = Robolectric.buildActivity(ShelfMenuBaseActivity.class, home).setup().get();
        // Home's layout is not complete at setup. The wait ends once the user id field exists, so
        // the texts and the drawing include it.
        Screens.idleUntil(() -> shelf.findViewById(R.id.bb_etxt_user_id) != null);
        show("home", shelf);
    }

    /**
     * Writes target/start-NAME.png. The printed path is relative to the working directory of the
     * test run.
     */
    private static void show(String name, android.app.Activity screen) throws Exception {
        System.out.println("[start] " + name + " (" + screen.getClass().getSimpleName() + ") shows: "
                + Screens.visibleText(screen));
        System.out.println("[start] " + name + " drawn into " + Screens.png(screen, "start-" + name));
    }
}
