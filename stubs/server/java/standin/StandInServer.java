/*
 * Stand-in server: the app's servers (the *.example hosts in the code and the config) can't be had here, so this one
 * small server answers for all of them on 127.0.0.1, HTTPS on 443 and HTTP on 80. The hosts file
 * (stubs/server/hosts, -Djdk.net.hosts.file) points those hosts here and the trust store made at build time trusts
 * its certificate. Each endpoint is a Handler registered below by host and path; it answers from the data files
 * under stubs/server/data (-Dstandin.data) or from what a test wrote there.
 * Started in-process by the tests and by the start command: start() in @BeforeClass, stop() in @AfterClass.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One endpoint: answers a request. */
    public interface Handler {
        void handle(Request request) throws IOException;
    }

    /** A request as the server saw it, and the means to answer it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getRawPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            body = readAll(exchange.getRequestBody());
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A parameter of the query string or of a form-encoded body. */
        public String param(String name) {
            String v = parse(query).get(name);
            return v != null ? v : parse(bodyText()).get(name);
        }

        public void respond(int status, String contentType, byte[] data) throws IOException {
            respond(status, contentType, data, Collections.<String, String>emptyMap());
        }

        public void respond(int status, String contentType, byte[] data, Map<String, String> extraHeaders)
                throws IOException {
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            for (Map.Entry<String, String> e : extraHeaders.entrySet()) {
                exchange.getResponseHeaders().add(e.getKey(), e.getValue());
            }
            boolean empty = data == null || data.length == 0 || status == 304 || method.equals("HEAD");
            exchange.sendResponseHeaders(status, empty ? -1 : data.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
            exchange.close();
        }

        public void respond(int status, String contentType, String text) throws IOException {
            respond(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** What a test can check of the traffic. */
    public static final class Hit {
        public final String scheme;
        public final Request request;

        Hit(String scheme, Request request) {
            this.scheme = scheme;
            this.request = request;
        }
    }

    private static final Map<String, Handler> ROUTES = new LinkedHashMap<>();

    static {
        // Each part of the app registers its endpoints here: register(host, path prefix, handler).
        // "*" as host answers for every host.
        LocatorDatabaseEndpoints.register();
        BankWebsiteEndpoints.register();
        LocateUsEndpoints.register();
        AppConfigEndpoints.register();
        FrameworkEndpoints.register();
        SignInEndpoints.register();
        CampaignEndpoints.register();
        ContentEndpoints.register();
        SimplifiedLogonEndpoints.register();
        FeedbackEndpoints.register();
    }

    /** Adds an endpoint: the longest matching path prefix on the host wins. */
    public static synchronized void register(String host, String pathPrefix, Handler handler) {
        ROUTES.put(host.toLowerCase() + " " + pathPrefix, handler);
    }

    /** The folder of the data files the endpoints answer from. */
    public static File data(String name) {
        return new File(System.getProperty("standin.data", "stubs/server/data"), name);
    }

    public static String dataText(String name) throws IOException {
        return new String(Files.readAllBytes(data(name).toPath()), StandardCharsets.UTF_8);
    }

    private final HttpsServer https;
    private final HttpServer http;
    private final List<Hit> hits = Collections.synchronizedList(new ArrayList<Hit>());

    private StandInServer(HttpsServer https, HttpServer http) {
        this.https = https;
        this.http = http;
    }

    public static StandInServer start() throws Exception {
        char[] pass = System.getProperty("standin.storepass", "standin-pass").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // A private Conscrypt provider: the JDK's own TLS engine breaks once Robolectric has put Conscrypt first.
        SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        ssl.init(kmf.getKeyManagers(), null, null);

        // another loopback address (-Dstandin.address, with a hosts file to match) lets two builds run side by side
        InetAddress loopback = InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1"));
        HttpsServer https;
        HttpServer http;
        try {
            https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("standin.httpsPort", 443)), 0);
            http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("standin.httpPort", 80)), 0);
        } catch (java.net.BindException e) {
            throw new java.net.BindException(e.getMessage() + " on " + loopback + ": another build holds it; run this one"
                    + " with -Dstandin.address=127.0.0.N and -Dstandin.hosts=<the hosts file with 127.0.0.N>");
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        StandInServer server = new StandInServer(https, http);
        https.createContext("/", exchange -> server.dispatch("https", exchange));
        http.createContext("/", exchange -> server.dispatch("http", exchange));
        https.start();
        http.start();
        return server;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    public List<Hit> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /** The hits on one host: the app's own start (remote config, analytics) may call others meanwhile. */
    public List<Hit> hits(String host) {
        List<Hit> on = new ArrayList<>();
        for (Hit hit : hits()) {
            if (hit.request.host.equals(host)) {
                on.add(hit);
            }
        }
        return on;
    }

    public Hit lastHit(String host) {
        List<Hit> on = hits(host);
        return on.isEmpty() ? null : on.get(on.size() - 1);
    }

    private void dispatch(String scheme, HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        hits.add(new Hit(scheme, request));
        Handler handler = find(request.host, request.path);
        try {
            if (handler == null) {
                request.respond(404, "text/plain", "no stand-in endpoint for " + request.host + request.path);
            } else {
                handler.handle(request);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            request.respond(500, "text/plain", String.valueOf(e));
        }
    }

    private static synchronized Handler find(String host, String path) {
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
            int space = e.getKey().indexOf(' ');
            String h = e.getKey().substring(0, space);
            String prefix = e.getKey().substring(space + 1);
            if ((h.equals(host) || h.equals("*")) && path.startsWith(prefix) && prefix.length() > bestLength) {
                best = e.getValue();
                bestLength = prefix.length();
            }
        }
        return best;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** name=value pairs of a query string or form body, decoded. */
    public static Map<String, String> parse(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                // not a form: no parameters
            }
        }
        return map;
    }
}
