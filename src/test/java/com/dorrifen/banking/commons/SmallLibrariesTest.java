/*
 * Exercises several small utility libraries through their public APIs: deep-link parsing and the
 * cookies a link yields, SAX parsing of a property-list document into nested maps and lists, URI
 * building, version comparison, pass-phrase encryption whose parameters are kept in Preferences,
 * and a bus that routes events by type. Each test builds its own inputs and checks results right
 * away. The event-bus test unregisters its subscribers in a finally block because the bus is
 * static and shared.
 */
package com.dorrifen.banking.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorrifen.banking.commons.cookies.Cookie;
import com.dorrifen.banking.commons.deeplink.DeepLink;
import com.dorrifen.banking.commons.deeplink.DeepLinkType;
import com.dorrifen.banking.commons.deeplink.DeepLinkUtils;
import com.dorrifen.banking.commons.net.URIBuilder;
import com.dorrifen.banking.commons.observer.CustomEventBus;
import com.dorrifen.banking.commons.observer.Subscriber;
import com.dorrifen.banking.commons.plist.event.PListEvent;
import com.dorrifen.banking.commons.plist.event.PListSimpleListener;
import com.dorrifen.banking.commons.plist.model.PList;
import com.dorrifen.banking.commons.plist.xml.PListDefaultHandler;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.commons.security.Crypto;
import com.dorrifen.banking.commons.store.Key;
import com.dorrifen.banking.commons.util.Version;
import com.dorrifen.banking.commons.util.VersionSyntaxException;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

/**
 * Deep links, property lists, URIBuilder, Version, Crypto and CustomEventBus as the app uses them.
 */
public class SmallLibrariesTest {

    // ---- deep links

    @Test
    public void deepLinkIsParsedIntoItsTypeAndParameters() {
        // A link in the app scheme whose host is not banking is typed NATIVE. Its path is host
        // plus path without the scheme.
        DeepLink screen = DeepLinkUtils.parse("wbcphone://accounts/summary");
        assertEquals(DeepLinkType.NATIVE, screen.getType());
        assertEquals("accounts/summary", screen.getPath());

        // The banking deep_link host gives a WEB_VIEW link. The named parameters label, screenId,
        // profileId and profileType get their own getters, with the label URL-decoded from
        // Pay%20Anyone. Any other parameter, here payee, is left in getParams.
        DeepLink banking = DeepLinkUtils.parse(
                "wbcphone://banking/deep_link?label=Pay%20Anyone&screenId=5&profileId=77&profileType=business&payee=Ann");
        assertEquals(DeepLinkType.WEB_VIEW, banking.getType());
        assertEquals("Pay Anyone", banking.getLabel());
        assertEquals("5", banking.getScreenId());
        assertEquals("77", banking.getProfileId());
        assertEquals("business", banking.getProfileType());
        assertEquals(Collections.singletonMap("payee", "Ann"), banking.getParams());
        // A LinkedHashMap keeps insertion order, so the expected toString fixes both the cookie
        // names and the order generateCookies produces them in.
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        for (Cookie cookie : DeepLinkUtils.generateCookies(banking)) {
            cookies.put(cookie.getName(), cookie.getValue());
        }
        // The leftover parameters travel as one cookie named params; with only payee=Ann its value
        // is the bare Ann.
        assertEquals("{label=Pay Anyone, screenId=5, profileId=77, profileType=business, params=Ann}", cookies.toString());

        // An https link gives NO_SIGN_IN_WEB_VIEW and keeps the whole URL, query included, as its
        // path.
        DeepLink web = DeepLinkUtils.parse("https://www.bank.example/help?topic=pay");
        assertEquals(DeepLinkType.NO_SIGN_IN_WEB_VIEW, web.getType());
        assertEquals("https://www.bank.example/help?topic=pay", web.getPath());
    }

    @Test
    public void foreignOrEmptyLinksGiveNothingAndABareBankingLinkNoParameters() {
        // Another scheme, the empty string and null all give null rather than an exception, so
        // callers must check for null.
        assertNull(DeepLinkUtils.parse("otherapp://accounts"));
        assertNull(DeepLinkUtils.parse(""));
        assertNull(DeepLinkUtils.parse(null));

        // With no query the banking link stays WEB_VIEW, but getParams is null rather than an
        // empty map. generateCookies copes with that and returns an empty collection.
        DeepLink bare = DeepLinkUtils.parse("wbcphone://banking/deep_link");
        assertEquals(DeepLinkType.WEB_VIEW, bare.getType());
        assertNull(bare.getParams());
        assertTrue(DeepLinkUtils.generateCookies(bare).isEmpty());
    }

    // ---- property lists

