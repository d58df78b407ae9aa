/*
 * Performs a blocking sign-out. It looks up the AuthenticationService through ServiceLocator,
 * calls signOut with itself as the listener, and waits on the returned Future. Every path returns
 * SUCCESS, including interruption and execution failure, so callers always see sign-out as
 * completed. Failures show up only in the debug log.
 */
package com.dorrifen.banking.authentication.process;

import com.dorrifen.banking.authentication.event.DefaultAuthenticationAdapter;
import com.dorrifen.banking.authentication.services.repository.AuthenticationRepositoryResult;
import com.dorrifen.banking.authentication.services.service.AuthenticationService;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.process.Operation;
import com.dorrifen.banking.services.ServiceLocator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class SignOutOperation extends DefaultAuthenticationAdapter implements Operation<SignOutState> {

    private static final String TAG = SignInOperation.class.getSimpleName();

    @Override
    public SignOutState run() {

        Log.debug(TAG, "Running Sign out operation");

        AuthenticationService service = ServiceLocator.INSTANCE.lookup(AuthenticationService.class);

        SignOutState state;
        try {

            Future<AuthenticationRepositoryResult> future = service.signOut(this);
            // The Future is read only to wait for completion, and the result it holds is
            // discarded.
            future.get();

            state = SignOutState.SUCCESS;

        } catch (InterruptedException e) {
            Log.debug(TAG, "Sign out operation was interrupted");

            state = SignOutState.SUCCESS;

        } catch (ExecutionException e) {
            Log.debug(TAG, "Sign out operation failed unexpectedly");

            state = SignOutState.SUCCESS;
        }

        return state;
    }
}
