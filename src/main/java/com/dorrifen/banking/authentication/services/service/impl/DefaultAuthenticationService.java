/*
 * Runs the banking sign-in flow on background executors. A gatekeeper lookup for the customer id
 * supplies the service family, key map and submit URI, and the sign-in request then goes to the
 * OTP or OLB repository that the family selects. doGatekeeperCheck and signIn share the
 * gatekeeperResponse, authenticationResult and customerId fields under the instance lock, and
 * signIn queues its own gatekeeper request when none matches the customer. Each callable reports
 * its outcome to a listener and records sign-in, status or sign-out in the SecurityContext
 * singleton. Sign-out and duplicate-session completion read the gatekeeper back from that context,
 * not from the fields.
 */
package com.dorrifen.banking.authentication.services.service.impl;

import com.dorrifen.banking.UCodeId;
import com.dorrifen.banking.authentication.AuthenticationStatus;
import com.dorrifen.banking.authentication.BankingUnavailableException;
import com.dorrifen.banking.authentication.event.AuthenticationServiceEvent;
import com.dorrifen.banking.authentication.event.SignInListener;
import com.dorrifen.banking.authentication.event.SignOutListener;
import com.dorrifen.banking.authentication.model.Gatekeeper;
import com.dorrifen.banking.authentication.model.KeyMap;
import com.dorrifen.banking.authentication.model.Operation;
import com.dorrifen.banking.authentication.model.SignInData;
import com.dorrifen.banking.authentication.model.SignInOptions;
import com.dorrifen.banking.authentication.services.repository.AuthenticationRepository;
import com.dorrifen.banking.authentication.services.repository.AuthenticationRepositoryResult;
import com.dorrifen.banking.authentication.services.repository.GatekeeperRepository;
import com.dorrifen.banking.authentication.services.repository.OLBAuthenticationRepository;
import com.dorrifen.banking.authentication.services.repository.OTPAuthenticationRepository;
import com.dorrifen.banking.authentication.services.repository.impl.DefaultGatekeeperRepository;
import com.dorrifen.banking.authentication.services.repository.impl.DefaultOLBAuthenticationRepository;
import com.dorrifen.banking.authentication.services.repository.impl.DefaultOTPAuthenticationRepository;
import com.dorrifen.banking.authentication.services.service.AuthenticationService;
import com.dorrifen.banking.authentication.services.service.GatekeeperException;
import com.dorrifen.banking.commons.concurrent.Concurrency;
import com.dorrifen.banking.commons.instrumentation.Instrumentation;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.exception.CredentialsValidationException;
import com.dorrifen.banking.helper.StringHelper;
import com.dorrifen.banking.preferences.Keys;
import com.dorrifen.banking.services.SecurityContext;
import com.dorrifen.banking.services.ServiceFamily;
import com.dorrifen.banking.services.ServiceLocator;
import com.dorrifen.banking.services.repository.RepositoryException;
import com.dorrifen.banking.services.repository.RepositoryResult;

import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Authentication library class that implements Authentication Service.
 */
public class DefaultAuthenticationService implements AuthenticationService
{
	private static final String TAG = DefaultAuthenticationService.class
			.getSimpleName();

	/**
	 * Supplies gatekeeper data for a customer id; GatekeeperCallable is its only caller here.
	 */
	protected GatekeeperRepository gatekeeperRepository;

	/**
	 * Chosen when the gatekeeper reports the OTP family, any family other than OLB, or when no
	 * gatekeeper is available.
	 */
	private AuthenticationRepository otpAuthenticationRepository;

	/**
	 * Chosen only when the gatekeeper reports the OLB service family.
	 */
	private AuthenticationRepository olbAuthenticationRepository;

	/**
	 * Future of the latest gatekeeper request. SignInCallable captures it when created, and
	 * authenticationReset clears it.
	 */
	protected Future<Gatekeeper> gatekeeperResponse;

	/**
	 * Future of the latest sign-in request, kept so cancelSignIn can interrupt it;
	 * authenticationReset clears it.
	 */
	protected Future<AuthenticationRepositoryResult> authenticationResult;

