/*
 * Robolectric test that follows a link from the intent AppInternalLinkage.launchWebInApp builds
 * into WebPreviewActivity. It checks the title, the back button and the loaded URL, then calls the
 * activity's WebViewClient directly with a statement link, a mailto link and an ordinary page.
 * Last, it checks that back steps through the page history before it closes the screen.
 */
package org.telratro.ng.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.telratro.ng.recipe.activity.DownloadFileActivity;
import org.telratro.ng.recipe.activity.WebPreviewActivity;
import org.telratro.ng.recipe.event.AppActionSpecialUrlHandler;
import org.telratro.ng.recipe.util.AppInternalLinkage;

/** The in-app web view (app://webinapp) with the app-action special URLs. */
@RunWith(RobolectricTestRunner.class)
public class WebPreviewActivityTest {

    /**
     * The page that gets loaded; the statement and next-page URLs are built from it.
     */
    private static final String URL = "https://online.bank.example/mobile/statements";

    @Before
    public void setUp() throws Exception {
        Framework.environment(Framework.TEST_MODE, "SIT");
    }

    @After
    public void tearDown() throws Exception {
        Framework.clearEnvironment();
    }

    @Test
    public void theUrlIsLoadedAndSpecialUrlsGoToTheirHandler() throws Exception {
        // the intent the webinapp link builds
        ShadowActivity caller = shadowOf(Robolectric.buildActivity(Framework.Screen.class).setup().get());
        // launchWebInApp is given no screen, yet its intent turns up on the screen just built, so
        // it starts the activity from that screen. It takes the URL, the title, the special URLs
        // and the name of their handler class.
        AppInternalLinkage.launchWebInApp(URL, "Statements", AppActionSpecialUrlHandler.getSpecialUrls(),
                AppActionSpecialUrlHandler.class.getName());
        Intent intent = caller.getNextStartedActivity();

        // Robolectric records started intents but does not launch them, so the test builds
        // WebPreviewActivity from the intent itself.
        WebPreviewActivity preview = Robolectric.buildActivity(WebPreviewActivity.class, intent).setup().get();
        assertEquals("Statements", ((TextView) preview.findViewById(R.id.page_title)).getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.back_btn).getVisibility());
        WebView webView = preview.findViewById(R.id.web_preview);
        ShadowWebView web = shadowOf(webView);
        assertEquals(URL, web.getLastLoadedUrl());

        // a statement link: downloaded through DownloadFileActivity instead of loaded
        WebViewClient client = web.getWebViewClient();
        ShadowActivity started = shadowOf(preview);
        String statement = URL + "/view?appAction=estmt&id=42";
        // true means the client took the URL, so the web view does not load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, statement));
        Intent download = started.getNextStartedActivity();
        assertEquals(DownloadFileActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(statement, download.getStringExtra("DOCUMENT_URL"));
        // The document name prefix is read from the R.string.pdf resource.
        assertEquals(preview.getString(R.string.pdf), download.getStringExtra("DOCUMENT_NAME_PREFIX"));

        // a mail address goes to the mail apps; an ordinary page is left to the web view
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:business@bank.example"));
        // The started intent carries the mail intent inside EXTRA_INTENT, as a chooser intent
        // does, so the address is read from that inner intent.
        Intent mail = started.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("business@bank.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // false leaves the ordinary page to the web view, and the null on the next line shows no
        // activity was started for it.
        assertFalse(client.shouldOverrideUrlLoading(webView, URL + "/next"));
        assertNull(started.getNextStartedActivity());

        // back goes back in the page history first, then closes the screen
        web.setCanGoBack(true);
        preview.onBackPressed();
        // Back with history calls goBack once and does not finish the screen.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(preview.isFinishing());
        web.setCanGoBack(false);
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }
}
