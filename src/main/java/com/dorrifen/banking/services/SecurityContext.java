/*
 * Holds the application's shared session state in a single enum constant with no synchronization:
 * environment, application type, sign-in status, customer details, service family, gatekeeper
 * result and authentication status. Signing in stores the customer id and gatekeeper result, and
 * getBaseUri then prefers the gatekeeper's location over the environment. Several methods also
 * write cookies through Cookies. setApplicationType rewrites the device cookie,
 * setServiceFamily(Gatekeeper) picks a family and rewrites the service cookies, and clear resets
 * every field except environment before rebuilding the cookies. The device cookie depends on both
 * application type and service family, so its value reflects whichever of them was set before the
 * last cookie write.
 */
package com.dorrifen.banking.services;

import com.dorrifen.banking.Profile;
import com.dorrifen.banking.UCodeId;
import com.dorrifen.banking.authentication.AuthenticationStatus;
import com.dorrifen.banking.authentication.model.Gatekeeper;
import com.dorrifen.banking.commons.cookies.Cookie;
import com.dorrifen.banking.commons.cookies.CookieFactory;
import com.dorrifen.banking.commons.cookies.Cookies;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.security.Crypto;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Security Context that provides an encapsulation of information about the current secure state of the application
 */
public enum SecurityContext {

    /**
     * As an enum constant, this is the only instance, so every caller reads and writes the same
     * fields.
     */
    INSTANCE;

    /** The target URI */
    private URI targetUri;

    /** Application environment */
    private Environment environment = Environment.PROD;

    /** The current type of application */
    private ApplicationType applicationType = ApplicationType.HYBRID;

    /** The current state of the session */
    private SessionStatus sessionStatus = SessionStatus.SIGNED_OUT;

    /** The request validator token */
    private String requestValidator;

    /** The unique id of the customer if signed in */
    private String customerId;

    /** The profiles for the customer if signed in */
    private List<Profile> profiles = null;

    /** The selected profile for the customer if signed in */
    private Profile selectedProfile = null;

    /** The current service family */
    private ServiceFamily serviceFamily = ServiceFamily.OTP;

    /** The gatekeeper result given on sign in */
    private Gatekeeper gatekeeperResult;

    /** The current authentication status */
    private AuthenticationStatus authenticationStatus;

    public Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public ApplicationType getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(ApplicationType applicationType) {
        this.applicationType = applicationType;
        // The device cookie is recomputed here from the current service family, but
        // setServiceFamily(ServiceFamily) on its own does not refresh it.
        setApplicationTypeCookie();
    }

    public boolean isNative() {
        return ApplicationType.NATIVE == this.applicationType;
    }

    public boolean isHybrid() {
        return ApplicationType.HYBRID == this.applicationType;
    }

    public boolean isSignedIn() {
        return SessionStatus.SIGNED_IN == sessionStatus;
    }

    public void setSignedIn(String customerId, Gatekeeper gatekeeperResult) {
        // Only the session status, customer id and gatekeeper result change; the service family
        // and cookies stay as they are until setServiceFamily(Gatekeeper) is called separately.
        this.sessionStatus = SessionStatus.SIGNED_IN;
        this.customerId = customerId;
        this.gatekeeperResult = gatekeeperResult;
    }

    public boolean isSignedOut() {
        return SessionStatus.SIGNED_OUT == sessionStatus;
    }

    public void setSignedOut() {
        this.sessionStatus = SessionStatus.SIGNED_OUT;
        // clear also resets the application type to HYBRID and the service family to OTP, and it
        // rebuilds the cookies.
        clear();
    }

    /**
     * Uses the gatekeeper location if one is given, otherwise the environment's base URI
     */
    public URI getBaseUri() {
        return gatekeeperResult != null && gatekeeperResult.getReference().hasLocation()
                ? gatekeeperResult.getReference().getLocation() : this.environment.getBaseUri();
    }

    public URI getTargetUri() {
        return targetUri;
    }

    public void setTargetUri(URI targetUri) {
        this.targetUri = targetUri;
    }

