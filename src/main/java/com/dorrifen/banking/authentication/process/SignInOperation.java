/*
 * Performs one blocking sign-in. It looks up the AuthenticationService through ServiceLocator,
 * packs the customer id and password into SignInData, and calls signIn with itself as the
 * listener, since it extends DefaultAuthenticationAdapter. It then waits on the returned Future
 * and maps the result to a SignInState.
 */
package com.dorrifen.banking.authentication.process;

import com.dorrifen.banking.authentication.event.DefaultAuthenticationAdapter;
import com.dorrifen.banking.authentication.model.SignInData;
import com.dorrifen.banking.authentication.services.repository.AuthenticationRepositoryResult;
import com.dorrifen.banking.authentication.services.service.AuthenticationService;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.process.Operation;
import com.dorrifen.banking.exception.CredentialsValidationException;
import com.dorrifen.banking.services.ServiceLocator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class SignInOperation extends DefaultAuthenticationAdapter implements Operation<SignInState> {

    private static final String TAG = SignInOperation.class.getSimpleName();

    private String customer;

    /**
     * The password is kept as bytes and becomes a String, using the platform default charset, only
     * when run builds the SignInData.
     */
    private byte[] password;

    public SignInOperation(String customer, byte[] password) {
        this.customer = customer;
        this.password = password;
    }

    @Override
    public SignInState run() {

        Log.debug(TAG, "Running Sign in operation");

        AuthenticationService service = ServiceLocator.INSTANCE.lookup(AuthenticationService.class);

        SignInState state;
        try {

            // This step is inside the try, so a CredentialsValidationException raised here or by
            // signIn ends as ERROR and is not passed to the caller.
            SignInData signInData = SignInData.newBuilder().customerId(customer).password(new String(password)).build();

            Future<AuthenticationRepositoryResult> future = service.signIn(signInData, this);
            // Blocks the calling thread until the service completes the sign-in.
            AuthenticationRepositoryResult result = future.get();

            if (result == null) {
                Log.debug(TAG, "Sign in operation received null repository result");

                state = SignInState.ERROR;
            } else {

                // Four statuses count as SUCCESS: plain success, a duplicate session, an expired
                // password and a first sign-in. Any other status, such as AUTH_FAILURE, gives
                // ERROR.
                switch (result.getAuthenticationStatus()) {
                    case LOGIN_SUCCESS:
                    case LOGIN_DUPLICATESESSION:
                    case PASSWD_EXP:
                    case LOGIN_FIRSTSIGNIN:
                        state = SignInState.SUCCESS;
                        break;
                    default:
                        state = SignInState.ERROR;
                }
            }

        } catch (CredentialsValidationException e) {
            Log.debug(TAG, "Invalid credentials passed to sign in operation");

            state = SignInState.ERROR;

        } catch (InterruptedException e) {
            Log.debug(TAG, "Sign in operation was interrupted");

            // Interruption is the only outcome reported as RETRY. A null result, a validation
            // failure and an execution failure all end as ERROR.
            state = SignInState.RETRY;

        } catch (ExecutionException e) {
            Log.debug(TAG, "Sign in operation failed unexpectedly");

            state = SignInState.ERROR;
        }

        return state;
    }
}
