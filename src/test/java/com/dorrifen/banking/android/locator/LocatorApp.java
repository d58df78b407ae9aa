package com.dorrifen.banking.android.locator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrifen.banking.android.commons.MainLooper;
import com.dorrifen.banking.android.commons.app.AppInitProvider;
import com.dorrifen.banking.android.commons.preferences.DefaultSharedPreferencesProvider;
import com.dorrifen.banking.android.locator.activity.MapActivity;
import com.dorrifen.banking.android.locator.model.BankType;
import com.dorrifen.banking.android.locator.store.LocatorKey;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.config.AbstractConfigProvider;
import com.dorrifen.banking.commons.config.Config;
import com.dorrifen.banking.commons.config.ConfigDefaultHandler;
import com.dorrifen.banking.commons.config.ConfigMap;
import com.dorrifen.banking.commons.config.ConfigProvider;
import com.dorrifen.banking.commons.config.event.ConfigInitialisationListener;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.commons.preferences.PreferencesProvider;
import com.dorrifen.banking.commons.tracking.TrackingProvider;
import com.dorrifen.banking.location.commons.DefaultLocationSettingsProvider;
import com.dorrifen.banking.location.commons.LocationSettingsProvider;
import com.dorrifen.banking.location.services.proxy.LocateUsProxy;
import com.dorrifen.banking.location.services.proxy.impl.StGeorgeLocateUsOnDorrifenProxy;
import com.dorrifen.banking.services.ServiceLocator;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.SAXParserFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The locator as the app joins it: what the app's start registers, the device's position, the intent the app's
 * LocateUsAdapter starts the map with, and reading what the screens show. The locator tests extend it: the stand-in
 * server runs for each test class and each test starts as the app does.
 */
public class LocatorApp {

    /** Near George Street, Sydney. */
    static final double DEVICE_LATITUDE = -33.8660;
    static final double DEVICE_LONGITUDE = 151.2060;

    /** The stand-in server, for the test class that extends this one. */
    static StandInServer server;

    LocatorApp() {
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() {
        start();
    }

    /**
     * As the app's start does: ModuleLoader's providers (see {@link #registerAppProviders}) and
     * LocateUsServiceRegistration.registerForBrand(brand_package "stg", live): the brand's proxy.
     */
    static void start() {
        CommonsRegistry.INSTANCE.register(LocationSettingsProvider.class, new DefaultLocationSettingsProvider());
        registerAppProviders();
        // the locator's preferences as a new install has them (the facade keeps its first provider)
        Preferences.clearAll(LocatorKey.ATM_STORAGE.getStore());
        ServiceLocator.INSTANCE.register(LocateUsProxy.class, new StGeorgeLocateUsOnDorrifenProxy(true));
    }

    /**
     * ModuleLoader's providers as the app's start registers them (the app's config asset, shared preferences,
     * tracking that does nothing), and the local config read.
     */
    public static void registerAppProviders() {
        final Application app = RuntimeEnvironment.getApplication();
        CommonsRegistry.INSTANCE.register(AppInitProvider.class, activity -> { });
        CommonsRegistry.INSTANCE.register(PreferencesProvider.class, new DefaultSharedPreferencesProvider(app));
        CommonsRegistry.INSTANCE.register(TrackingProvider.class, (TrackingProvider) Proxy.newProxyInstance(
                TrackingProvider.class.getClassLoader(), new Class<?>[] {TrackingProvider.class}, (p, m, a) -> null));
        CommonsRegistry.INSTANCE.register(ConfigProvider.class, new AbstractConfigProvider() {
            @Override
            public void initLocalConfig(ConfigMap configMap) {
                try (InputStream in = app.getAssets().open("app_properties.PROD.xml")) {
                    SAXParserFactory.newInstance().newSAXParser().parse(in, new ConfigDefaultHandler(configMap));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void initRemoteConfig(ConfigMap configMap, ConfigInitialisationListener listener) {
            }

            @Override
            public void refresh(ConfigMap configMap, ConfigInitialisationListener listener) {
            }
        });
        Config.initLocalConfig();
    }

    /** The device has a GPS fix at the position; with the permission granted or not. */
    static void deviceAt(double latitude, double longitude, boolean permissionGranted) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        if (permissionGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /** The intent LocateUsAdapter.startMapView(activity, true) starts, for the brand the app registered. */
    static Intent locateUs(Context context) {
        return MapActivity.createIntent(context, new HashSet<>(Collections.singleton(BankType.StGeorge)),
                false, true, null, null, null, null);
    }

    static GoogleMap map(Fragment mapScreen) {
        return ((SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.map_container)).getMap();
    }

    /** The titles of the map's markers (null for clusters), oldest first. */
    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title + " in " + titles(map));
    }

    static void idleUntil(Callable<Boolean> condition) throws Exception {
        MainLooper.idleUntil(condition);
    }

    /**
     * Runs the main looper until the condition holds, drawing the screen each time as the display does (Robolectric
     * draws nothing; animations such as the filter panel's slide move on when drawn).
     */
    static void drawUntil(Activity screen, Callable<Boolean> condition) throws Exception {
        View decor = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        idleUntil(() -> {
            decor.draw(canvas);
            return condition.call();
        });
    }

    /** The texts of the TextViews under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts of each row of the list. */
    static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The location names of the list's rows. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (List<String> row : rows(list)) {
            names.add(row.get(1));
        }
        return names;
    }

    /** The shown view under the view whose text is the text. */
    static View button(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
