/*
 * Setup registers an accessibility provider and an OmnitureTrackingProvider, loads its
 * configuration and event definitions, and makes wifi the active network. Each test runs one
 * tracking call through hitAfter, which waits for the analytics library's hit count to rise and
 * returns the last hit as a map of call name and variables. The assertions show which values come
 * from the page key, which from the event, and which from shared state such as network type and
 * accessibility.
 */
package com.dorrifen.banking.android.commons.omniture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.accessibility.AccessibilityManager;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.dorrifen.banking.android.commons.MainLooper;
import com.dorrifen.banking.android.commons.accessibility.DefaultAccessibilityProvider;
import com.dorrifen.banking.android.commons.base.BaseActivityHelper;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.accessibility.AccessibilityProvider;
import com.dorrifen.banking.commons.tracking.TrackingProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

/**
 * A screen view and an event, built from the Omniture config and event assets, reach the
 * analytics library with the configured values.
 */
@RunWith(RobolectricTestRunner.class)
public class OmnitureTrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * sharedInstance is one object for the whole process, so hits are counted before and after
     * each call rather than from zero.
     */
    private final ADMS_Measurement adms = ADMS_Measurement.sharedInstance();
    private TrackingProvider provider;

    @Before
    public void setUp() {
        // as ModuleLoader will register them
        CommonsRegistry.INSTANCE.register(AccessibilityProvider.class, new DefaultAccessibilityProvider());
        // Registered before the loads so the tracking calls below go through it.
        provider = new OmnitureTrackingProvider(app);
        CommonsRegistry.INSTANCE.register(TrackingProvider.class, provider);
        // Configuration and events are loaded once here, so each test starts with both in place.
        provider.loadTrackingConfiguration();
        provider.loadTrackingEvents();

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Active network and wifi entry are both wifi, so eVar9 reads wifi in both tests.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    @Test
    public void screenViewCarriesPageAndCommonValues() throws Exception {
        AccessibilityManager accessibility = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility and touch exploration both on, which the hit reports as accessibility on
        // in prop42.
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);

        // The page key is tracked as a screen view through the activity helper, not through the
        // provider directly.
        Map<String, Object> hit = hitAfter(() -> BaseActivityHelper.trackPageWithContext("TravelNotificationATMTapped"));

        // The page name joins site, app and section, then (not set) for an empty level, then the
        // key split into lower-cased words: TravelNotificationATMTapped gives travel
        // notification:atm tapped. appState and eVar5 both carry it.
        String page = "bank:businessconnect-android:notification:(not set):travel notification:atm tapped";
        assertEquals("trackAppState", hit.get("call"));
        assertEquals(page, hit.get("appState"));
        assertEquals("bank:businessconnect-android:notification", hit.get("eVar2"));
        assertEquals(page, hit.get("eVar5"));
        assertEquals("event20,event62", hit.get("events"));
        assertEquals("notification tapped", hit.get("eVar22"));
        assertEquals("notification", hit.get("prop7"));
        assertEquals("bank", hit.get("eVar6"));
        assertEquals("bank:businessconnect-android", hit.get("eVar52"));
        assertEquals("mob", hit.get("eVar53"));
        // prop40 keeps the raw page key after the app name and version, unlike the lower-cased
        // page name.
        assertEquals("businessconnect-android:1.0:TravelNotificationATMTapped", hit.get("prop40"));
        assertEquals("stand-in|1.0 (1)|businessconnect-android", hit.get("prop39"));
        assertEquals("screen", hit.get("prop41"));
        assertEquals("accessibility on", hit.get("prop42"));
        assertEquals("bank|business|app", hit.get("hier1"));
        assertEquals("business", hit.get("channel"));
        assertEquals("wifi", hit.get("eVar9"));
    }

    @Test
    public void eventCarriesItsOwnValues() throws Exception {
        // A click-to-call is sent as a link, so the call name is trackLink rather than
        // trackAppState.
        Map<String, Object> hit = hitAfter(() -> provider.trackClickToCall("Sydney branch", "branch", "02 9293 9111"));

        assertEquals("trackLink", hit.get("call"));
        // Spaces are stripped from the number, 02 9293 9111 becoming 0292939111, and the place
        // name is lower-cased, Sydney branch becoming sydney branch.
        assertEquals("tel:0292939111", hit.get("linkURL"));
        assertEquals("interaction:call:sydney branch:0292939111", hit.get("linkName"));
        assertEquals("event61,event69", hit.get("events"));
        assertEquals("0292939111", hit.get("eVar59"));
        assertEquals("businessconnect-android:click to call", hit.get("eVar54"));
        // Values not tied to a page, such as eVar52 and the network in eVar9, are attached to link
        // hits as well.
        assertEquals("bank:businessconnect-android", hit.get("eVar52"));
        assertEquals("wifi", hit.get("eVar9"));
    }

    private Map<String, Object> hitAfter(Runnable track) throws Exception {
        // The count is taken before tracking, so hits sent earlier in the process cannot end the
        // wait.
        final int before = adms.getHitsSent();
        track.run();
        // Idles the main looper until the library reports more hits than before; getLastHit then
        // returns the latest one.
        MainLooper.idleUntil(() -> adms.getHitsSent() > before);
        return adms.getLastHit();
    }
}
