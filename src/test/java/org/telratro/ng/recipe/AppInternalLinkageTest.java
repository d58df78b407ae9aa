package org.telratro.ng.recipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.telratro.ng.recipe.activity.WebPreviewActivity;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.event.AppActionSpecialUrlHandler;
import org.telratro.ng.recipe.util.AppInternalLinkage;
import org.telratro.ng.recipe.view.AlertView;

/** The framework's app:// links, each handed to AppInternalLinkage.handleLink as the app's screens do. */
@RunWith(RobolectricTestRunner.class)
public class AppInternalLinkageTest {

    /**
     * Intents started by the link helpers show up on this activity's shadow, so it acts as the
     * current screen for every link.
     */
    private ActivityBase screen;
    /**
     * Each getNextStartedActivity call removes the oldest recorded intent, so the checks must
     * follow the order of the launch calls.
     */
    private ShadowActivity started;

    @Before
    public void setUp() throws Exception {
        // Test mode with the SIT config, undone by clearEnvironment in tearDown.
        Framework.environment(Framework.TEST_MODE, "SIT");
        // Clears routes left by an earlier test before the screen is built.
        appLinkage(null);
        screen = Robolectric.buildActivity(Framework.Screen.class).setup().get();
        started = shadowOf(screen);
    }

    @After
    public void tearDown() throws Exception {
        appLinkage(null);
        Framework.clearEnvironment();
    }

    /** The app's routes are kept statically, the first map only: each test starts from none. */
    private static void appLinkage(Map<String, Class> routes) throws Exception {
        // setAccessible lets the static field be written to null even though it is not public.
        Field linkage = AppInternalLinkage.class.getDeclaredField("linkage");
        linkage.setAccessible(true);
        linkage.set(null, null);
        if (routes != null) {
            // Called only after the field is cleared, so this map is the one that takes effect.
            AppInternalLinkage.setAppLinkage(routes);
        }
    }

