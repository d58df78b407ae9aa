/*
 * Each test sets the device state through Robolectric shadows and then checks what an
 * AndroidEnvironmentProvider built over the test application, or NetworkCheck, reads from it.
 * deviceInformation seeds secure settings, a phone-state grant and a telephony device id, then
 * checks version strings, identifiers, a stable unique id and package lookup. networkCheck swaps
 * the connectivity manager's active and per-type network info to move NetworkCheck between mobile,
 * wifi and offline. rootCheck sets the build tags the root check reads.
 */
package com.dorrifen.banking.android.commons.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorrifen.banking.android.commons.preferences.DefaultSharedPreferencesProvider;
import com.dorrifen.banking.android.commons.util.NetworkCheck;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.preferences.PreferencesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The environment answers from the device: its identity and app version, its network, and the
 * root check.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidEnvironmentProviderTest {

    /**
     * One application instance backs every shadow call and each provider built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceInformation() {
        // as ModuleLoader registers it
        CommonsRegistry.INSTANCE.register(PreferencesProvider.class, new DefaultSharedPreferencesProvider(app));
        // Written into secure settings; getAndroidId reads it back unchanged.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c0e9a1b3d7c44");
        // Reading the device id needs READ_PHONE_STATE, so it is granted before the query.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

        AndroidEnvironmentProvider environment = new AndroidEnvironmentProvider(app);

        // Version name and code are both returned as strings.
        assertEquals("1.0", environment.getClientVersionName());
        assertEquals("1", environment.getClientVersionCode());
        // The user agent is built from the release, manufacturer and model of the running build,
        // and ends with the language, en here.
        assertEquals("Banking-WBC/1.0(Android; " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + "; "
                + Build.MODEL + "; en)", environment.getHttpUserAgent());
        assertEquals("Android-MobBank-WBC/1.0(exit/1.0_estmt/1.0_popup/1.0_contactLookup,mobile/1.0_sms/1.0)",
                environment.getAppVersionString());
        assertEquals("5f2c0e9a1b3d7c44", environment.getAndroidId());
        assertEquals("356938035643809", environment.getDeviceId());
        // 32 lowercase hex characters, and the same value again on a second call.
        String id = environment.getUniqueId();
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals(id, environment.getUniqueId());
        // The app's own package counts as installed; an unknown name gives false rather than an
        // exception.
        assertTrue(environment.isApplicationInstalled(app.getPackageName()));
        assertFalse(environment.isApplicationInstalled("com.example.not.installed"));
    }

    @Test
    public void networkCheck() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

        // The active network decides whether the device is connected; the per-type entries decide
        // the type, here mobile with the wifi entry null.
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertTrue(NetworkCheck.isConnectedToNetwork(app));
        assertEquals(NetworkCheck.ConnectionType.MOBILE, NetworkCheck.getConnectionType(app));

        // both up: wifi wins
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // The active network is still mobile, yet the type is WIFI, so the type comes from the
        // per-type entries rather than the active one.
        assertEquals(NetworkCheck.ConnectionType.WIFI, NetworkCheck.getConnectionType(app));

        // With no active network the device is offline and the type is NONE, although the per-type
        // entries are still set.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetworkCheck.isConnectedToNetwork(app));
        assertEquals(NetworkCheck.ConnectionType.NONE, NetworkCheck.getConnectionType(app));
        assertEquals("offline", NetworkCheck.getCurrentNetworkDescription(app));
    }

    @Test
    public void rootCheck() {
        AndroidEnvironmentProvider environment = new AndroidEnvironmentProvider(app);

        // Tags without test-keys give false; a comma list holding dev-keys and test-keys gives
        // true.
        ShadowBuild.setTags("release-keys");
        assertFalse(environment.isDeviceRooted());
        ShadowBuild.setTags("dev-keys,test-keys");
        assertTrue(environment.isDeviceRooted());
    }
}
