/*
 * Checks what the application's own start-up, run by Robolectric before the test, has set up. That
 * covers crash reporting, the environment flags, internal link routes, analytics settings, module
 * registrations and the LocateUs proxy. It also covers configuration loaded first from a local
 * asset and then from the server StandInServer runs. The remote part runs in the background, so
 * the test waits for the stored last-update time before reading remote values. refresh then drives
 * three more fetches whose outcomes depend on the steps before each: an unchanged file, a cleared
 * stored time, and no network.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dorrifen.banking.android.commons.preferences.Keys;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.config.Config;
import com.dorrifen.banking.commons.config.event.ConfigRemoteStatus;
import com.dorrifen.banking.commons.instrumentation.InstrumentationProvider;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.location.services.proxy.LocateUsProxy;
import com.dorrifen.banking.location.services.proxy.impl.StubLocateUsProxy;
import com.dorrifen.banking.services.ServiceLocator;
import com.splunk.mint.Mint;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.AppInternalLinkage;

import standin.StandInServer;

/** What ApplicationBase.onCreate sets up, and the remote configuration it fetches from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    /**
     * Shared by the one test; started before it and stopped after it.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        // a new process: the preferences facade keeps the first provider it finds, here an earlier test's application's
        ReflectionHelpers.setStaticField(Preferences.class, "provider", null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theApplicationSetsUpTheAppAndLoadsItsConfiguration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // crash reporting, environment (production, secure preferences), app routes, analytics
        assertNotNull(ACRA.getErrorReporter());
        // The production Mint key is expected, in line with the production environment checked
        // below.
        assertEquals(app.getString(org.telratro.ng.recipe.R.string.splunk_key_prod), Mint.getApiKey());
        assertEquals("BC_SME", Environment.APPLICATION_LOG_TAG);
        assertTrue(Environment.getInstance().isProduction() && Environment.getInstance().isXtraSecure());
        // The route table is read by reflection from AppInternalLinkage's static "linkage" map,
        // which is keyed by link.
        Map<?, ?> routes = ReflectionHelpers.getStaticField(AppInternalLinkage.class, "linkage");
        assertEquals(ShelfMenuBaseActivity.class, routes.get("app://home"));
        // The first ADMS log line holds the settings that analytics was started with.
        assertTrue(ShadowLog.getLogsForTag("ADMS").get(0).msg.contains("RSID_PLACEHOLDER, server metrics.bank.example"));

        // the modules: the app's environment, and the instrumentation Log.error reports to
        assertTrue(com.dorrifen.banking.commons.environment.Environment.isReleaseBuild());
        assertEquals(app.getString(R.string.brand_name), com.dorrifen.banking.commons.environment.Environment.getApplicationName());
        assertTrue(CommonsRegistry.INSTANCE.lookup(InstrumentationProvider.class).isInitialised());
        // The first error goes through the registered instrumentation; once it is deregistered,
        // the test only requires that Log.error no longer throws.
        Log.error("start", new Exception("reported"));
        CommonsRegistry.INSTANCE.deregister(InstrumentationProvider.class);
        Log.error("start", new Exception("not reported"));

        // the LocateUs service is registered for the brand, on its live server
        LocateUsProxy proxy = ServiceLocator.INSTANCE.lookup(LocateUsProxy.class);
        assertFalse(proxy instanceof StubLocateUsProxy);
        // isProduction is invoked by reflection and must return true for the brand's registered
        // proxy.
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(proxy, "isProduction"));

        // local configuration from the asset, then the remote one from the stand-in (it has a fourth menu item)
        assertEquals("https://banking.bank.example/bbm/logon.aspx", Config.get("BBM_LOGON_URL"));
        // The test treats a stored last-update time as the sign that the start-up fetch has
        // finished, and only then reads remote keys.
        Screens.idleUntil(() -> Preferences.getValue(Keys.LAST_UPDATE_KEY, (String) null) != null);
        assertEquals("4", Config.get("kDrawerMenuItemCount"));
        assertEquals("Business news", Config.get("kDrawerMenuItemName_4"));
        // The downloaded file is saved as app_properties.PROD.xml in the files directory, with
        // exactly the same text as the server's data file.
        assertEquals(StandInServer.dataText("appconfig/1/stg.xml"),
                new String(Files.readAllBytes(new File(app.getFilesDir(), "app_properties.PROD.xml").toPath()), "UTF-8"));

        // a refresh: unchanged since the last one (304), after the stored time is gone, with no network
        assertEquals(ConfigRemoteStatus.IGNORED, refresh());
        // The refresh sent If-Modified-Since, which lets the server answer 304 and the status come
        // back as IGNORED.
        assertNotNull(server.lastHit("download.example").request.header("If-Modified-Since"));
        assertEquals("/locator/android/businessconnect/1/stg.xml", server.lastHit("download.example").request.path);
        // Clearing the stored time means the next fetch downloads again and reports UPDATED.
        Preferences.setValue(Keys.LAST_UPDATE_KEY, (String) null);
        assertEquals(ConfigRemoteStatus.UPDATED, refresh());
        // With no active network, the same refresh reports FAILED.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(ConfigRemoteStatus.FAILED, refresh());
    }

    /**
     * Starts a remote fetch whose callback puts its status in a queue, then waits at most 10
     * seconds; null means no status arrived in time, which fails the comparison.
     */
    private static ConfigRemoteStatus refresh() throws InterruptedException {
        BlockingQueue<ConfigRemoteStatus> status = new LinkedBlockingQueue<>();
        Config.initRemoteConfig(status::add);
        return status.poll(10, TimeUnit.SECONDS);
    }
}