    @Test
    public void eachFrameworkLinkStartsTheIntentItsCodeBuilds() {
        // getWebLinkage wraps a web address as a link, and the space in "home loan" reaches the
        // intent's data unchanged.
        AppInternalLinkage.handleLink(AppInternalLinkage.getWebLinkage("https://www.bank.example/rates?type=home loan"));
        Intent web = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.bank.example/rates?type=home loan", web.getDataString());
        // a plain web address goes the same way
        AppInternalLinkage.handleLink("https://www.bank.example/help");
        assertEquals("https://www.bank.example/help", started.getNextStartedActivity().getDataString());

        // Dial, email and the PDF view are sent through a chooser, so chosen unwraps the inner
        // intent after checking the title.
        AppInternalLinkage.launchDial("1300 123 456");
        Intent dial = chosen("Dial via");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://1300 123 456", dial.getDataString());

        AppInternalLinkage.launchEmail("business@bank.example");
        Intent email = chosen("Email via");
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("text/html", email.getType());
        // The recipients go in as a one-element array under EXTRA_EMAIL.
        assertArrayEquals(new String[] {"business@bank.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // SMS starts directly, without a chooser. The number and text travel as extras, and the
        // ampersand arrives unchanged.
        AppInternalLinkage.launchSms("0400 000 000", "Call me back & soon");
        Intent sms = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("0400 000 000", sms.getStringExtra("address"));
        assertEquals("Call me back & soon", sms.getStringExtra(Intent.EXTRA_TEXT));

        // a local path is viewed as a file
        AppInternalLinkage.launchView("/sdcard/Download/fees.txt");
        Intent view = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file:///sdcard/Download/fees.txt", view.getDataString());

        AppInternalLinkage.launchViewPdfFile("/sdcard/Download/statement.pdf");
        Intent pdf = chosen("Open PDF document via...");
        assertEquals("file:///sdcard/Download/statement.pdf", pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());

        AppInternalLinkage.launchPlayStore("com.adobe.reader");
        assertEquals("market://details?id=com.adobe.reader", started.getNextStartedActivity().getDataString());

        // The start and destination coordinates become saddr and daddr in that order, and the
        // intent is pinned to the maps app's package.
        AppInternalLinkage.launchNavigation(-33.8688, 151.2093, -33.8651, 151.2099);
        Intent navigate = started.getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?saddr=-33.8688,151.2093&daddr=-33.8651,151.2099", navigate.getDataString());
        assertEquals("com.google.android.apps.maps", navigate.getComponent().getPackageName());

        // The special URLs and the handler's class name travel to WebPreviewActivity as string
        // extras under its PARAM_ keys.
        AppInternalLinkage.launchWebInApp("https://online.bank.example/mobile/", "Banking",
                AppActionSpecialUrlHandler.getSpecialUrls(), AppActionSpecialUrlHandler.class.getName());
        Intent inApp = started.getNextStartedActivity();
        assertEquals(WebPreviewActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("https://online.bank.example/mobile/", inApp.getStringExtra(WebPreviewActivity.PARAM_URL));
        assertEquals("Banking", inApp.getStringExtra(WebPreviewActivity.PARAM_TITLE));
        assertEquals(AppActionSpecialUrlHandler.getSpecialUrls(), inApp.getStringExtra(WebPreviewActivity.PARAM_SPECIAL_URLS));
        assertEquals(AppActionSpecialUrlHandler.class.getName(),
                inApp.getStringExtra(WebPreviewActivity.PARAM_SPECIAL_URL_HANDLER_CLASS_NAME));
    }

    @Test
    public void aRegisteredAppRouteOpensItsScreenAndAnUnknownOneAnAlert() throws Exception {
        Map<String, Class> routes = new HashMap<>();
        routes.put("app://accounts", Framework.Screen.class);
        appLinkage(routes);

        StringBuffer link = new StringBuffer("app://accounts");
        // The value contains spaces and an ampersand, yet it arrives intact as the product_title
        // extra rather than split at the &.
        AppInternalLinkage.appendLinkageParameter(link, "product_title", "Business One & Co", true);
        // The started intent's flags then equal FLAG_ACTIVITY_CLEAR_TOP exactly, as checked below.
        AppInternalLinkage.appendActivityClearTop(link, false);
        AppInternalLinkage.handleLink(link.toString());
        Intent accounts = started.getNextStartedActivity();
        assertEquals(Framework.Screen.class.getName(), accounts.getComponent().getClassName());
        assertEquals("Business One & Co", accounts.getStringExtra("product_title"));
        // The route's base address is passed along under APP_INTERNAL_URL, without the parameters.
        assertEquals("app://accounts", accounts.getStringExtra(AppInternalLinkage.APP_INTERNAL_URL));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, accounts.getFlags());

        // asked for a result: started for that request code
        AppInternalLinkage.handleLink("app://accounts?" + AppInternalLinkage.PARAM_HANDLE_FOR_RESULT + "=1226");
        // The value 1226 of PARAM_HANDLE_FOR_RESULT becomes the request code of the result-bearing
        // start.
        assertEquals(1226, started.getNextStartedActivityForResult().requestCode);
        // Empties the shadow's queues so the checks below see only what the following links start.
        started.clearNextStartedActivities();

        // a route nobody registered: nothing starts, the user is told
        AppInternalLinkage.handleLink("app://nowhere?x=1");
        // A route that was never registered starts nothing; instead the screen shows an AlertView
        // with the message checked below.
        assertNull(started.getNextStartedActivity());
        assertTrue(screen.getPopupContent() instanceof AlertView);
        assertEquals("Unable to complete the request.",
                ((TextView) screen.getPopupContent().findViewById(R.id.message)).getText().toString());

        // neither app:// nor web: ignored
        AppInternalLinkage.handleLink("ftp://files.bank.example/x");
        assertNull(started.getNextStartedActivity());
    }

    /** The intent inside the chooser that was started, after checking the chooser's title. */
    private Intent chosen(String title) {
        // The next started intent must be the chooser, with the expected title.
        Intent chooser = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The wrapped intent is carried in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