	/**
	 * Customer id that the current gatekeeperResponse was requested for; hasValidGatekeeperResult
	 * compares against it.
	 */
	protected String customerId;

	/**
	 * The default instances are built on every call, even when a registered repository is found,
	 * because they are evaluated as arguments.
	 */
	public DefaultAuthenticationService()
	{
		// Look up registered repositories, falling back to the defaults
		gatekeeperRepository = ServiceLocator.INSTANCE.lookup(
				GatekeeperRepository.class, new DefaultGatekeeperRepository());

		otpAuthenticationRepository = ServiceLocator.INSTANCE.lookup(
				OTPAuthenticationRepository.class,
				new DefaultOTPAuthenticationRepository());

		olbAuthenticationRepository = ServiceLocator.INSTANCE.lookup(
				OLBAuthenticationRepository.class,
				new DefaultOLBAuthenticationRepository());
	}

	/**
	 * Uses the given repositories directly with no ServiceLocator lookup, so callers can supply
	 * their own implementations.
	 */
	public DefaultAuthenticationService(
			GatekeeperRepository gatekeeperRepository,
			AuthenticationRepository otpAuthenticationRepository,
			AuthenticationRepository olbAuthenticationRepository)
	{
		this.gatekeeperRepository = gatekeeperRepository;
		this.otpAuthenticationRepository = otpAuthenticationRepository;
		this.olbAuthenticationRepository = olbAuthenticationRepository;
	}

	/**
	 * Gatekeeper call
	 * 
	 * @param customerId
	 *            Customer id to check
	 * @return Null if customer id doesn't pass pre-validation. Otherwise,
	 *         future of a Gatekeeper response
	 * @throws CredentialsValidationException
	 */
	@Override
	public synchronized Future<Gatekeeper> doGatekeeperCheck(String customerId)
			throws CredentialsValidationException
	{
		Log.debug(TAG, "doGatekeeperCheck: " + customerId);

		// When validation fails this stays null and nothing changes, so the earlier gatekeeper
		// request and customer id remain in place.
		Future<Gatekeeper> gatekeeperResponse = null;

		if (StringHelper.validateCustomerId(customerId))
		{
			Log.debug(TAG, "Calling gatekeeper service pre sign-in");

			ExecutorService executor = Concurrency.INSTANCE
					.getPriorityExecutorService();

			// Resetting with isSignedOut true clears the earlier futures and customer id and marks
			// the SecurityContext signed out before the new request starts.
			authenticationReset(true);
			this.customerId = customerId;
			// The field is set before returning so that signIn, which holds the same lock, sees
			// this future and hands it to SignInCallable.
			this.gatekeeperResponse = executor
					.submit(new GatekeeperCallable(customerId));

			gatekeeperResponse = this.gatekeeperResponse;
		}

		return gatekeeperResponse;
	}

	/**
	 * Sign-in call, NOTE: Gatekeeper call for this customer Id needs to be
	 * queued first. Submits Gatekeeper call first if
	 * doGatekeeperCheck(customerId) not done first.
	 * 
	 * @param signInData
	 * @param listener
	 * @return Null if customer id doesn't pass pre-validation. Otherwise,
	 *         future of a AuthenticationRepositoryResult response
	 * @throws CredentialsValidationException
	 */
	@Override
	public synchronized Future<AuthenticationRepositoryResult> signIn(
			SignInData signInData, SignInListener listener)
			throws CredentialsValidationException
	{
		Log.debug(TAG, "Signing in customer: "
				+ (signInData != null ? signInData.getCustomerId() : null));

		Future<AuthenticationRepositoryResult> authenticationResult = null;

		// A null signInData or credentials that fail validation produce a null future and queue
		// nothing.
		if (signInData != null
				&& StringHelper.validateCustomerCredentials(signInData.getCustomerId(),
						signInData.getPassword()))
		{
			ExecutorService executor = Concurrency.INSTANCE
					.getPriorityExecutorService();

			// The queued gatekeeper request is reused when it was made for the same id and not
			// cancelled; a completed or failed future still counts as reusable.
			if (!hasValidGatekeeperResult(signInData.getCustomerId()))
			{
				Log.debug(TAG,
						"No valid gatekeeper response found, queue new request");
				// doGatekeeperCheck synchronizes on this same instance, so this call re-enters the
				// lock already held; it resets the fields and stores the new future.
				gatekeeperResponse = doGatekeeperCheck(signInData
						.getCustomerId());
			}

			Instrumentation.transactionStop("From SignIn to Gatekeeper");
			// Building SignInCallable here, under the lock, fixes which gatekeeper future and
			// customer id it will use before another call can replace them.
			this.authenticationResult = executor.submit(new SignInCallable(
					signInData, listener));
			authenticationResult = this.authenticationResult;
		}

		return authenticationResult;
	}