    @Test
    public void plistDocumentIsParsedIntoAPList() throws Exception {
        // The document covers every scalar element plus a nested array and dict. tooBig exceeds
        // Integer.MAX_VALUE (2147483647), and the after entry that follows it shows parsing
        // continues past it.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
                + "  <key>name</key> <string>Business</string>\n"
                + "  <key>count</key> <integer>3</integer>\n"
                + "  <key>rate</key> <real>4.25</real>\n"
                + "  <key>enabled</key> <true/>\n"
                + "  <key>hidden</key> <false/>\n"
                + "  <key>since</key> <date>2017-05-01T10:00:00Z</date>\n"
                + "  <key>items</key> <array> <string>a</string> <dict> <key>k</key> <string>v</string> </dict> </array>\n"
                + "  <key>tooBig</key> <integer>3000000000</integer>\n"
                + "  <key>after</key> <string>kept</string>\n"
                + "</dict>\n</plist>\n";
        // A one-element array lets the anonymous listener hand its result out, because locals
        // captured by an inner class must be effectively final.
        final PList[] parsed = new PList[1];
        final List<Exception> warnings = new ArrayList<Exception>();
        // The test relies on done having been called before parse returns; otherwise parsed[0]
        // would still be null below.
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                new PListDefaultHandler(new PListSimpleListener() {
                    @Override
                    public void done(PListEvent event) {
                        parsed[0] = event.getPList();
                    }

                    @Override
                    public void warning(PListEvent event) {
                        // Warnings are collected so the test can assert that none arose, including
                        // for the oversized integer.
                        warnings.add(event.getException());
                    }
                }));

