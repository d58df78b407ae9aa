/*
 * Runs the app's HTTP clients against an in-process HTTPS server started through StandInServer,
 * whose single echo handler writes back the method, two headers and the body. The registry's
 * default client and the OkHttp client go through the same HttpClient calls. The tests check that
 * Set-Cookie replies land in the shared Cookies jar or in a request's own store and are sent back
 * on the next request. Error statuses and unreachable hosts reach the caller as a status or an
 * HttpClientException, and FilesProvider downloads keep or discard files. Cookies are cleared
 * before each test, and any registered client factory is removed after it.
 */
package com.dorrifen.banking.commons.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.cookies.Cookies;
import com.dorrifen.banking.commons.cookies.InMemoryCookieStore;
import com.dorrifen.banking.commons.files.FileEvent;
import com.dorrifen.banking.commons.files.FileListener;
import com.dorrifen.banking.commons.files.Files;
import com.dorrifen.banking.commons.files.FilesProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * HTTP transport, cookies on the wire and file downloads against the stand-in server. A test-only endpoint,
 * https://echo.example/echo, answers with the method, the X-Test and Cookie headers and the body it got; ?status=N
 * answers N, ?setCookie=... sends that Set-Cookie header. Under Robolectric: OkHttp looks for Android's platform.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTransportTest {

    /** -Dstandin.httpsPort moves the server off 443 (beside another build on this machine). */
    private static final int PORT = Integer.getInteger("standin.httpsPort", 443);
    /**
     * The port appears in the URL only when it differs from 443, the https default.
     */
    private static final String ECHO = "https://echo.example" + (PORT == 443 ? "" : ":" + PORT) + "/echo";

    /**
     * One server serves all tests; it is started once before them and stopped after them.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // echo.example resolves to this server only because it is registered here;
        // unlisted.example, never registered, fails host lookup below.
        StandInServer.register("echo.example", "/echo", HttpTransportTest::echo);
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void clearCookies() {
        Cookies.clear(false);
    }

    @After
    public void javaClientAgain() {
        // Removing the registration makes the next test's newInstance give the default client
        // again.
        CommonsRegistry.INSTANCE.deregister(HttpClientFactory.class);
    }

    /**
     * The status parameter picks the response code, defaulting to 200, and setCookie is sent back
     * as a Set-Cookie header. Because of string concatenation, a header that comes back null
     * prints as the text null.
     */
    private static void echo(StandInServer.Request request) throws IOException {
        String status = request.param("status");
        String setCookie = request.param("setCookie");
        String text = request.method + "\nX-Test: " + request.header("X-Test") + "\nCookie: " + request.header("Cookie")
                + "\n" + request.bodyText();
        request.respond(status == null ? 200 : Integer.parseInt(status), "text/plain; charset=utf-8",
                text.getBytes(StandardCharsets.UTF_8), setCookie == null
                        ? Collections.<String, String>emptyMap() : Collections.singletonMap("Set-Cookie", setCookie));
    }

    @Test
    public void bothClientsGetAndPostWithHeadersAndCookies() throws Exception {
        // On the null pass no factory is registered, so newInstance gives the default client. The
        // second pass registers OkHttpClientFactory so the same checks run on OkHttp.
        for (HttpClientFactory factory : new HttpClientFactory[] {null, new OkHttpClientFactory()}) {
            if (factory != null) {
                CommonsRegistry.INSTANCE.register(HttpClientFactory.class, factory);
            }
            HttpClient client = HttpClientFactory.newInstance().newHttpClient();
            // The class name serves both as the assertion message and as the session value, so
            // each client's cookie is distinct.
            String name = client.getClass().getSimpleName();
            // Cleared so the first client's session cookie can't satisfy the second client's
            // checks.
            Cookies.clear(false);

            // The setCookie value decodes to session=<name>; Path=/. With no store of its own on
            // the request, the cookie must land in the shared Cookies jar.
            HttpResponse got = client.connect(new HttpRequest.Builder(URI.create(ECHO + "?setCookie=session%3D" + name + "%3B%20Path%3D%2F"))
                    .header("X-Test", "one").build());
            assertEquals(name, HttpStatus.OK, got.getStatus());
            assertTrue(name, got.getContentType().startsWith("text/plain"));
            assertTrue(name, body(got).startsWith("GET\nX-Test: one\n"));
            assertEquals(name, name, Cookies.getCookie(ECHO, "session").getValue());

            // The POST sets no Cookie header itself, yet echo reports session=name, so the client
            // adds stored cookies on its own.
            HttpResponse posted = client.connect(new HttpRequest.Builder(URI.create(ECHO)).header("X-Test", "two")
                    .post("amount=12.50&to=Ann", "application/x-www-form-urlencoded").build());
            assertEquals(name, HttpStatus.OK, posted.getStatus());
            assertEquals(name, "POST\nX-Test: two\nCookie: session=" + name + "\namount=12.50&to=Ann", body(posted));
        }
        // The OkHttp factory is still registered after the loop, so newInstance now gives an
        // OkHttpClient.
        assertTrue(HttpClientFactory.newInstance().newHttpClient() instanceof OkHttpClient);
    }

    @Test
    public void errorStatusAndUnreachableHostReachTheCaller() throws Exception {
        HttpRequest failing = new HttpRequest.Builder(URI.create(ECHO + "?status=500")).build();

        // Both clients report 500 as the status. The Java client then fails to open the error
        // body, with the IOException wrapped as the cause, while OkHttp returns the echoed body.
        HttpResponse java = new JavaHttpClientFactory().newHttpClient().connect(failing);
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, java.getStatus());
        try {
            java.getContentStream();
            fail("the Java client reads no error body");
        } catch (HttpClientException expected) {
            assertTrue(expected.getCause() instanceof IOException);
        }
        HttpResponse ok = new OkHttpClientFactory().newHttpClient().connect(failing);
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, ok.getStatus());
        assertTrue(body(ok).startsWith("GET"));

        try {
            // 299 has no HttpStatus constant, so the Java client throws instead of returning a
            // response.
            new JavaHttpClientFactory().newHttpClient().connect(new HttpRequest.Builder(URI.create(ECHO + "?status=299")).build());
            fail("a status the client doesn't know is refused");
        } catch (HttpClientException expected) {
            assertEquals("Received unknown HTTP status code", expected.getMessage());
        }

        HttpRequest nowhere = new HttpRequest.Builder(URI.create("https://unlisted.example/echo")).build();
        for (HttpClientFactory factory : new HttpClientFactory[] {new JavaHttpClientFactory(), new OkHttpClientFactory()}) {
            try {
                // Each client wraps the failed lookup as an HttpClientException whose cause is
                // UnknownHostException.
                factory.newHttpClient().connect(nowhere);
                fail("a host outside the hosts file can't be reached");
            } catch (HttpClientException expected) {
                assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof UnknownHostException);
            }
            // through a proxy the host is the proxy's to find: here the proxy's port is closed
            try {
                // With a proxy, the client connects to the proxy rather than looking up the target
                // host. The proxy's port is closed, so the cause becomes ConnectException.
                factory.newHttpClient().connect(nowhere, new HttpProxy("127.0.0.1", closedPort()));
                fail("the proxy can't be reached");
            } catch (HttpClientException expected) {
                assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof ConnectException);
            }
        }
    }

    @Test
    public void cookieStoreKeepsTheVerificationTokenAndSendsItRecoded() throws Exception {
        // A store passed with the request receives Set-Cookie replies in place of the shared jar.
        InMemoryCookieStore store = new InMemoryCookieStore();
        URI uri = URI.create(ECHO + "?setCookie=__RequestVerificationToken%3D-_8");
        HttpClient client = HttpClientFactory.newInstance().newHttpClient();

        body(client.connect(new HttpRequest.Builder(uri).cookieStore(store).build()));
        // Exactly one cookie is stored for the URI, and it keeps the raw value -_8 as the server
        // sent it.
        assertEquals(1, store.get(uri).size());
        assertEquals("-_8", store.get(uri).get(0).getValue());
        // the shared store is left alone when the request brings its own
        assertNull(Cookies.getCookie(ECHO, Cookies.PARAM_REQUESTVALIDATOR));

        String second = body(client.connect(new HttpRequest.Builder(uri).cookieStore(store).build()));
        // On the next request the stored token goes out Base64-recoded as +/8=, as
        // Cookies.formatRequestHeader recodes it.
        assertTrue(second, second.contains("\nCookie: __RequestVerificationToken=+/8=\n"));
    }

    @Test
    public void downloadedFileIsStoredAndAFailedDownloadLeavesNone() throws Exception {
        // storeFile downloads into the provider's download directory and returns a future of the
        // file; it also reports to the listener.
        FilesProvider provider = CommonsRegistry.INSTANCE.lookup(FilesProvider.class);
        assertTrue(Files.canWrite());
        // One listener serves both downloads: the first sets success and the second sets failure.
        Outcome outcome = new Outcome();

        // echo ignores the file parameter, so the stored file holds the echoed GET text.
        File stored = provider.storeFile(URI.create(ECHO + "?file=statement"), "statement.txt", outcome)
                .get(30, TimeUnit.SECONDS);
        assertEquals(stored, outcome.success.getFile());
        assertTrue(text(stored).startsWith("GET\n"));
        File copy = new File(provider.getDownloadDirectory(), "statement-copy.txt");
        assertTrue(Files.copyFile(stored, copy));
        assertEquals(text(stored), text(copy));
        // removeFile takes a name relative to the download directory. Both files are removed so a
        // rerun starts without them.
        assertTrue(provider.removeFile("statement.txt"));
        assertTrue(provider.removeFile("statement-copy.txt"));

        // On a 404 the future yields null instead of throwing, the failure event's message names
        // NOT_FOUND, and no file is left under that name.
        assertNull(provider.storeFile(URI.create(ECHO + "?status=404"), "missing.txt", outcome).get(30, TimeUnit.SECONDS));
        assertTrue(outcome.failure.getException().getMessage().contains("NOT_FOUND"));
        assertFalse(new File(provider.getDownloadDirectory(), "missing.txt").exists());
    }

    /**
     * The fields are volatile because the provider may call the listener from another thread than
     * the test's.
     */
    private static final class Outcome implements FileListener {
        volatile FileEvent success;
        volatile FileEvent failure;

        @Override
        public void operationSuccessful(FileEvent event) {
            success = event;
        }

        @Override
        public void operationFailed(FileEvent event) {
            failure = event;
        }
    }

    private static int closedPort() throws IOException {
        // Binds an ephemeral port, keeps its number and closes the socket on return, so nothing
        // listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Copies the whole stream into a UTF-8 string, and closes the response even when reading
     * fails.
     */
    private static String body(HttpResponse response) throws Exception {
        try (InputStream in = response.getContentStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns 0 only for an empty buffer, so the loop in effect runs until read
            // reports end of stream with -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            response.close();
        }
    }

    private static String text(File file) throws IOException {
        // The name is fully qualified because Files here refers to the imported commons class.
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
