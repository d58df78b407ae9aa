/*
 * Drives DownloadFileActivity under Robolectric against a StandInServer that is started once for
 * the class. setUp builds the activity with an intent for statement.pdf and checks that it asked
 * for both storage permissions before showing anything. Each test then hands it a permission
 * result by hand. A grant leads to a confirmation alert, a fetch traced through the server's hit
 * log, and a chooser for the saved PDF. A refusal leads to a settings dialog and the app-details
 * screen. The Environment singleton is set before each test and cleared after it.
 */
package org.telratro.ng.recipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.telratro.ng.recipe.activity.DownloadFileActivity;
import org.telratro.ng.recipe.view.AlertView;

import standin.StandInServer;

/**
 * A document downloaded from the bank's web server (stubs/server/data/www.bank.example/documents) as a statement
 * link in the mobile-banking web view starts it: storage permission, confirmation, app://download, then the PDF opened.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileActivityTest {

    /**
     * The order matters: assertArrayEquals compares it element by element with the permissions the
     * activity requested, and the same array goes back in onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Shared by both tests, so its log keeps earlier requests; tests read it relative to a count
     * taken beforehand.
     */
    private static StandInServer server;

    private DownloadFileActivity activity;
    private ShadowActivity shadow;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Set before the activity is built, so its setup finds a fresh Environment rather than
        // whatever an earlier test left.
        Framework.environment(Framework.TEST_MODE, "SIT");
        Intent intent = DownloadFileActivity.intentFactory(RuntimeEnvironment.getApplication(),
                Framework.url("www.bank.example", "/documents/statement.pdf"), "document", "Download",
                R.string.pdf_download_hint);
        // setup() runs create, start and resume; by then the permission request has been made,
        // which the next lines check.
        activity = Robolectric.buildActivity(DownloadFileActivity.class, intent).setup().get();
        shadow = shadowOf(activity);
        // storage is asked for first
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        // No popup yet: the confirmation only follows a grant.
        assertNull(activity.getPopupContent());
        // Drops anything started during setup, so the tests' peek and get calls see only intents
        // caused by their own steps.
        shadow.clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        Framework.clearEnvironment();
    }

    @Test
    public void aGrantedDownloadIsFetchedAndOpened() throws Exception {
        // The grant is recorded in the shadow application as well as reported, so any later
        // permission check by the activity agrees with the result passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(0, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        AlertView confirm = (AlertView) activity.getPopupContent();
        assertEquals("Download", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        // Count taken before the click, so get(hits) later picks the first request after it. For
        // example, with 3 logged requests, get(3) is the fourth, which must be the download.
        int hits = server.hits("www.bank.example").size();
        confirm.findViewById(R.id.positive_response).performClick();

        // a second later the download runs, then the PDF goes to a viewer
        Framework.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        // The wait only peeks, so the chooser stays queued for getNextStartedActivity; idleUntil
        // moves the looper clock, so the delayed download comes due without a real second passing.
        assertEquals("/documents/statement.pdf", server.hits("www.bank.example").get(hits).request.path);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer's data is a file URI whose path is the file the activity wrote; it is
        // compared byte for byte with the server's copy.
        File saved = new File(Uri.parse(view.getDataString()).getPath());
        assertTrue(saved.getName().endsWith(".pdf"));
        assertArrayEquals(Files.readAllBytes(StandInServer.data("www.bank.example/documents/statement.pdf").toPath()),
                Files.readAllBytes(saved.toPath()));
        // the progress alert is gone; the screen behind it closed when the download was confirmed
        Framework.idleUntil(() -> !activity.isPopupContentVisible());
        // Holds once the popup is gone, because the screen was finished when the download was
        // confirmed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPermissionRefusedForGoodLeadsToTheAppSettings() throws Exception {
        // Both denied, and nothing was granted in the shadow application.
        activity.onRequestPermissionsResult(0, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // refused for good (the system would not ask again): the way left is the app's settings
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        // The positive button is the way to settings; the started intent is awaited rather than
        // read at once.
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Framework.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // A package: URI naming this app, so settings opens this app's own details page.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
        assertTrue(activity.isFinishing());
    }
}
