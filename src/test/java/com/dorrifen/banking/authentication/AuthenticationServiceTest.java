/*
 * Exercises AuthenticationService against StandInServer, which the class starts once and stops at
 * the end, using the accounts and helpers of Outcomes. Each test begins with an empty
 * SecurityContext and a newly registered service, and ends signed out. This matters because the
 * context, cookies and preferences are shared singletons that would otherwise carry a session into
 * the next test. Most service calls return futures, which the tests wait on for up to thirty
 * seconds, while listener calls are collected by Outcomes. Server hits are counted before a step
 * and compared after it to show which requests were sent and which were not.
 */
package com.dorrifen.banking.authentication;

import static com.dorrifen.banking.authentication.Outcomes.ANN;
import static com.dorrifen.banking.authentication.Outcomes.ANN_PASSWORD;
import static com.dorrifen.banking.authentication.Outcomes.BASE;
import static com.dorrifen.banking.authentication.Outcomes.BEN;
import static com.dorrifen.banking.authentication.Outcomes.BEN_PASSWORD;
import static com.dorrifen.banking.authentication.Outcomes.CARA;
import static com.dorrifen.banking.authentication.Outcomes.CARA_PASSWORD;
import static com.dorrifen.banking.authentication.Outcomes.DAN;
import static com.dorrifen.banking.authentication.Outcomes.DAN_PASSWORD;
import static com.dorrifen.banking.authentication.Outcomes.data;
import static com.dorrifen.banking.authentication.Outcomes.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorrifen.banking.UCodeId;
import com.dorrifen.banking.authentication.model.Gatekeeper;
import com.dorrifen.banking.authentication.process.SignInOperation;
import com.dorrifen.banking.authentication.process.SignInState;
import com.dorrifen.banking.authentication.services.repository.AuthenticationRepositoryResult;
import com.dorrifen.banking.authentication.services.service.AuthenticationService;
import com.dorrifen.banking.commons.concurrent.Concurrency;
import com.dorrifen.banking.commons.cookies.Cookies;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.commons.process.GraphProcess;
import com.dorrifen.banking.commons.process.Operation;
import com.dorrifen.banking.commons.process.OperationNode;
import com.dorrifen.banking.exception.CredentialsValidationException;
import com.dorrifen.banking.exception.CredentialsValidationException.ValidationStatus;
import com.dorrifen.banking.preferences.Keys;
import com.dorrifen.banking.services.SecurityContext;
import com.dorrifen.banking.services.ServiceFamily;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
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
 * The authentication service against the stand-in sign-in service (stubs/server/data/signin/users.json): gatekeeper
 * check, OTP and OLB sign-in, duplicate session, sign-out, cancel, and sign-in as a process operation.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationServiceTest {

    /**
     * A single server for the whole class, so its recorded hits build up across tests; tests
     * compare counts or slices taken before and after, never totals.
     */
    private static StandInServer server;
    private AuthenticationService service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // registeredService clears SecurityContext and registers a new
        // DefaultAuthenticationService, so each test starts signed out with its own service.
        service = Outcomes.registeredService();
    }

    @After
    public void signOut() throws Exception {
        // Signs out only when a test left a session, so a test that never signed in adds no logout
        // call.
        Outcomes.signOutIfSignedIn(service);
    }

    @Test
    public void gatekeeperCheckOfAKnownIdSetsItsServiceFamily() throws Exception {
        // ANN's check gives a migrated customer, the OTP family in SecurityContext, and the same
        // family written to preferences under SERVICE_FAMILY_LOGIN.
        Gatekeeper otp = service.doGatekeeperCheck(ANN).get(30, TimeUnit.SECONDS);
        assertEquals(UCodeId.CUSTOMER_MIGRATED, otp.getReference().getUCodeId());
        assertEquals(ServiceFamily.OTP, SecurityContext.INSTANCE.getServiceFamily());
        assertEquals("OTP", Preferences.getValue(Keys.SERVICE_FAMILY_LOGIN));
        // The OTP check sets no checker cookie; the OLB check below is the one that sets it to
        // cookiesEnabled.
        assertNull(Cookies.getCookie(BASE, "checker"));

        // The second check overwrites the family left by the first, so the same context switches
        // from OTP to OLB.
        Gatekeeper olb = service.doGatekeeperCheck(CARA).get(30, TimeUnit.SECONDS);
        assertEquals(ServiceFamily.OLB, SecurityContext.INSTANCE.getServiceFamily());
        assertEquals("OLB", Preferences.getValue(Keys.SERVICE_FAMILY_LOGIN));
        assertEquals("cookiesEnabled", Cookies.getCookie(BASE, "checker").getValue());
        // The auth operation's submit URI is resolved against the reference location and must come
        // out as pkmslogin.form under BASE.
        assertEquals(URI.create(BASE + "pkmslogin.form"),
                olb.getReference().getLocation().resolve(olb.getOperation("auth").getSubmitToUri()));
    }

    @Test
    public void signInSucceedsWithTheRightPasswordOnly() throws Exception {
        // A wrong password gives exactly one listener call, signInFailed, with status
        // AUTH_FAILURE, and leaves no session.
        Outcomes wrong = signIn(service, ANN, "Sunny8");
        assertEquals(Collections.singletonList("signInFailed"), wrong.calls);
        assertEquals(AuthenticationStatus.AUTH_FAILURE, wrong.event.getAuthenticationStatus());
        assertTrue(SecurityContext.INSTANCE.isSignedOut());

        // DAN's sign-in ends in signInError rather than signInFailed, and the event's exception
        // has a BankingUnavailableException as its cause.
        Outcomes unavailable = signIn(service, DAN, DAN_PASSWORD);
        assertEquals(Collections.singletonList("signInError"), unavailable.calls);
        assertTrue(unavailable.event.getException().getCause() instanceof BankingUnavailableException);

        // The right password gives signInSuccess and fills SecurityContext with the customer id
        // and the OTP landing URI.
        Outcomes right = signIn(service, ANN, ANN_PASSWORD);
        assertEquals(Collections.singletonList("signInSuccess"), right.calls);
        assertTrue(SecurityContext.INSTANCE.isSignedIn());
        assertEquals(ANN, SecurityContext.INSTANCE.getCustomerId());
        assertEquals(URI.create(BASE + "secure/banking/overview/dashboard"), SecurityContext.INSTANCE.getTargetUri());
        assertNotNull(Cookies.getCookie(BASE, "SESSIONID"));
        // the password went out transformed by the gatekeeper's key map, never as typed
        for (StandInServer.Hit hit : server.hits()) {
            // Checks every hit the server recorded so far, including those of earlier tests, so no
            // request body may ever hold the typed password.
            assertFalse(hit.request.bodyText().contains(ANN_PASSWORD));
        }
    }

    @Test
    public void aNotMigratedCustomerSignsInThroughOlb() throws Exception {
        // CARA is not migrated, so both attempts go through OLB; a wrong password there is still a
        // plain failure.
        Outcomes wrong = signIn(service, CARA, "Olive8");
        assertEquals(Collections.singletonList("signInFailed"), wrong.calls);
        assertEquals(AuthenticationStatus.AUTH_FAILURE, wrong.event.getAuthenticationStatus());

        Outcomes right = signIn(service, CARA, CARA_PASSWORD);
        assertEquals(Collections.singletonList("signInSuccess"), right.calls);
        assertEquals(ServiceFamily.OLB, SecurityContext.INSTANCE.getServiceFamily());
        // The landing URI depends on the family: OLB ends at the mobile home page, while OTP ends
        // at the dashboard.
        assertEquals(URI.create(BASE + "ib/mobile/asp/home/mob_home.asp"), SecurityContext.INSTANCE.getTargetUri());
    }

    @Test
    public void aSecondSessionIsReportedAndThenContinued() throws Exception {
        // The first sign-in leaves BEN with a session, because the test does not sign out before
        // signing in again.
        assertEquals(Collections.singletonList("signInSuccess"), signIn(service, BEN, BEN_PASSWORD).calls);

        // The second sign-in gives signInDuplicateSession instead of a success, and the context
        // holds LOGIN_DUPLICATESESSION until it is resolved.
        Outcomes again = signIn(service, BEN, BEN_PASSWORD);
        assertEquals(Collections.singletonList("signInDuplicateSession"), again.calls);
        assertEquals(AuthenticationStatus.LOGIN_DUPLICATESESSION, SecurityContext.INSTANCE.getAuthenticationStatus());

        Outcomes continued = new Outcomes();
        // completeDuplicateSession continues the reported sign-in: its own listener gets
        // signInSuccess and the future's result turns to LOGIN_SUCCESS.
        AuthenticationRepositoryResult result = service.completeDuplicateSession(continued).get(30, TimeUnit.SECONDS);
        assertEquals(AuthenticationStatus.LOGIN_SUCCESS, result.getAuthenticationStatus());
        assertEquals(Collections.singletonList("signInSuccess"), continued.calls);
        assertTrue(SecurityContext.INSTANCE.isSignedIn());
    }

    @Test
    public void credentialsOfTheWrongFormAreRefusedBeforeAnyCall() throws Exception {
        // Counts only app.example hits, so the comparison at the end shows that none of the
        // refused calls sent a request.
        int hits = server.hits("app.example").size();
        Outcomes outcomes = new Outcomes();
        // Validation throws right away rather than failing the future. Seven digits give
        // INVALID_CUSTOMER_ID and a blank id gives NO_CUSTOMER_ID.
        assertRefused(ValidationStatus.INVALID_CUSTOMER_ID, () -> service.doGatekeeperCheck("1234567"));
        assertRefused(ValidationStatus.NO_CUSTOMER_ID, () -> service.doGatekeeperCheck(" "));
        // A valid id with "Sunny!" gives INVALID_PASSWORD, a wrong id and wrong password together
        // give the combined status, and an empty password gives NO_PASSWORD.
        assertRefused(ValidationStatus.INVALID_PASSWORD, () -> service.signIn(data(ANN, "Sunny!"), outcomes));
        assertRefused(ValidationStatus.INVALID_CUSTOMER_ID_OR_PASSWORD, () -> service.signIn(data("1234", "abc"), outcomes));
        assertRefused(ValidationStatus.NO_PASSWORD, () -> service.signIn(data(ANN, ""), outcomes));
        // An unchanged count and an empty call list show that the checks ran before any network
        // call or listener callback.
        assertEquals(hits, server.hits("app.example").size());
        assertTrue(outcomes.calls.isEmpty());
    }

    @Test
    public void signOutEndsTheSessionAndClearsItsCookies() throws Exception {
        signIn(service, ANN, ANN_PASSWORD);
        String session = Cookies.getCookie(BASE, "SESSIONID").getValue();

        Outcomes outcomes = new Outcomes();
        assertEquals(AuthenticationStatus.LOGOUT, service.signOut(outcomes).get(30, TimeUnit.SECONDS).getAuthenticationStatus());
        assertEquals(Collections.singletonList("signOutSuccess"), outcomes.calls);
        StandInServer.Hit logout = server.lastHit("app.example");
        assertEquals("/pkmslogout", logout.request.path);
        assertTrue(logout.request.header("Cookie").contains("SESSIONID=" + session));
        assertTrue(SecurityContext.INSTANCE.isSignedOut());
        assertNull(Cookies.getCookie(BASE, "SESSIONID"));
        // the service cookies come back for the next sign-in
        assertEquals("mobile", Cookies.getCookie(BASE, "esisapp").getValue());
    }

    @Test
    public void cancelledSignInNeverPostsThePassword() throws Exception {
        int hits = server.hits("app.example").size();
        Outcomes outcomes = new Outcomes();

        Future<AuthenticationRepositoryResult> signIn = service.signIn(data(ANN, ANN_PASSWORD), outcomes);
        // The cancel is expected to report true right after the sign-in was started.
        assertTrue(service.cancelSignIn());
        // cancelled, or ended by the cancelled gatekeeper call it waited for
        assertTrue(signIn.isDone());

        // a gatekeeper call already under way ends on its own; nothing signs in
        ThreadPoolExecutor priority = (ThreadPoolExecutor) Concurrency.INSTANCE.getPriorityExecutorService();
        // Waits up to 30 s for the priority executor to have no active task, so a gatekeeper call
        // still in flight has finished before the checks; the loop ends as soon as the pool is
        // idle.
        for (long end = System.currentTimeMillis() + 30000; priority.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertFalse(outcomes.calls.contains("signInSuccess"));
        assertTrue(SecurityContext.INSTANCE.isSignedOut());
        // Only hits recorded after this test's start are checked, and none of them may be the
        // password POST to /pkmslogin.form.
        for (StandInServer.Hit hit : server.hits("app.example").subList(hits, server.hits("app.example").size())) {
            assertFalse(hit.request.path.equals("/pkmslogin.form"));
        }
    }

    @Test
    public void signInRunAsAProcessEndsSignedIn() {
        // Synchronized, as operations may add to it from whatever thread the process runs them on.
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        GraphProcess process = new GraphProcess();
        // The operation takes the password as bytes and finds its service through ServiceLocator,
        // where setUp registered it.
        OperationNode signIn = process.begin(new SignInOperation(ANN, ANN_PASSWORD.getBytes()));
        // Only one of the two branches may run, and the ran list shows which one did.
        process.next(signIn, SignInState.SUCCESS, record(ran, "signed in"));
        process.next(signIn, SignInState.ERROR, record(ran, "sign-in failed"));

        // The asserts that follow do not wait, so start is expected to return only after the whole
        // graph has run.
        process.start();

        assertEquals(Arrays.asList("signed in"), ran);
        assertTrue(SecurityContext.INSTANCE.isSignedIn());
        assertEquals(ANN, SecurityContext.INSTANCE.getCustomerId());
    }

    /**
     * Records its name and reports SUCCESS; the returned state matters only if the process had
     * further edges from this node.
     */
    private static Operation<SignInState> record(final List<String> ran, final String name) {
        return () -> {
            ran.add(name);
            return SignInState.SUCCESS;
        };
    }

    /**
     * Passes only when the call throws CredentialsValidationException with exactly this status. A
     * normal return fails the test, and any other exception propagates out of it.
     */
    private static void assertRefused(ValidationStatus status, Callable<?> call) throws Exception {
        try {
            call.call();
            fail("accepted, expected " + status);
        } catch (CredentialsValidationException expected) {
            assertEquals(status, expected.getValidationStatus());
        }
    }
}
