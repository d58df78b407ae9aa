/*
 * Signs a customer in, keeps a session alive and signs out over HTTP, turning the server's
 * redirect chain into an AuthenticationStatus. signIn posts a form-encoded body, with the password
 * and halgm percent-encoded, then hands any non-200 reply to processSuccessfulResponse. That
 * method walks the 302 Location headers and classifies each one by its status and by substrings of
 * the lowercased URI. Several outcomes record the target URI in the shared SecurityContext
 * singleton. signOut runs a SignOutCallable on the shared parallel executor and waits for it,
 * while continueSignIn posts to the keep-alive path; each request sends the version header and
 * attaches a cookie store only when getCookieStore returns one.
 */
package com.dorrifen.banking.authentication.services.proxy.impl;

import com.dorrifen.banking.authentication.AuthenticationStatus;
import com.dorrifen.banking.authentication.BankingUnavailableException;
import com.dorrifen.banking.authentication.model.SignInData;
import com.dorrifen.banking.authentication.services.proxy.AuthenticationProxyResult;
import com.dorrifen.banking.authentication.services.proxy.OTPAuthenticationProxy;
import com.dorrifen.banking.commons.concurrent.Concurrency;
import com.dorrifen.banking.commons.http.HttpClient;
import com.dorrifen.banking.commons.http.HttpClientException;
import com.dorrifen.banking.commons.http.HttpClientFactory;
import com.dorrifen.banking.commons.http.HttpRequest;
import com.dorrifen.banking.commons.http.HttpResponse;
import com.dorrifen.banking.commons.http.HttpStatus;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.util.StringUtil;
import com.dorrifen.banking.services.SecurityContext;
import com.dorrifen.banking.services.proxy.ProxyException;

import java.net.CookieStore;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Holds no state of its own beyond SecurityContext; subclasses can override getCookieStore and
 * shouldRedirectPastLoginSuccess and reuse processSuccessfulResponse.
 */
public class DefaultOTPAuthenticationProxy implements OTPAuthenticationProxy {
    /**
     * signOut resolves this against the SecurityContext base URI.
     */
    private static final String WEBSEAL_SIGNOUT_PATH = "/pkmslogout";
    private static final String CONTINUE_SIGNIN_PATH = "/secure/banking/home/keepalive";
    private static final String SIGNOUT_PATH = "/wbc/banking/handler?TAM_OP=logout";
    /**
     * These markers are matched as substrings of the lowercased Location, so they must stay
     * lowercase or they can never match.
     */
    private static final String DUPLICATE_ACTIVE_SESSION = "duplicateactivesession";
    private static final String MULTIPLE_SESSIONS = "multiplesessions";
    private static final String APP_ACTION_UNAVAILABLE = "appaction=unavailable";
    private static final String DASHBOARD = "dashboard";
    private static final String GROUPS = "groups";
    private static final String INIT = "init";
    /**
     * Sent with the value "1" on every request made in this class; protected so subclasses can
     * send the same header.
     */
    protected static final String SERVICES_VERSION_HEADER = "X-Client-API-Version";

    private final static String TAG = DefaultOTPAuthenticationProxy.class.getSimpleName();

    /**
     * Runs one sign-out request with its own HttpClient; the finally closes the response and
     * disconnects the client even when connect throws.
     */
    private class SignOutCallable implements Callable<AuthenticationProxyResult> {
        private URI signOutUri;

        public SignOutCallable(URI signOutUri) {
            this.signOutUri = signOutUri;
        }

        @Override
        public AuthenticationProxyResult call() throws Exception {
            Log.debug(TAG, "Calling signOut: " + this.signOutUri);
            HttpClient httpClient = HttpClientFactory.newInstance().newHttpClient();
            HttpResponse httpResponse = null;
            HttpRequest.Builder httpRequestBuilder = new HttpRequest.Builder(this.signOutUri)
                    .header(SERVICES_VERSION_HEADER, "1").followRedirects(true);
            CookieStore cookieStore = getCookieStore();
            if (cookieStore != null) {
                httpRequestBuilder.cookieStore(cookieStore);
            }
            AuthenticationProxyResult result;
			try {
                httpResponse = httpClient.connect(httpRequestBuilder.build());
				// Any response, even an error status, gives LOGOUT and sets the target URI from
				// the response's request URI; only an HttpClientException gives ERROR.
				result = createAuthenticationProxyResult(httpResponse, AuthenticationStatus.LOGOUT);
            } catch (HttpClientException e) {
                Log.debug(TAG, "Sign Out failed!");
                result = new AuthenticationProxyResult(AuthenticationStatus.ERROR);
            } finally {
                try {
                    if (httpResponse != null) {
                        httpResponse.close();
                    }
                    if (httpClient != null) {
                        httpClient.disconnect();
                    }
                } catch (HttpClientException e) {
                    Log.warn(TAG, "Failed to close Sign-out HttpResponse");
                }
            }
			
			return result;
        }
    }

