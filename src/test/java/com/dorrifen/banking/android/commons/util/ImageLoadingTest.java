/*
 * Loads images over HTTP from a server that is started once for the class. One test goes through
 * ImageLoader.INSTANCE and the other through PicassoLoader.INSTANCE. Each load finishes
 * asynchronously, so the tests run the main looper with MainLooper.idleUntil until the ImageView
 * has a drawable or the Picasso callback reports. The first test also checks the loader's cache
 * with doesImageExist before and after a download, and checks the error resource used for a URL
 * that is not served.
 */
package com.dorrifen.banking.android.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dorrifen.banking.android.commons.MainLooper;
import com.squareup.picasso.Callback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/**
 * Images served by the bank's web server end up in image views, through the app's own loader
 * (with its disk cache) and through Picasso.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {

    private static final String PIN = "http://www.bank.example/images/2953620/map_pin_partner.png";
    private static final String LOGO = "http://www.bank.example/images/2953620/logo_global_partner.png";

    /**
     * Started before the first test and stopped after the last, so both tests share one server and
     * its record of hits.
     */
    private static StandInServer server;

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void ownLoaderDownloadsCachesAndFallsBack() throws Exception {
        final ImageView pin = new ImageView(app);
        // The image starts out absent from the loader's cache; the same check later shows the
        // download stored it.
        assertFalse(ImageLoader.INSTANCE.doesImageExist(app, PIN));

        ImageLoader.INSTANCE.loadImage(app, PIN, pin);
        MainLooper.idleUntil(() -> pin.getDrawable() != null);

        // A downloaded image arrives as a BitmapDrawable.
        assertTrue(pin.getDrawable() instanceof BitmapDrawable);
        assertTrue(ImageLoader.INSTANCE.doesImageExist(app, PIN));

        final ImageView missing = new ImageView(app);
        // The fourth argument is the drawable resource shown when the download fails; the
        // assertion reads back the resource id the drawable was created from.
        ImageLoader.INSTANCE.loadImage(app, "http://www.bank.example/images/2953620/map_pin_none.png", missing,
                android.R.drawable.ic_dialog_alert);
        MainLooper.idleUntil(() -> missing.getDrawable() != null);
        assertEquals(android.R.drawable.ic_dialog_alert, shadowResource(missing));
        // A failed download leaves nothing cached for that URL.
        assertFalse(ImageLoader.INSTANCE.doesImageExist(app, "http://www.bank.example/images/2953620/map_pin_none.png"));
    }

    @Test
    public void picassoLoadsIntoView() throws Exception {
        final ImageView logo = new ImageView(app);
        // Stays null until a callback fires; the wait ends on either outcome, and the assertion
        // then tells success from error.
        final AtomicReference<Boolean> loaded = new AtomicReference<>();

        PicassoLoader.INSTANCE.with(app).load(LOGO).into(logo, new Callback() {
            @Override
            public void onSuccess() {
                loaded.set(true);
            }

            @Override
            public void onError() {
                loaded.set(false);
            }
        });
        MainLooper.idleUntil(() -> loaded.get() != null);

        assertTrue(loaded.get());
        assertTrue(logo.getDrawable() != null);
        // The path of the last request to the host shows that Picasso fetched the logo from the
        // server.
        assertEquals("/images/2953620/logo_global_partner.png", server.lastHit("www.bank.example").request.path);
    }

    private static int shadowResource(ImageView view) {
        return org.robolectric.Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