	/**
	 * Valid means the id equals the stored customerId and the stored future exists and is not
	 * cancelled. Example: after doGatekeeperCheck for id A, signing in as A reuses that future,
	 * while signing in as B fails the first test and queues a new check.
	 */
	protected boolean hasValidGatekeeperResult(String customerId)
	{
		boolean valid = false;

		if (!customerId.equals(this.customerId))
		{
			Log.info(TAG, "hasValidGatekeeperResult: Customer id does not match");
		}
		else if (gatekeeperResponse == null || gatekeeperResponse.isCancelled())
		{
			Log.info(TAG,
					"hasValidGatekeeperResult: gatekeeper cancelled or is null");
		}
		else
		{
			Log.info(TAG, "hasValidGatekeeperResult: valid");
			valid = true;
		}

		return valid;
	}

	/**
	 * Sign-out
	 * 
	 * @return Future of an AuthenticationRepositoryResult sign out result
	 */
	@Override
	public Future<AuthenticationRepositoryResult> signOut(
			SignOutListener listener)
	{
		// Runs on the serial executor rather than the priority one used for sign-in; it takes no
		// instance lock and leaves the stored futures and customer id untouched.
		ExecutorService executor = Concurrency.INSTANCE
				.getSerialExecutorService();

		return executor.submit(new SignOutCallable(listener));
	}

	/**
	 * Complete the flow for the continue session (duplicate session) case
	 * 
	 * @return Future of AuthenticationRepositoryResult
	 */
	@Override
	public Future<AuthenticationRepositoryResult> completeDuplicateSession(
			SignInListener listener)
	{
		// Relies on the gatekeeper kept in the SecurityContext by the earlier sign-in, because the
		// service's fields were cleared when the duplicate session was reported.
		ExecutorService executor = Concurrency.INSTANCE
				.getPriorityExecutorService();

		return executor.submit(new ContinueSignInCallable(listener));
	}

	/**
	 * Cancel existing sign in attempt.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean cancelSignIn()
	{
		// True when at least one pending future was cancelled; futures that are absent or already
		// done are skipped. Example: gatekeeper done and sign-in still running gives no cancel for
		// the first and a cancel for the second, so the result is true.
		boolean isCancelled = false;
		Log.info(TAG, "Cancelling signin");
		if (gatekeeperResponse != null && !gatekeeperResponse.isDone())
		{
			isCancelled = gatekeeperResponse.cancel(true);
			Log.info(TAG, "Cancelling gatekeeper: cancelled: " + isCancelled);
		}
		if (authenticationResult != null && !authenticationResult.isDone())
		{
			boolean authenticationCancelled = authenticationResult.cancel(true);
			isCancelled |= authenticationCancelled;
			Log.info(TAG,
					"Cancelling authentication: cancelled: "
							+ authenticationCancelled);
		}
		// Resetting only after a real cancellation means that cancelling after a sign-in has
		// finished leaves its signed-in state intact.
		if (isCancelled)
		{
			authenticationReset(true);
		}
		return isCancelled;
	}

	/**
	 * Resets the authentication state back to unauthenticated
	 * 
	 * @param isSignedOut
	 */
	protected synchronized void authenticationReset(boolean isSignedOut)
	{
		Log.info(TAG, "authenticationReset. isSignedOut: " + isSignedOut);
		gatekeeperResponse = null;
		authenticationResult = null;
		customerId = null;

		if (isSignedOut)
		{
			setSecurityContextSignedOut();
		}
	}