	public DefaultOTPAuthenticationProxy() {
    }

    @Override
    public AuthenticationProxyResult signIn(final SignInData signInData) throws ProxyException {

		// Options is checked first because halgm, brand and the sign-in URI are all read from it.
		if (signInData == null || signInData.getOptions() == null) {
				throw new IllegalArgumentException();
		}

		String halgm = signInData.getOptions().getHalgm();

		String customerId = signInData.getCustomerId();
        String encryptedPassword = signInData.getPassword();
        String brand = signInData.getOptions().getBrand();
        URI signInUri = signInData.getOptions().getUri();
		
		// Missing fields raise IllegalArgumentException rather than ProxyException, which keeps
		// bad input apart from network failures.
		if (customerId == null || encryptedPassword == null || signInUri == null || halgm == null || brand == null) {
				throw new IllegalArgumentException();
		}

        StringBuilder postBuffer = new StringBuilder();
        // brand and username go in unencoded, and only password and halgm pass through
        // encodeParameter; for example, password "a=b" is sent as "password=a%3Db".
        postBuffer.append("brand=").append(brand);
        postBuffer.append("&password=").append(encodeParameter(encryptedPassword));
        postBuffer.append("&username=").append(customerId);
        postBuffer.append("&halgm=").append(encodeParameter(halgm));

        HttpClient httpClient = HttpClientFactory.newInstance().newHttpClient();
        HttpResponse httpResponse;
        
		try {

            // Redirects are turned off so that the 302 chain reaches processSuccessfulResponse,
            // which needs each Location header to classify the outcome.
            HttpRequest.Builder httpRequestBuilder = new HttpRequest.Builder(signInUri)
                    .header(SERVICES_VERSION_HEADER, "1").followRedirects(false)
                    .post(postBuffer.toString(), "application/x-www-form-urlencoded");
            CookieStore cookieStore = getCookieStore();
            if (cookieStore != null) {
               httpRequestBuilder.cookieStore(cookieStore);
            }
            httpResponse = httpClient.connect(httpRequestBuilder.build(), true);
        } catch (HttpClientException e) {
            // The client is released here because the later finally is only reached once a
            // response exists.
            httpClient.disconnect();
            throw new ProxyException(e);
        }

        try {
            // A plain 200 means the server did not redirect, which this flow treats as failure;
            // any other status goes on, and processSuccessfulResponse returns ERROR when it is not
            // a 302.
            if (HttpStatus.OK == httpResponse.getStatus()) {
                throw new ProxyException(
                        "Invalid Authentication HTTP Status: " + httpResponse.getStatus());
            }

            return processSuccessfulResponse(httpClient,
                    httpResponse, signInData.getOptions().isFollowRedirection());
        } finally {
            // Closes the initial response, which processSuccessfulResponse leaves open; that
            // method closes only the responses it fetched itself.
            closeResponse(httpResponse);
            httpClient.disconnect();
        }
    }

    @Override
    public CookieStore getCookieStore() {
        // Returns no cookie store, so requests here go without one unless a subclass overrides
        // this method.
        return null;
    }

    @Override
    public AuthenticationProxyResult signOut() throws ProxyException {
        // The request is submitted to the shared executor and then waited on, so the caller still
        // blocks until sign-out finishes.
        Future<AuthenticationProxyResult> websealResult = callSignOut(
                SecurityContext.INSTANCE.getBaseUri().resolve(WEBSEAL_SIGNOUT_PATH));

        AuthenticationProxyResult result;
        try {
            result = websealResult.get();
        } catch (ExecutionException | InterruptedException e) {
            // Restores the interrupt flag that get() cleared; either failure becomes an ERROR
            // result rather than an exception.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            result = new AuthenticationProxyResult(AuthenticationStatus.ERROR);
        }
        return result;
    }