    public AuthenticationStatus getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(AuthenticationStatus authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    public void setTargetUri(String targetUri) {
        // URI.create throws IllegalArgumentException on a malformed string, and the earlier target
        // is left in place because the assignment never happens.
        this.targetUri = URI.create(targetUri);
    }

    public ServiceFamily getServiceFamily() {
        return serviceFamily;
    }

    public void setServiceFamily(ServiceFamily serviceFamily) {
        this.serviceFamily = serviceFamily;
    }

    /**
     * Picks the service family from the gatekeeper's migration status and resets the service cookies
     */
    public void setServiceFamily(Gatekeeper gatekeeper) {
        // A null UCodeId makes the switch throw NullPointerException before the family or any
        // cookie changes.
        UCodeId uCodeId = gatekeeper.getReference().getUCodeId();

        // Customers not migrated or only scheduled for migration get OLB; every other code gets
        // OTP.
        switch (uCodeId) {
            case CUSTOMER_NOT_MIGRATED:
            case CUSTOMER_SCHEDULED_FOR_MIGRATION:
                setServiceFamily(ServiceFamily.OLB);
                break;
            default:
                setServiceFamily(ServiceFamily.OTP);
        }

        // The cookies are written after the family is chosen, because the device cookie and the
        // OLB-only cookies depend on it.
        setServiceCookies();
    }

    /**
     * Sets Application Type related cookies
     */

    private void setApplicationTypeCookie() {
        // Only NATIVE together with OTP gets nativeapplication; HYBRID, or NATIVE under OLB, gets
        // mobile.
        if(ApplicationType.NATIVE == this.applicationType
            && ServiceFamily.OTP == this.serviceFamily) {
            Cookies.addCookie(CookieFactory.newInstance().newCookie("wbc_device", "nativeapplication"));
        }
        else {
            Cookies.addCookie(CookieFactory.newInstance().newCookie("wbc_device", "mobile"));
        }
    }

    private void setServiceCookies() {
        // The fully qualified name is needed because this package's own Environment enum shadows
        // the commons Environment class.
        String appVersion = com.dorrifen.banking.commons.environment.Environment.getAppVersionString();
        String devicePrint = com.dorrifen.banking.commons.environment.Environment.getDevicePrint();
        String visitorId = com.dorrifen.banking.commons.environment.Environment.getVisitorId();

        setApplicationTypeCookie();
        Cookies.addCookie(CookieFactory.newInstance().newCookie("AppVersion", appVersion));
        Cookies.addCookie(CookieFactory.newInstance().newCookie("pm_fp", devicePrint));
        Cookies.addCookie(CookieFactory.newInstance().newCookie("esisapp", "mobile"));
        Cookies.addCookie(CookieFactory.newInstance().newCookie("devicetype", "mobile"));
        Cookies.addCookie(CookieFactory.newInstance().newCookie("s_vid", visitorId));
        // AppVersion carries the raw version string, and a_vid carries its hex hash.
        setAppVersionCheckCookie(appVersion);

        // PLAB and checker are added only under OLB; switching to OTP does not remove them in this
        // method.
        if (ServiceFamily.OLB == this.serviceFamily) {
            Cookies.addCookie(CookieFactory.newInstance().newCookie("PLAB", "mobile"));
            Cookies.addCookie(CookieFactory.newInstance().newCookie("checker", "cookiesEnabled"));
        }
    }

    /**
     * Adds a secure cookie holding the hex hash of the app version
     */
    public void setAppVersionCheckCookie(String appVersionString){
        Cookie cookie = null;
        try {
            // If hashing fails, the error is logged, no a_vid cookie is added, and the caller sees
            // no exception.
            cookie = CookieFactory.newInstance().newCookie("a_vid", Crypto.hexHash(appVersionString));
            // Secure limits the cookie to HTTPS requests, and HttpOnly false leaves it readable by
            // page scripts.
            cookie.setSecure(true);
            cookie.setHttpOnly(false);
            Cookies.addCookie(cookie);
        }
        catch (UnsupportedEncodingException e) {
            Log.error("SecurityContext", e);
        } catch (NoSuchAlgorithmException e) {
            Log.error("SecurityContext", e);
        }
    }

    public String getRequestValidator() {
        return requestValidator;
    }

    public void setRequestValidator(String requestValidator) {
        this.requestValidator = requestValidator;
    }

    public Gatekeeper getGatekeeperResult() {
        return gatekeeperResult;
    }

    public String getCustomerId() {
        return customerId;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

    public Profile getSelectedProfile() {
        return selectedProfile;
    }

    public void changeProfile(Profile newProfile) {
        // Accepts any profile, including null, without checking it against getProfiles.
        selectedProfile = newProfile;
    }

    /**
     * Reset the security context to the default state
     */
    public void clear() {
        // Environment is the only field not reset, so the selected environment survives sign-out.
        this.applicationType = ApplicationType.HYBRID;
        this.sessionStatus = SessionStatus.SIGNED_OUT;
        this.targetUri = null;
        this.authenticationStatus = null;
        this.requestValidator = null;
        this.serviceFamily = ServiceFamily.OTP;
        this.customerId = null;
        this.gatekeeperResult = null;
        this.profiles = null;
        this.selectedProfile = null;

        // Cookies are cleared first and then re-added from the defaults just set, so afterwards
        // wbc_device is mobile and PLAB and checker are not re-added.
        Cookies.clear(false);
        setServiceCookies();
    }
}