	private AuthenticationRepositoryResult handleAuthenticationStatus(
			Gatekeeper gatekeeper, AuthenticationRepositoryResult result,
			SignInListener listener)
	{
		AuthenticationStatus status = result.getAuthenticationStatus();
		// Every status, errors included, is stored in the SecurityContext before any listener
		// callback runs.
		setSecurityContextAuthenticationStatus(status);

		AuthenticationServiceEvent event = new AuthenticationServiceEvent(
				this, result);

		Log.info(TAG, "handleAuthenticationStatus. Status: " + status);

		// Success-like statuses and duplicate session keep the SecurityContext signed in. Failure
		// and error statuses sign it out. Any status not listed falls to the default branch and is
		// reported as an error.
		switch (status)
		{
		case LOGIN_SUCCESS:
		case PASSWD_EXP:
		case LOGIN_FIRSTSIGNIN:
		case MIGRATION_PATH:
			authenticationReset(false);
			listener.signInSuccess(event);
			break;

		case LOGIN_DUPLICATESESSION:
			authenticationReset(false);
			listener.signInDuplicateSession(event);
			break;

		case AUTH_FAILURE:
		case AUTH_INFO:
		case AUTH_TIMEOUT:
		case AUTH_SUSP:
		case AUTH_SELF_SUSP:
		case TEMP_PASSWD_EXP:
		case MIGRATING:
		case OLB_NOACTIVEPROFILES:
		case LOGIN_MULTIPLESESSIONS:
			authenticationReset(true);
			listener.signInFailed(event);
			break;

		case ERROR:
		default:
			authenticationReset(true);
			listener.signInError(event);
			break;
		}

		return result;
	}

	/**
	 * Reports the exception through signInError and returns an ERROR result instead of rethrowing,
	 * so the future completes normally with that status.
	 */
	private AuthenticationRepositoryResult handleAuthenticationException(
			Exception ex, SignInListener listener)
	{
		AuthenticationServiceEvent event = new AuthenticationServiceEvent(
				this, ex);
		authenticationReset(true);
		listener.signInError(event);

		return new AuthenticationRepositoryResult(AuthenticationStatus.ERROR);
	}

	protected AuthenticationRepository getAuthenticationRepository(
			Gatekeeper gatekeeper)
	{
		AuthenticationRepository repository;
		// A null gatekeeper, as when the SecurityContext holds none, selects the OTP repository.
		if (gatekeeper == null)
		{
			repository = otpAuthenticationRepository;
		}
		else
		{
			ServiceFamily serviceFamily = gatekeeper.getServiceFamily();
			
			switch (serviceFamily)
			{
			case OTP:
				repository = otpAuthenticationRepository;
				break;

			case OLB:
				repository = olbAuthenticationRepository;
				break;

			default:
				repository = otpAuthenticationRepository;
				break;
			}
		}

		return repository;
	}

	/**
	 * Exactly five UCode ids count as results that may proceed to sign-in. Every other code,
	 * OLB_SERVICE_OUTAGE included, returns false and is handled by SignInCallable's else branch.
	 */
	protected boolean isGateKeeperUCodeIdValid(UCodeId uCode)
	{
		boolean validUCodeId = false;

		switch (uCode)
		{
		case NO_USER_ID_SUPPLIED:
		case CUSTOMER_NOT_MIGRATED:
		case CUSTOMER_MIGRATED:
		case CUSTOMER_SCHEDULED_FOR_MIGRATION:
		case CUSTOMER_DOES_NOT_EXIST:
			validUCodeId = true;
			break;

		default:
			break;
		}

		return validUCodeId;
	}

	/**
	 * Each of these protected methods wraps one SecurityContext call as a method that subclasses
	 * can override.
	 */
	protected void setSecurityContextSignedOut()
	{
		SecurityContext.INSTANCE.setSignedOut();
	}

	protected void setSecurityContextAuthenticationStatus(
			AuthenticationStatus status)
	{
		SecurityContext.INSTANCE.setAuthenticationStatus(status);
	}

