/*
 * Serves as the recording listener for sign-in and sign-out, and holds the shared test accounts
 * and helpers. Each overridden callback goes through record, which stores the event and then
 * appends the callback's name, so the list keeps the order of callbacks while event holds the
 * latest one. registeredService resets SecurityContext and registers a new service; the other
 * helpers take that service. signIn builds SignInData with default options and waits up to 30
 * seconds for the future.
 */
package com.dorrifen.banking.authentication;

import com.dorrifen.banking.authentication.event.AuthenticationServiceEvent;
import com.dorrifen.banking.authentication.event.DefaultAuthenticationAdapter;
import com.dorrifen.banking.authentication.model.SignInData;
import com.dorrifen.banking.authentication.model.SignInOptions;
import com.dorrifen.banking.authentication.services.service.AuthenticationService;
import com.dorrifen.banking.authentication.services.service.impl.DefaultAuthenticationService;
import com.dorrifen.banking.services.SecurityContext;
import com.dorrifen.banking.services.ServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The sign-in and sign-out listener calls a test saw, in order ("signInSuccess", ...), with the last event; and the
 * users of stubs/server/data/signin/users.json the tests sign in with.
 */
public class Outcomes extends DefaultAuthenticationAdapter {

    /**
     * Customer ids are eight digits and passwords are letters followed by digits, the form that
     * validation accepts; AuthenticationServiceTest shows that seven digits or a '!' are refused.
     */
    public static final String ANN = "12345678", ANN_PASSWORD = "Sunny7";
    public static final String BEN = "23456789", BEN_PASSWORD = "Kite42";
    public static final String CARA = "34567890", CARA_PASSWORD = "Olive9";
    public static final String DAN = "45678901", DAN_PASSWORD = "Maple3";
    /**
     * Cookie domain for Cookies lookups and the root that expected URIs are built on, such as BASE
     * + "pkmslogin.form".
     */
    public static final String BASE = "https://app.example/";

    /**
     * Synchronized list and volatile field, because listener callbacks may run on service threads
     * while the test thread reads them.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public volatile AuthenticationServiceEvent event;

    /**
     * No one signed in, and the authentication service as the app registers it, where SignInOperation and
     * SignOutOperation find it.
     */
    public static AuthenticationService registeredService() {
        SecurityContext.INSTANCE.clear();
        // Registers a new instance on every call, so no state from an earlier test's service is
        // reused, and returns whatever the locator gives back.
        ServiceLocator.INSTANCE.register(AuthenticationService.class, new DefaultAuthenticationService());
        return ServiceLocator.INSTANCE.lookup(AuthenticationService.class);
    }

    /** Signs out whoever a test left signed in. */
    public static void signOutIfSignedIn(AuthenticationService service) throws Exception {
        // Checks first, so a test that ended signed out causes no sign-out request.
        if (SecurityContext.INSTANCE.isSignedIn()) {
            service.signOut(new Outcomes()).get(30, TimeUnit.SECONDS);
        }
    }

    public static SignInData data(String customerId, String password) {
        return SignInData.newBuilder().customerId(customerId).password(password)
                .options(SignInOptions.newBuilder().build()).build();
    }

    /** Signs in and waits for the outcome. */
    public static Outcomes signIn(AuthenticationService service, String customerId, String password) throws Exception {
        Outcomes outcomes = new Outcomes();
        // Only the future is awaited; the listener calls are expected to have happened by the time
        // it completes.
        service.signIn(data(customerId, password), outcomes).get(30, TimeUnit.SECONDS);
        return outcomes;
    }

    private void record(String call, AuthenticationServiceEvent e) {
        // The event is written before the name is added, so a reader that sees the name also sees
        // that event or a later one.
        event = e;
        calls.add(call);
    }

    @Override
    public void signInSuccess(AuthenticationServiceEvent e) {
        record("signInSuccess", e);
    }

    @Override
    public void signInDuplicateSession(AuthenticationServiceEvent e) {
        record("signInDuplicateSession", e);
    }

    @Override
    public void signInFailed(AuthenticationServiceEvent e) {
        record("signInFailed", e);
    }

    @Override
    public void signInError(AuthenticationServiceEvent e) {
        record("signInError", e);
    }

    @Override
    public void signOutSuccess(AuthenticationServiceEvent e) {
        record("signOutSuccess", e);
    }

    @Override
    public void signOutError(AuthenticationServiceEvent e) {
        record("signOutError", e);
    }
}