    @Override
    public AuthenticationProxyResult continueSignIn() throws ProxyException {
        // Posts with an empty body and follows redirects, so the target URI comes from the
        // response instead of a Location header.
        URI signInUri = SecurityContext.INSTANCE.getBaseUri().resolve(CONTINUE_SIGNIN_PATH);

        HttpClient httpClient = HttpClientFactory.newInstance().newHttpClient();

        try {
            HttpRequest.Builder httpRequestBuilder = new HttpRequest.Builder(signInUri)
                    .header(SERVICES_VERSION_HEADER, "1").post().followRedirects(true);
            CookieStore cookieStore = getCookieStore();
            if (cookieStore != null) {
                httpRequestBuilder.cookieStore(cookieStore);
            }

            HttpResponse httpResponse = httpClient.connect(httpRequestBuilder.build());
            // Any status from the server counts as LOGIN_SUCCESS; only an HttpClientException
            // becomes a ProxyException.
            AuthenticationProxyResult result = createAuthenticationProxyResult(httpResponse,
                    AuthenticationStatus.LOGIN_SUCCESS);
            // Closed before returning; the finally only disconnects the client.
            closeResponse(httpResponse);
            return result;
			
        } catch (HttpClientException e) {
            throw new ProxyException(e);
        } finally {
            httpClient.disconnect();
        }
    }