	protected void setSecurityContextServiceFamily(Gatekeeper gatekeeper)
	{
		SecurityContext.INSTANCE.setServiceFamily(gatekeeper);
	}

	protected void setSecurityContextSignedIn(String customerId,
			Gatekeeper gatekeeper)
	{
		SecurityContext.INSTANCE.setSignedIn(customerId, gatekeeper);
	}

	protected Gatekeeper getSecurityContextGatekeeperResult()
	{
		return SecurityContext.INSTANCE.getGatekeeperResult();
	}

	/**
	 * Fetches gatekeeper data for one customer id on an executor thread and records its service
	 * family.
	 */
	protected class GatekeeperCallable implements Callable<Gatekeeper>
	{
		private String customerId;

		public GatekeeperCallable(String customerId)
		{
			this.customerId = customerId;
		}

		@Override
		public Gatekeeper call() throws Exception
		{
			RepositoryResult<Gatekeeper> result = gatekeeperRepository
					.getIntData(customerId);

			Gatekeeper response = result.getContent();

			// Must run before the next statement, which reads the service family back from the
			// SecurityContext to store it in Preferences.
			setSecurityContextServiceFamily(response);

			// Store the service family so the login screen can read it.
			Preferences.setValue(Keys.SERVICE_FAMILY_LOGIN, SecurityContext.INSTANCE.getServiceFamily().toString());

			Log.debug(TAG, "Gatekeeper request finished.");

			return response;
		}
	}

	/**
	 * Waits for the captured gatekeeper future, marks the customer signed in, then builds the
	 * final request and sends it to the repository chosen by service family.
	 */
	protected class SignInCallable implements Callable<AuthenticationRepositoryResult>
	{
		private SignInData signInData;

		private SignInListener listener;

		private Future<Gatekeeper> gatekeeperFuture;

		private String gatekeeperCustomerId;

		public SignInCallable(SignInData signInData, SignInListener listener)
		{
			this.signInData = signInData;
			this.listener = listener;
			this.gatekeeperFuture = gatekeeperResponse;
			this.gatekeeperCustomerId = customerId;
		}

		@Override
		public AuthenticationRepositoryResult call() throws Exception
		{
			AuthenticationRepositoryResult result;
			Gatekeeper gatekeeper;

			try
			{
				// throws NullPointerException if no gatekeeper request is queued
				gatekeeper = gatekeeperFuture.get();
				// A future that completes with null is routed through the same catch as a failed
				// one.
				if (gatekeeper == null)
				{
					throw new NullPointerException(
							"Gatekeeper response is null.");
				}

				// Uses the customer id captured at creation, which is the id the gatekeeper
				// request was queued for.
				setSecurityContextSignedIn(gatekeeperCustomerId, gatekeeper);
			}
			catch (Exception ex)
			{
				// Any failure here, such as a cancelled or failed gatekeeper future surfacing from
				// get, signs out and reports signInError. The listener reference is then dropped.
				Log.info(TAG, "SignInCallable. Error");
				result = handleAuthenticationException(ex, listener);
				listener = null;
				return result;
			}

			// The customer is already marked signed in here; each failure branch below calls
			// authenticationReset(true), which marks them signed out again.
			UCodeId uCode = gatekeeper.getReference().getUCodeId();

			if (isGateKeeperUCodeIdValid(uCode))
			{
				KeyMap keyMap = gatekeeper.getKeymap();

				String halgm = keyMap.getHalgm();

				Operation authOperation = gatekeeper.getOperation("auth");

				URI baseUri = gatekeeper.getReference().getLocation();
				// java.net.URI rules apply: a relative submit-to URI resolves against the
				// gatekeeper location, and an absolute one replaces it.
				URI submitToUri = baseUri.resolve(authOperation
						.getSubmitToUri());

				// Starts from the caller's options when present, otherwise from an empty builder,
				// then sets brand, URI and halgm from the gatekeeper.
				SignInOptions options = (signInData.getOptions() != null ? SignInOptions
						.newBuilder(signInData.getOptions()) : SignInOptions.newBuilder()).brand("wbc")
						.uri(submitToUri).halgm(halgm).build();

				// The password sent is the key map's transformation of the entered one; the
				// options are the ones built just above.
				SignInData updatedSignInData = SignInData
						.newBuilder(signInData)
						.password(keyMap.transformPassword(signInData.getPassword()))
						.options(options)
						.build();

				AuthenticationRepository repository = getAuthenticationRepository(gatekeeper);

				try
				{
					result = repository.signIn(updatedSignInData);

					result = handleAuthenticationStatus(gatekeeper, result,
							listener);
				}
				catch (RepositoryException ex)
				{
					Log.info(TAG, "SignInCallable. Error");
					result = handleAuthenticationException(ex, listener);
				}
				finally
				{
					Log.debug(TAG, "SignInCallable request finished.");
					listener = null;
				}
			}
			else
			{
				// The outage code is reported as BankingUnavailableException; any other code that
				// was not accepted is reported as a GatekeeperException carrying it.
				switch (uCode)
				{
				case OLB_SERVICE_OUTAGE:
					result = handleAuthenticationException(new BankingUnavailableException(), listener);
					listener = null;
					break;
	
				default:
					result = handleAuthenticationException(new GatekeeperException("Unhandled UCode ID", uCode), listener);
					listener = null;
					break;
				}
			}

			return result;
		}
	}