        // The root dict comes back as a Map that keeps document order, which the key-list
        // comparison below requires.
        @SuppressWarnings("unchecked")
        Map<String, Object> root = (Map<String, Object>) parsed[0].getRoot();
        assertEquals(Arrays.asList("name", "count", "rate", "enabled", "hidden", "since", "items", "tooBig", "after"),
                new ArrayList<String>(root.keySet()));
        assertEquals("Business", root.get("name"));
        // An integer within int range comes back as Integer 3, a real as Double, and true and
        // false as Boolean.
        assertEquals(3, root.get("count"));
        assertEquals(4.25, root.get("rate"));
        assertEquals(Boolean.TRUE, root.get("enabled"));
        assertEquals(Boolean.FALSE, root.get("hidden"));
        // The date element is read as a UTC instant; the number is its epoch milliseconds.
        assertEquals(new Date(1493632800000L), root.get("since"));
        // An array becomes a List and a nested dict a Map, compared here by value.
        assertEquals(Arrays.asList("a", Collections.singletonMap("k", "v")), root.get("items"));
        // An integer beyond int range is widened to Long, so it neither overflows nor gets
        // dropped.
        assertEquals(3000000000L, root.get("tooBig"));
        assertEquals("kept", root.get("after"));
        assertTrue(warnings.isEmpty());
    }

    // ---- URIBuilder

    @Test
    public void uriBuilderBuildsAUriWithItsQuery() {
        // Path segments are joined with '/' and query parameters kept in insertion order. The
        // space in Sydney CBD is encoded as %20, not '+'.
        URI built = new URIBuilder().scheme("https").host("www.bank.example").port(8443)
                .pathSegments(new String[] {"locator", "search"})
                .queryParameter("q", "Sydney CBD").queryParameter("limit", "10").build();
        assertEquals("https://www.bank.example:8443/locator/search?q=Sydney%20CBD&limit=10", built.toString());

        // Starting from an existing URI, setting x replaces its value in place, so x=9 stays
        // first. The new z is appended, and the value-less flag parameter is absent from the
        // rebuilt query.
        URI copied = new URIBuilder(URI.create("https://www.bank.example/a?x=1&flag&y=2"))
                .queryParameter("x", "9").queryParameter("z", "3").build();
        assertEquals("https://www.bank.example/a?x=9&y=2&z=3", copied.toString());
    }

    // ---- Version

    @Test
    public void versionsCompareByNumberAndABadOneIsRejected() throws Exception {
        // Components compare as numbers, so 1.9 is before 1.10 because 9 < 10, unlike a string
        // comparison.
        assertTrue(new Version("1.9").isBefore(Version.parseVersion("1.10")));
        // A missing component counts as zero: 2 reads as 2.0.0, which is before 2.0.1.
        assertTrue(Version.parseVersion("2.0.1").isAfter(Version.parseVersion("2")));
        // Leading zeros and trailing zero components don't affect equality, and hashCode agrees,
        // so these Versions can serve as map keys.
        assertEquals(Version.parseVersion("1.2"), Version.parseVersion("01.2.0"));
        assertEquals(Version.parseVersion("1.2").hashCode(), Version.parseVersion("01.2.0").hashCode());
        // isAppVersionString accepts the two-part 10.25 but rejects the three-part 1.2.3.
        assertTrue(Version.isAppVersionString("10.25"));
        assertFalse(Version.isAppVersionString("1.2.3"));

        try {
            // The constructor throws the checked VersionSyntaxException, whose message carries the
            // rejected text.
            new Version("1.2-beta");
            fail("a version with letters is refused");
        } catch (VersionSyntaxException expected) {
            assertTrue(expected.getMessage().contains("1.2-beta"));
        }
        try {
            // parseVersion rethrows the syntax error as the cause of an unchecked
            // IllegalArgumentException.
            Version.parseVersion("1.");
            fail("a version ending in a dot is refused");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getCause() instanceof VersionSyntaxException);
        }
    }

    // ---- Crypto

    private enum CryptoKeys implements Key {
        /**
         * Preference keys under which Crypto keeps the salt, iteration count, IV and key size it
         * used. All of them live in the store named test.
         */
        SALT, ITERATIONS, IV, KEY_SIZE;

        @Override
        public String getName() {
            // For example, SALT is stored as test.crypto.SALT.
            return "test.crypto." + name();
        }

        @Override
        public String getStore() {
            return "test";
        }
    }

    @Test
    public void cryptoHashesEncryptsAndDecryptsBack() throws Exception {
        // hexHash returns its digest as 64 uppercase hex digits (32 bytes) with no separators.
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", Crypto.hexHash("abc"));

        byte[] secret = "Account 032-000 123456".getBytes(StandardCharsets.UTF_8);
        // encrypt writes the parameters it used under the four keys, and decrypt reads them back
        // from there. Both calls must therefore name the same keys in the same order.
        byte[] sealed = Crypto.encrypt("pass phrase", secret,
                CryptoKeys.SALT, CryptoKeys.ITERATIONS, CryptoKeys.IV, CryptoKeys.KEY_SIZE);
        assertFalse(Arrays.equals(secret, sealed));
        // salt, iterations, iv and key size went to the registered preferences
        assertEquals(256, Preferences.getValue(CryptoKeys.KEY_SIZE, 0));
        // The same phrase with the stored parameters restores the exact original bytes.
        assertArrayEquals(secret, Crypto.decrypt("pass phrase", sealed,
                CryptoKeys.SALT, CryptoKeys.ITERATIONS, CryptoKeys.IV, CryptoKeys.KEY_SIZE));
        // A wrong phrase may by chance yield valid padding, so either a CryptoException or bytes
        // that differ from the secret count as a pass.
        try {
            byte[] opened = Crypto.decrypt("other phrase", sealed,
                    CryptoKeys.SALT, CryptoKeys.ITERATIONS, CryptoKeys.IV, CryptoKeys.KEY_SIZE);
            assertFalse(Arrays.equals(secret, opened));
        } catch (Crypto.CryptoException expected) {
            // the usual outcome: the padding doesn't check out
        }

        // The hex variants take a raw key and an explicit salt instead of a phrase and
        // preferences. Decryption needs the same key and the same salt.
        byte[] key = "device key".getBytes(StandardCharsets.UTF_8);
        String salt = Crypto.newHexSalt();
        String hex = Crypto.hexEncrypt(key, salt, "4564 1234");
        // The ciphertext comes back as uppercase hex only.
        assertTrue(hex.matches("[0-9A-F]+"));
        assertEquals("4564 1234", Crypto.hexDecrypt(key, salt, hex));
    }

    // ---- CustomEventBus

    static final class Greeting {
        final String text;

        Greeting(String text) {
            this.text = text;
        }
    }

    /**
     * Records the text of each Greeting it receives, in arrival order.
     */
    static final class GreetingSubscriber implements Subscriber<Greeting> {
        final List<String> got = new ArrayList<String>();

        @Override
        public void onEvent(Greeting event) {
            got.add(event.text);
        }
    }

    /**
     * Records each String event it receives, in arrival order.
     */
    static final class TextSubscriber implements Subscriber<String> {
        final List<String> got = new ArrayList<String>();

        @Override
        public void onEvent(String event) {
            got.add(event);
        }
    }

    @Test
    public void eventBusDeliversAPublishedEventToItsSubscribers() {
        GreetingSubscriber greetings = new GreetingSubscriber();
        TextSubscriber texts = new TextSubscriber();
        // Events are routed by their type: a Greeting reaches only GreetingSubscriber and a String
        // only TextSubscriber.
        CustomEventBus.register(greetings);
        CustomEventBus.register(texts);
        try {
            CustomEventBus.post(new Greeting("hello"));
            CustomEventBus.post("plain");
            assertEquals(Arrays.asList("hello"), greetings.got);
            assertEquals(Arrays.asList("plain"), texts.got);

            // Once greetings is unregistered, the sticky post no longer reaches it, but the bus
            // keeps the event.
            CustomEventBus.unregister(greetings);
            CustomEventBus.postSticky(new Greeting("sticky"));
            assertEquals(Arrays.asList("hello"), greetings.got);
            GreetingSubscriber late = new GreetingSubscriber();
            // registerSticky at once delivers the last sticky Greeting, so late receives it
            // without a new post.
            CustomEventBus.registerSticky(late);
            assertEquals(Arrays.asList("sticky"), late.got);
            CustomEventBus.unregister(late);
        } finally {
            // Unregistering greetings a second time is tolerated, so the cleanup can run whether
            // or not the try block reached its own unregister.
            CustomEventBus.unregister(greetings);
            CustomEventBus.unregister(texts);
        }
    }
}