    /**
     * Percent-encodes each UTF-8 byte that is a reserved URL character or not ASCII, for example "a=b+c"
     * becomes "a%3Db%2Bc". Other bytes are appended as they are. The password and halgm are
     * passed through here.
     */
    private String encodeParameter(String value) {
        StringBuffer buffer = new StringBuffer();

        // Bytes of non-ASCII characters are negative as Java bytes, so b < 0 catches every byte of
        // a multibyte UTF-8 sequence; for example, "é" is C3 A9 and becomes "%C3%A9".
        for (byte b : value.getBytes(Charset.forName("UTF-8"))) {
            // A lone negative byte decodes to a replacement character, but b < 0 is tested first,
            // so that string is only used for ASCII bytes.
            String ch = new String(new byte[] { b }, Charset.forName("UTF-8"));
            if (b < 0 || "!*'();:=&@+$,/?%#[]".contains(ch)) {
                // "%%" is a literal percent sign, followed by the byte in uppercase hex; for
                // example, '=' (0x3D) becomes %3D.
                buffer.append(String.format("%%%X", b));
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    /**
     * Process and return the result of a response from the Server.
     *
     * @param client         HttpClient used to follow redirects
     * @param response       Initial response from the signin POST
     * @param followRedirect Whether to keep following redirects after a redirect to the dashboard
     * @return An {@link AuthenticationProxyResult} for the result of the Request
     * @throws ProxyException If an error occured when following a redirect or the location Header does not contain a known URI pattern
     */
    protected AuthenticationProxyResult processSuccessfulResponse(HttpClient client, HttpResponse response, boolean followRedirect) throws ProxyException {
        String location = response.getHeader("location");
        HttpStatus status = response.getStatus();
        // Kept to tell the caller's response apart from responses fetched here, which this method
        // has to close itself.
        HttpResponse initialResponse = response;
        boolean loggedIn = false;

        // Stays ERROR when the first response is not a 302, because the loop then never runs.
        AuthenticationStatus authStatus = AuthenticationStatus.ERROR;

        boolean redirect = true;

        // Each pass classifies the current Location and, while redirect stays true, fetches it and
        // reads the next status and Location; the loop ends on a non-302 or when a case stops
        // redirecting, and the last status assigned is returned.
        while (HttpStatus.MOVED_TEMPORARILY == status && redirect) {
            if (location == null) {
                throw new ProxyException("Received 302 Moved Temporarily with no location header");
            }
            Log.debug(TAG, "OTP Auth Redirect Location: " + location);

            String locationLowerCase = StringUtil.toLowerCase(location);

            // Checked before classification, so this marker ends sign-in with
            // BankingUnavailableException whatever else the Location contains.
            if (locationLowerCase.contains(APP_ACTION_UNAVAILABLE)) {
                throw new BankingUnavailableException();
            }

            // Classification uses the location in its original case; only the substring checks
            // below use the lowercase copy.
            authStatus = AuthenticationStatus.fromTamOp(location);

			Log.info(TAG, "Auth: " + authStatus);

            switch (authStatus) {
                case AUTH_FAILURE:
                case AUTH_INFO:
                case AUTH_SUSP:
                case AUTH_SELF_SUSP:
                case AUTH_TIMEOUT:
                case ERROR:
                case TEMP_PASSWD_EXP:
                case NO_ACTIVE_PROFILES:
                case OLB_NOACTIVEPROFILES:
                case LOGIN_MULTIPLESESSIONS:
                    // Final outcomes: stop following and return this status unchanged.
                    redirect = false;
                    break;
                // An expired password still counts as signed in; the Location is stored as the
                // target URI.
                case PASSWD_EXP:
                    loggedIn = true;
                    redirect = false;
                    SecurityContext.INSTANCE.setTargetUri(location);
                    break;
                case LOGIN_SUCCESS:
                    loggedIn = true;
                    // The default hook keeps following, so a later dashboard or session redirect
                    // can refine the status.
                    redirect = shouldRedirectPastLoginSuccess();
                    break;
                case NOT_FOUND:
                    // Substrings are tested in this order, so a Location that contains both
                    // "dashboard" and "groups" takes the dashboard branch.
                    if (loggedIn) {
                        if (locationLowerCase.contains(DASHBOARD)) {
                            authStatus = AuthenticationStatus.LOGIN_SUCCESS;
                            SecurityContext.INSTANCE.setTargetUri(location);
                            // Dashboard is the only marker that can keep following, and only when
                            // the caller's options asked for it.
                            redirect = followRedirect;
                        } else if (locationLowerCase.contains(DUPLICATE_ACTIVE_SESSION)) {
                            authStatus = AuthenticationStatus.LOGIN_DUPLICATESESSION;
                            redirect = false;
                            SecurityContext.INSTANCE.setTargetUri(location);
                        } else if (locationLowerCase.contains(MULTIPLE_SESSIONS)) {
                            authStatus = AuthenticationStatus.LOGIN_MULTIPLESESSIONS;
                            redirect = false;
                            SecurityContext.INSTANCE.setTargetUri(location);
                        } else if (locationLowerCase.contains(GROUPS)) {
                            authStatus = AuthenticationStatus.LOGIN_SUCCESS;
                            redirect = false;
                            SecurityContext.INSTANCE.setTargetUri(location);
                        } else if (locationLowerCase.contains(INIT)) {
                            authStatus = AuthenticationStatus.LOGIN_FIRSTSIGNIN;
                            redirect = false;
                            SecurityContext.INSTANCE.setTargetUri(location);
                        } else {
                            // Once signed in, an unrecognised redirect aborts instead of guessing
                            // a status.
                            throw new ProxyException("Unknown redirect to uri " + location);
                        }
                    } else {
                        //Keep following redirects until you arrive at something logged in.
                        redirect = true;
                    }
                    break;
                default:
                    // Any status not handled above makes the whole sign-in fail with a
                    // ProxyException.
                    throw new ProxyException("Could not identify auth status from uri " + location);
            }

            // status has not changed since the loop test, so in effect this checks only redirect.
            if (HttpStatus.MOVED_TEMPORARILY == status && redirect) {
                try {
                    HttpRequest.Builder httpRequestBuilder = new HttpRequest.Builder(URI.create(location))
                            .followRedirects(false)
                            .ignoreResponseContent(true)
                            .header(SERVICES_VERSION_HEADER, "1");
                    CookieStore cookieStore = getCookieStore();
                    if (cookieStore != null) {
                        httpRequestBuilder.cookieStore(cookieStore);
                    }

                    // Closes the previous hop before replacing it, but never the caller's initial
                    // response.
                    if (response != initialResponse) {
                        closeResponse(response);
                    }
                    // The new status and Location drive the next pass of the loop.
                    response = client.connect(httpRequestBuilder.build(), true);
                    location = response.getHeader("location");
                    status = response.getStatus();
                } catch (HttpClientException e) {
                    throw new ProxyException(e);
                }

            }
        }

        // On normal exit, the last response fetched here is closed; the initial one is left for
        // signIn to close.
        if (response != initialResponse) {
            closeResponse(response);
        }
        return new AuthenticationProxyResult(authStatus);
    }

    /**
     * Hook for subclasses: returning false stops the chain at the first LOGIN_SUCCESS redirect.
     */
    protected boolean shouldRedirectPastLoginSuccess() {
        return true;
    }

    private Future<AuthenticationProxyResult> callSignOut(URI signOutUri) {
        SignOutCallable signOutCallable = new SignOutCallable(signOutUri);

        // Sign-out runs on the shared parallel executor rather than on a thread of its own.
        ExecutorService executor = Concurrency.INSTANCE.getParallelExecutorService();
        return executor.submit(signOutCallable);
    }

    private AuthenticationProxyResult createAuthenticationProxyResult(HttpResponse httpResponse,
                                                                      AuthenticationStatus authenticationStatus) {
        // A null response leaves the current target URI unchanged but still yields the given
        // status.
        if (httpResponse != null) {
            SecurityContext.INSTANCE.setTargetUri(httpResponse.getRequestUri());
        }
        return new AuthenticationProxyResult(authenticationStatus);
    }

    private void closeResponse(HttpResponse httpResponse) {
        // Accepts null so callers need no check; a failure to close is only logged, so cleanup
        // never throws.
        if (httpResponse == null) {
            return;
        }
        try {
            httpResponse.close();
        } catch (HttpClientException e) {
            Log.warn(TAG, "Failed to close HttpResponse");
        }
    }
}
