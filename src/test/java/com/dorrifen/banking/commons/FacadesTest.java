/*
 * Exercises the static facades Preferences, Log, Instrumentation, Messaging and Messages, and the
 * providers they look up in CommonsRegistry. Before each test a Handler is added to the logger
 * under the package of DefaultLogProvider, and it collects what the default log provider writes.
 * After each test the handler is removed, along with any instrumentation or messages provider the
 * test registered, so these do not carry into later tests. Preferences go to the "test" store
 * through the Prefs keys. Tracker shows which instrumentation calls get past the facade's checks
 * for initialisation and transaction support.
 */
package com.dorrifen.banking.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorrifen.banking.commons.instrumentation.Instrumentation;
import com.dorrifen.banking.commons.instrumentation.InstrumentationProvider;
import com.dorrifen.banking.commons.logging.DefaultLogProvider;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.logging.LogProvider;
import com.dorrifen.banking.commons.messages.Messages;
import com.dorrifen.banking.commons.messages.MessagesProvider;
import com.dorrifen.banking.commons.messaging.Messaging;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.commons.store.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Preferences, logging, instrumentation and messages through their facades and the providers of CommonsRegistry.
 */
public class FacadesTest {

    /**
     * Keys of the "test" store with a prefix; for example, NAME is stored as "test.facades.NAME".
     */
    private enum Prefs implements Key {
        NAME, COUNT, SINCE, REMEMBER, GONE;

        @Override
        public String getName() {
            return "test.facades." + name();
        }

        @Override
        public String getStore() {
            return "test";
        }
    }

