package com.dorrifen.banking.accounts;

import static com.dorrifen.banking.authentication.Outcomes.ANN;
import static com.dorrifen.banking.authentication.Outcomes.ANN_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorrifen.banking.accounts.model.AccountData;
import com.dorrifen.banking.accounts.model.OTPAccount;
import com.dorrifen.banking.accounts.model.OTPDisplayGroup;
import com.dorrifen.banking.authentication.AuthenticationState;
import com.dorrifen.banking.authentication.Outcomes;
import com.dorrifen.banking.authentication.services.service.AuthenticationService;
import com.dorrifen.banking.services.ServiceLocator;
import com.dorrifen.banking.services.event.ServiceEvent;
import com.dorrifen.banking.services.event.ServiceListener;
import com.dorrifen.banking.services.proxy.OTPServiceProxyException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
 * The accounts overview data of the signed-in customer, from the stand-in's users file
 * (stubs/server/data/signin/users.json).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsServiceTest {

    private static StandInServer server;
    private AuthenticationService authentication;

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
        authentication = Outcomes.registeredService();
    }

    @After
    public void signOut() throws Exception {
        Outcomes.signOutIfSignedIn(authentication);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void signedInTheCustomersGroupsComeWithTheirBalances() throws Exception {
        Outcomes.signIn(authentication, ANN, ANN_PASSWORD);
        Listener<AccountData> listener = new Listener<>();

        AccountData data = ServiceLocator.INSTANCE.getAccountsService().getAccountData(listener).get(30, TimeUnit.SECONDS);

        assertSame(data, listener.success.getObject());
        List<String> keys = new ArrayList<>();
        for (OTPDisplayGroup group : data.getDisplayGroups()) {
            keys.add(group.getKey());
        }
        assertEquals(Arrays.asList("Everyday", "Savings", "Credit cards"), keys);
        OTPDisplayGroup everyday = data.getDisplayGroups().get(0);
        assertEquals(new BigDecimal("1830.35"), everyday.getTotalAvailableBalance().getAmount());
        assertEquals("AUD", everyday.getTotalAvailableBalance().getCurrency());
        OTPAccount bills = everyday.getAccounts().get(1);
        assertEquals("Bills Account", bills.getDisplayName());
        assertEquals(new BigDecimal("310.00"), bills.getCurrentBalance().getAmount());
        // the closed term deposit is left out
        assertEquals(1, data.getDisplayGroups().get(1).getAccounts().size());
        assertEquals(4, data.getNumberOfAccounts());
        assertEquals(1, data.getNumberOfClosedAccountsMoved());
        assertEquals(new BigDecimal("-749.90"), data.getAllAccounts().get(3).getCurrentBalance().getAmount());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void signedOutTheCallFailsWithAnErrorState() throws Exception {
        Outcomes.signIn(authentication, ANN, ANN_PASSWORD);
        authentication.signOut(new Outcomes()).get(30, TimeUnit.SECONDS);
        Listener<AccountData> listener = new Listener<>();

        AccountData data = ServiceLocator.INSTANCE.getAccountsService().getAccountData(listener).get(30, TimeUnit.SECONDS);

        assertNull(data.getDisplayGroups());
        assertNull(listener.success);
        Throwable cause = listener.failure.getException().getCause();
        assertTrue(String.valueOf(cause), cause instanceof OTPServiceProxyException);
        assertEquals(AuthenticationState.ERROR, ((OTPServiceProxyException) cause).getServiceStatus());
    }

    private static final class Listener<T> implements ServiceListener<T> {
        volatile ServiceEvent<T> success;
        volatile ServiceEvent<T> failure;

        @Override
        public void success(ServiceEvent<T> e) {
            success = e;
        }

        @Override
        public void failure(ServiceEvent<T> e) {
            failure = e;
        }
    }
}
