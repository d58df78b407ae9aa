/*
 * Sends HttpTransport requests through HttpBase to an echo endpoint on a StandInServer and checks
 * what the echo returns: the method, the Content-Type and Cookie headers, then the parameters or
 * body. Listener.query starts a full or a headers-only query and idles the main looper until
 * responseReceived stores the transport, so assertions run after the reply. The same pattern
 * covers error statuses, an abort after the headers, and CookieManager carrying a web view's
 * cookies into a request. Each test gets a fresh Environment and a current screen for the
 * callbacks.
 */
package org.telratro.ng.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.base.HttpBase;
import org.telratro.ng.recipe.base.HttpBase.HttpTransport;
import org.telratro.ng.recipe.base.HttpBase.HttpTransport.METHOD;
import org.telratro.ng.recipe.base.HttpBase.HttpTransport.RESPONSE_FORMAT;
import org.telratro.ng.recipe.base.HttpBase.StringData;
import org.telratro.ng.recipe.manager.CookieManager;

import standin.StandInServer;

/**
 * The framework's HTTP helper, and the cookie jar that feeds it, against the stand-in server's echo
 * (stubs/server/java/standin/FrameworkEndpoints).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpBaseTest {

    /**
     * Every test targets this URL; a status query parameter makes the echo answer with that
     * status.
     */
    private static final String ECHO = Framework.url("echo.example", "/framework/echo");

    private static StandInServer server;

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
        Framework.environment(Framework.TEST_MODE, "SIT");
        // the listener is called back on the current screen's thread
        Robolectric.buildActivity(Framework.Screen.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        Framework.clearEnvironment();
    }

    @Test
    public void getAndPostReachTheListenerWithTheBody() throws Exception {
        HttpTransport get = new HttpTransport(ECHO, METHOD.GET, RESPONSE_FORMAT.PLAIN);
        // Form encoding turns the space into '+', so "12 345" comes back as account=12+345.
        get.setRequestParameter("account", new StringData("account", "12 345"));
        Listener heard = Listener.query(get, true);
        assertEquals(200, get.getResponseCode());
        assertEquals("[]", get.getErrors().toString());
        // Method line, both headers (null when not sent), then the parameters. A GET sends no
        // Content-Type.
        assertEquals("GET\nContent-Type: null\nCookie: null\naccount=12+345", get.getResponsePayload(false));
        // progress keeps the last read count reported, so a value above zero shows that progress
        // was reported at least once.
        assertTrue(heard.progress > 0);

        HttpTransport post = new HttpTransport(ECHO, METHOD.POST, RESPONSE_FORMAT.PLAIN);
        // "Jo & Co" becomes Jo+%26+Co: the '&' is escaped so it cannot split fields. Parameters
        // come back in the order they were set.
        post.setRequestParameter("name", new StringData("name", "Jo & Co"));
        post.setRequestParameter("amount", new StringData("amount", "10.50"));
        Listener.query(post, true);
        assertEquals("POST\nContent-Type: application/x-www-form-urlencoded; charset=UTF-8\nCookie: null\n"
                + "name=Jo+%26+Co&amount=10.50", post.getResponsePayload(false));

        // a body of its own, read back as JSON
        HttpTransport json = new HttpTransport(ECHO, METHOD.POST, RESPONSE_FORMAT.JSON);
        json.setRequestHeaderContentType("application/json");
        // A payload set directly is sent as is, with the Content-Type set just before, instead of
        // form-encoded parameters.
        json.setRequestPayload(new StringBuffer("{\"Key\":\"k\"}"));
        Listener.query(json, true);
        assertEquals("POST\nContent-Type: application/json\nCookie: null\n{\"Key\":\"k\"}",
                json.getResponsePayload(false).toString());
    }

    @Test
    public void anErrorStatusAndAUserAbortReachTheirPaths() throws Exception {
        HttpTransport failed = new HttpTransport(ECHO + "?status=503", METHOD.GET, RESPONSE_FORMAT.PLAIN);
        Listener.query(failed, true);
        assertEquals(503, failed.getResponseCode());
        // A 503 is recorded as one error, and no payload is kept.
        assertEquals(1, failed.getErrors().size());
        assertNull(failed.getResponsePayload(false));

        // the status some servers send when the session has ended
        HttpTransport expired = new HttpTransport(ECHO + "?status=440", METHOD.GET, RESPONSE_FORMAT.PLAIN);
        Listener.query(expired, true);
        // A 440 is recorded as SessionTimedOutException among the transport's errors.
        assertTrue(expired.containsErrorType(HttpBase.SessionTimedOutException.class));

        // the user stops a request whose headers have come (as FileUpdateManager reads them first)
        HttpTransport stopped = new HttpTransport(ECHO, METHOD.GET, RESPONSE_FORMAT.PLAIN);
        // Headers only, connection kept: the status is known, but the body is still unread.
        Listener.query(stopped, false);
        assertEquals(200, stopped.getResponseCode());
        stopped.abort();
        // The aborted transport queried again reports QueryUserAbortedException and no body.
        Listener.query(stopped, true);
        assertTrue(stopped.containsErrorType(HttpBase.QueryUserAbortedException.class));
        assertNull(stopped.getResponsePayload(false));
    }

    @Test
    public void theCookieManagerKeepsTheWebViewsCookiesAndSendsThem() throws Exception {
        CookieManager cookies = CookieManager.getInstance();
        // Built on the screen created in setUp, which ActivityBase keeps as current.
        WebView webView = new WebView(ActivityBase.getCurrentActivity());
        // Set in the platform cookie store, where getCookiesFrom reads it for the same URL.
        android.webkit.CookieManager.getInstance().setCookie("https://online.bank.example", "session=abc123");
        // the web view's cookie string names no domain: kept under the one asked for
        cookies.getCookiesFrom(webView, "https://online.bank.example");
        assertEquals("abc123", cookies.getCookieByDomainAndName("https://online.bank.example", "session").getValue());

        // the page's own cookies, through the script bridge the manager installs
        List<String> intercepted = new ArrayList<>();
        cookies.setCookieInterceptorListener(() -> intercepted.add("cookies"));
        // prepareWebView registers the script interface under CMJSAPI, which is the name the
        // shadow looks it up by.
        cookies.prepareWebView(webView, null);
        ((CookieManager.CookieInterceptorJSAPI) shadowOf(webView).getJavascriptInterface("CMJSAPI"))
                .interceptCookie("lang=en; Domain=online.bank.example; Path=/");
        // One intercepted cookie string gives one listener call.
        assertEquals("[cookies]", intercepted.toString());
        cookies.setCookiesInto(webView, "online.bank.example");
        // For a web view, setCookiesInto loads a javascript: URL that assigns document.cookie,
        // with a ';' added after the stored string.
        assertEquals("javascript:{document.cookie=\"lang=en; Domain=online.bank.example; Path=/;\";};",
                shadowOf(webView).getLastLoadedUrl());

        // handed to a request
        HttpTransport request = new HttpTransport(ECHO, METHOD.GET, RESPONSE_FORMAT.PLAIN);
        cookies.setCookiesInto(request, "https://online.bank.example");
        // Started directly, not through Listener.query, so the wait is on the payload rather than
        // on the listener.
        HttpBase.query(request, new Listener(), false);
        Framework.idleUntil(() -> request.getResponsePayload(false) != null);
        assertTrue(request.getResponsePayload(false).toString().contains("\nCookie: session=abc123\n"));

        // a value may hold '=', as base64 does
        ((CookieManager.CookieInterceptorJSAPI) shadowOf(webView).getJavascriptInterface("CMJSAPI")).interceptCookie("token=YWJj==; Domain=online.bank.example");
        // Only the first '=' separates name from value, so trailing '=' characters stay in the
        // value.
        assertEquals("YWJj==", cookies.getCookieByDomainAndName("online.bank.example", "token").getValue());
    }

    /** What a query handed back to its listener. */
    static final class Listener implements HttpBase.HttpResponseListener {
        /**
         * The callback may run on a thread other than the test's; volatile makes its writes
         * visible to the idleUntil checks.
         */
        volatile HttpTransport transport;
        volatile int progress;

        /** Runs query (body) or queryHeader (headers only, connection kept) and waits for the listener. */
        static Listener query(HttpTransport transport, boolean body) throws Exception {
            Listener listener = new Listener();
            if (body) {
                HttpBase.query(transport, listener, false);
            } else {
                // true keeps the connection open after the headers, as the abort step needs.
                HttpBase.queryHeader(transport, listener, true);
            }
            Framework.idleUntil(() -> listener.transport != null);
            return listener;
        }

        @Override
        public void responseReceived(HttpTransport transport) {
            this.transport = transport;
        }

        @Override
        public void responseProgress(String message, int read, int total) {
            // Overwritten on each call: the latest read count, not a total.
            progress = read;
        }
    }
}