    /** What the registry's default log provider wrote (it logs to java.util.logging). */
    private final List<LogRecord> logged = new ArrayList<LogRecord>();
    /**
     * Adds each record to logged and keeps nothing else, so flush and close have no work.
     */
    private final Handler recorder = new Handler() {
        @Override
        public void publish(LogRecord record) {
            logged.add(record);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private Logger logger;

    @Before
    public void recordLog() {
        // The log checks depend on the default provider still being registered, since another
        // provider would write elsewhere.
        assertTrue(CommonsRegistry.INSTANCE.lookup(LogProvider.class) instanceof DefaultLogProvider);
        // Package.toString gives "package " followed by the name, so the test relies on the
        // provider logging under that same string.
        logger = Logger.getLogger(DefaultLogProvider.class.getPackage().toString());
        logger.addHandler(recorder);
    }

    @After
    public void stopRecording() {
        logger.removeHandler(recorder);
        CommonsRegistry.INSTANCE.deregister(InstrumentationProvider.class);
        CommonsRegistry.INSTANCE.deregister(MessagesProvider.class);
    }

    @Test
    public void preferencesAreStoredAndReadBack() {
        Date since = new Date(1493632800000L);
        Preferences.setValue(Prefs.NAME, "Ann");
        Preferences.setValue(Prefs.GONE, "soon");
        // One commit puts three values and removes GONE; GONE was set first so the removal has
        // something to remove.
        Preferences.transaction().put(Prefs.COUNT, 42).put(Prefs.SINCE, since).put(Prefs.REMEMBER, true)
                .remove(Prefs.GONE).commit();

        assertEquals("Ann", Preferences.getValue(Prefs.NAME));
        // COUNT is read with an int and a long default, and 42 comes back as either type, matched
        // to the default.
        assertEquals(42, Preferences.getValue(Prefs.COUNT, 0));
        assertEquals(42L, Preferences.getValue(Prefs.COUNT, 0L));
        assertEquals(since, Preferences.getValue(Prefs.SINCE, (Date) null));
        assertTrue(Preferences.getValue(Prefs.REMEMBER, false));
        assertFalse(Preferences.containsKey(Prefs.GONE));
        // After removal, containsKey is false and the given default is returned.
        assertEquals("default", Preferences.getValue(Prefs.GONE, "default"));

        Preferences.clearValue(Prefs.NAME);
        assertNull(Preferences.getValue(Prefs.NAME));
        // A cleared key returns the default of any type, here 7 for a key that last held a String.
        assertEquals(7, Preferences.getValue(Prefs.NAME, 7));
    }

    @Test
    public void errorsAreLoggedAndSentToAnInitialisedInstrumentation() {
        Exception failure = new IllegalStateException("balance unavailable");
        // The default provider writes an error as SEVERE, with the message "tag : text" and the
        // exception attached.
        Log.error("Accounts", "Failed to load balance", failure);
        LogRecord record = logged.get(logged.size() - 1);
        assertEquals(Level.SEVERE, record.getLevel());
        assertEquals("Accounts : Failed to load balance", record.getMessage());
        assertSame(failure, record.getThrown());

        Tracker tracker = new Tracker();
        CommonsRegistry.INSTANCE.register(InstrumentationProvider.class, tracker);
        // Sent before initialise, so the tracker must not receive it; got shows only the later
        // exception.
        Instrumentation.sendExceptionMessage("Accounts", "early", failure);
        tracker.initialise();
        // getLocalizedMessage gives "balance unavailable", which Tracker puts after the class
        // name.
        Instrumentation.sendExceptionMessage("Accounts", failure.getLocalizedMessage(), failure);
        // With transactions off this stop is dropped; the second stop, sent after the flag is set,
        // is the one recorded.
        Instrumentation.transactionStop("From SignIn to Gatekeeper");
        tracker.transactions = true;
        Instrumentation.transactionStop("From SignIn to Gatekeeper");
        assertEquals(Arrays.asList("exception Accounts balance unavailable", "stop From SignIn to Gatekeeper"),
                tracker.got);
    }

    @Test
    public void messagesComeFromTheRegisteredProviders() {
        // With no target registered, Messaging logs a WARNING that ends with the message text.
        Messaging.sendMessage("statement ready");
        assertEquals(Level.WARNING, logged.get(logged.size() - 1).getLevel());
        assertTrue(logged.get(logged.size() - 1).getMessage().endsWith("No target for message: statement ready"));

        CommonsRegistry.INSTANCE.register(MessagesProvider.class, new MessagesProvider() {
            @Override
            public String getMessage(Object messageId) {
                return "[" + messageId + "]";
            }

            @Override
            public String getMessage(Object messageId, Object... arguments) {
                return "[" + messageId + "]" + Arrays.toString(arguments);
            }
        });
        assertEquals("[welcome]", Messages.getMessage("welcome"));
        // The provider formats the arguments with Arrays.toString, which gives "[Ann, 3]".
        assertEquals("[welcome][Ann, 3]", Messages.getMessage("welcome", "Ann", 3));
    }

    /** An instrumentation service that records what reaches it once initialised. */
    private static final class Tracker implements InstrumentationProvider {
        final List<String> got = new ArrayList<String>();
        boolean initialised;
        /**
         * Read by isTransactionEnabled; the test sets it to let transaction calls through.
         */
        boolean transactions;

        @Override
        public void initialise(Object... parameters) {
            initialised = true;
        }

        @Override
        public boolean isInitialised() {
            return initialised;
        }

        @Override
        public void sendException(Exception ex) {
            got.add("exception " + ex);
        }

        @Override
        public void sendExceptionMessage(String className, String message, Exception ex) {
            got.add("exception " + className + " " + message);
        }

        @Override
        public void sendEvent(String event) {
            got.add("event " + event);
        }

        @Override
        public void transactionStart(String transactionName) {
            got.add("start " + transactionName);
        }

        @Override
        public void transactionStop(String transactionName) {
            got.add("stop " + transactionName);
        }

        @Override
        public void transactionCancel(String transactionName, String screenName) {
            got.add("cancel " + transactionName);
        }

        @Override
        public void setUserIdentifier(String userId) {
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isTransactionEnabled() {
            return transactions;
        }
    }
}