	/**
	 * Completes a sign-in reported as a duplicate session and routes its result through the same
	 * status handling as a normal sign-in.
	 */
	private class ContinueSignInCallable implements Callable<AuthenticationRepositoryResult>
	{
		private SignInListener listener;

		public ContinueSignInCallable(SignInListener listener)
		{
			this.listener = listener;
		}

		@Override
		public AuthenticationRepositoryResult call() throws Exception
		{
			AuthenticationRepositoryResult result;
			Gatekeeper gatekeeperResponse = getSecurityContextGatekeeperResult();

			// With no gatekeeper in the SecurityContext this falls back to the OTP repository.
			AuthenticationRepository repository = getAuthenticationRepository(gatekeeperResponse);

			try
			{
				result = repository.continueSignIn();

				result = handleAuthenticationStatus(gatekeeperResponse,
						result, listener);
			}
			catch (RepositoryException ex)
			{
				Log.info(TAG, "ContinueSignInCallable. Error");
				result = handleAuthenticationException(ex, listener);
			}
			finally
			{
				Log.debug(TAG, "ContinueSignInCallable request finished.");
				listener = null;
			}

			return result;
		}
	}

	/**
	 * Signs out through the repository matching the stored gatekeeper and marks the
	 * SecurityContext signed out whether the call succeeds or throws RepositoryException.
	 */
	private class SignOutCallable implements Callable<AuthenticationRepositoryResult>
	{
		private SignOutListener listener;

		public SignOutCallable(SignOutListener listener)
		{
			this.listener = listener;
		}

		@Override
		public AuthenticationRepositoryResult call() throws Exception
		{
			AuthenticationRepositoryResult result;
			Gatekeeper gatekeeperResponse = getSecurityContextGatekeeperResult();

			AuthenticationRepository repository = getAuthenticationRepository(gatekeeperResponse);

			try
			{
				result = repository.signOut();

				AuthenticationServiceEvent event = new AuthenticationServiceEvent(
						DefaultAuthenticationService.this, result);

				setSecurityContextSignedOut();

				listener.signOutSuccess(event);
			}
			catch (RepositoryException ex)
			{
				Log.info(TAG, "SignOutCallable. Error");
				// On repository failure an ERROR result is built here, so the future still
				// completes normally and the listener receives signOutError.
				result = new AuthenticationRepositoryResult(
						AuthenticationStatus.ERROR);

				AuthenticationServiceEvent event = new AuthenticationServiceEvent(
						DefaultAuthenticationService.this, result);

				setSecurityContextSignedOut();

				listener.signOutError(event);
			}
			finally
			{
				Log.debug(TAG, "SignOutCallable request finished.");
				listener = null;
			}

			return result;
		}
	}
}
