/*
 * Talks to the simplified logon service. Each public request method records what kind of request
 * it is and which listener should hear the outcome, builds an HttpTransport carrying the user
 * agent, device ID and client API version, and hands it to HttpBase.query with this object as the
 * response listener. Logon, register and deregister requests are also entered in a shared timeout
 * list and armed with a 30-second timer, so the real reply and the timer race and only one of them
 * reports the request. responseReceived routes every reply by the single shared type field to a
 * parser, so a reply is handled as whatever kind the latest call set. The parsers turn the HTTP
 * status, transport errors or JSON body into a FOLLOWING_ACTION callback. Token, logon option and
 * blocking flags persist in secure preferences, which the static helpers read back.
 */
package org.telratro.base.businessconnect.logic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dorrifen.banking.commons.config.Config;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.base.ApplicationBase;
import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.base.businessconnect.constant.DefaultSharedPreferencesKeys;
import org.telratro.ng.recipe.base.HttpBase;
import org.telratro.ng.recipe.base.HttpBase.HttpTransport;
import org.telratro.ng.recipe.base.HttpBase.StringData;
import org.telratro.ng.recipe.environment.Environment;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the HttpBase response listener for every request it sends, so all replies, and the
 * timer-driven timeout reports, come back through responseReceived below.
 */
public class SLSimplifiedLogonManager
        implements HttpBase.HttpResponseListener {

    /**
     * Selects the parser for the next reply. BLOCKCHECKING also makes responseReceived skip the
     * timeout list, because checkSLBlocking never arms a timer.
     */
    private enum REQUEST_TYPE {
        LOGON,
        REGISTER,
        DEREGISTER,
        BLOCKCHECKING
    }

    private static final String TAG = SLSimplifiedLogonManager.class
            .getSimpleName();
    /**
     * Set to true by the token-based logons and cleared by the full-credential logon, so that a
     * full-credential logon can still be offered registration.
     */
    private boolean isSimplifiedLogon = false;
    /**
     * Receives every outcome of logon, register and deregister; each of those calls replaces it.
     * checkSLBlocking leaves it untouched, because block-check results go to preferences and the
     * current activity instead.
     */
    private SimplifiedLogonResponseListener simpleLogonListener;
    /**
     * Written by every request method just before sending, and read only when a reply arrives. A
     * second call made before the first reply lands therefore changes how that first reply is
     * parsed.
     */
    private REQUEST_TYPE type;
    /**
     * Used only to look up localized error strings for the ErrorForUI messages.
     */
    private BCActivityBase activityBase;
    /**
     * Pending requests mapped to a timed-out flag: false means waiting, true means the timer fired
     * first. An absent key means the request was already reported. Created lazily on the first
     * armed request.
     */
    private Hashtable<HttpTransport, Boolean> htTimeoutCheckList;

    /**
     * Static, so it is shared by every instance. It is computed once and then reused by
     * getDeviceId.
     */
    private static String deviceID;
    /**
     * Static cache of the generated user agent. It stays null if generation threw, and the request
     * methods then send no User-Agent header.
     */
    private static String userAgent;
    /**
     * Base address that endpoint names such as mbapplogon are appended to by plain concatenation,
     * so the configured value must already end in the path separator.
     */
    private String simplifiedLogonUrl;
    /**
     * Full GET address; checkSLBlocking URL-encodes everything after its first '=' before use.
     */
    private String blockCheckingUrl;
    private String clientAPIVersion;

    /**
     * Saved by registerLogon so that parseRegisterResponse can persist the option alongside the
     * new token.
     */
    private String strLogonOption;
    /**
     * Session ID passed into registerLogon; parseRegisterResponse hands it back with
     * SHOW_LOGON_REGISTER_SUC because the register reply itself is only read for the token.
     */
    private String strSessionID;

    /**
     * Tells the listener what to do next. The sessionId argument of the callback carries a
     * session, null, or, for SHOW_ALL_CREDENTIALS_LOGON and CHANGE_SECURITY_NUM_LENGTH, the
     * service's error message.
     */
    public enum FOLLOWING_ACTION {
        GO_DIRECT_TO_MOBILE_BANKING,
        SHOW_SIMPLE_LOGON_REGISTER_OPTION,
        SHOW_LOGON_REGISTER_SUC,
        SHOW_ALL_CREDENTIALS_LOGON,
        CHANGE_SECURITY_NUM_LENGTH,
        HANDLE_ERROR,
        SHOW_INLINE_ERROR_MSG,
        DEREGISTER_SUC,
        INVALID_SESSION;
    }

    /**
     * Failures detected on the client side or from the HTTP layer, as opposed to error codes sent
     * in the JSON body.
     */
    public enum EXTEND_ERROR {
        HTTP_500, NO_CONNECTION, TIME_OUT, UNEXPECT_RESULT, OTHERS;
    }

    /**
     * Numeric error codes returned in the service's errors array, resolved by
     * getLogonErrorForCode.
     */
    public enum SERVICE_ERROR {
        System_Error(70000000L), Invalid_user_credentials(70000001L), Invalid_user_credentials_Access_disabled(
                70000002L), Invalid_user_credentials_Access_suspended(70000003L), Invalid_input_parameters(
                70000004L), Service_currently_unavailable(70000005L), Invalid_Token(
                70000006L), Token_Expired(70000007L), Invalid_Service_name(
                70000008L), Security_number_changed(70000009L), Invalid_session_or_expired(
                70000010L);

        private long value;

        private SERVICE_ERROR(long value) {
            this.value = value;
        }

        public long getValue() {
            return this.value;
        }
    }

    /**
     * Only one of serviceError or extError is set, depending on which constructor was used; the
     * other stays null.
     */
    public static class ErrorForUI {
        public SERVICE_ERROR serviceError;
        public EXTEND_ERROR extError;
        public String errorMessage;

        public ErrorForUI(SERVICE_ERROR error, String errorMessage) {
            this.serviceError = error;
            this.errorMessage = errorMessage;
        }

        public ErrorForUI(EXTEND_ERROR error, String errorMessage) {
            this.extError = error;
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Implemented by the screen that starts a request. Nothing in this class calls
     * responseProgress.
     */
    public interface SimplifiedLogonResponseListener {
        public void responseReceived(FOLLOWING_ACTION action, String sessionId,
                                     ErrorForUI ui);

        public void responseProgress(String msg, int currentStep, int PercentDone);
    }

    /**
     * Fills the static device ID and user agent caches from the application object and reads the
     * three service settings from Config, so every request method depends on this having run.
     */
    public SLSimplifiedLogonManager(BCActivityBase activityBase) {
        this.activityBase = activityBase;
        ApplicationBase appBase = (ApplicationBase) activityBase
                .getApplicationContext();
        deviceID = getDeviceId(appBase);
        userAgent = getUserAgent(appBase);

        simplifiedLogonUrl = Config.get("kSimplifiedLogonServiceURL");
        blockCheckingUrl = Config.get("kSLBlockingCheckMSITE");
        clientAPIVersion = Config.get("kSimplifiedLogonServiceAPIVersion");
    }

    /**
     * Marks the transport as pending (false) so that the timer and the reply can later tell which
     * of them arrived first.
     */
    private void addRequestToTimeoutCheckList(HttpTransport ht) {
        if (htTimeoutCheckList == null) {
            htTimeoutCheckList = new Hashtable<HttpTransport, Boolean>();
        }
        htTimeoutCheckList.put(ht, false);
    }

    /**
     * Returns null for a transport not in the list, otherwise its timed-out flag.
     */
    private Boolean isRequestTimeout(HttpTransport ht) {
        Boolean rslt = null;
        if (htTimeoutCheckList != null && htTimeoutCheckList.containsKey(ht)) {
            rslt = htTimeoutCheckList.get(ht);
        }
        return rslt;
    }

    private void removeRequestTimeoutCheck(HttpTransport ht) {
        if (htTimeoutCheckList != null && htTimeoutCheckList.containsKey(ht)) {
            htTimeoutCheckList.remove(ht);
        }
    }

    /**
     * Arms a one-shot check 30 000 ms after the call. Each request gets its own Timer thread.
     */
    private void addTimeoutCheckTask(final HttpTransport ht) {
        addRequestToTimeoutCheckList(ht);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ends the timer's thread once this single check has run.
                timer.cancel();
                // Set only when this check found the request still pending, so nothing is reported
                // if the reply already removed the entry.
                boolean timedOut = false;
                if (htTimeoutCheckList != null) {
                    // Locked so the real reply cannot take the entry between the check and the mark.
                    synchronized (htTimeoutCheckList) {
                        if (htTimeoutCheckList.containsKey(ht)) {
                            htTimeoutCheckList.put(ht, true);
                            timedOut = true;
                        }
                    }
                }
                // Called outside the lock on the timer thread. responseReceived then takes the
                // TRUE entry and reports TIME_OUT, so the listener hears about the timeout on this
                // background thread.
                if (timedOut) {
                    responseReceived(ht);
                }
            }
        }, 30 * 1000);
    }

    /**
     * @return
     *      FRAGMENT_ALL_CREDENTIAL, FRAGMENT_SECURITY_NUM,
     *      FRAGMENT_PASSWORD
     */
    public static String checkLogonOption(Context ctx) {
        // Picks the logon screen from stored secure preferences only; the context argument plays
        // no part.
        String rslt;

        String token = BCActivityBase.getSecurePreference("SLKEY_SIMPLIFIED_LOGON_TOKEN");
        Environment.logDebug(TAG, "read token: " + (token != null ? "present" : "null"));

        // No stored token means simplified logon was never registered, or its token was cleared by
        // handleError, so all three credentials are needed.
        if (token == null) {
            Environment.logDebug(TAG, "it's 3 credentials logon");
            rslt = "FRAGMENT_ALL_CREDENTIAL";
        }
        else {
            Environment.logDebug(TAG, "It's simple login");
            String logonOption = BCActivityBase.getSecurePreference("SLKEY_SIMPLIFIED_LOGON_OPTION");
            // The stored option must parse as an integer; a missing option makes parseInt throw
            // NumberFormatException here. Any value other than the internet-password option
            // selects security-number logon.
            if (Integer.parseInt(logonOption) == DefaultSharedPreferencesKeys.LOGON_OPTION_INTERNET_PWD) {
                Environment.logDebug(TAG, "it's password login");
                rslt = "FRAGMENT_PASSWORD";
            }
            else {
                Environment.logDebug(TAG, "it's security number login");
                rslt = "FRAGMENT_SECURITY_NUM";
            }
        }
        return rslt;
    }

    /**
     * Logs on with all credentials. The issue number is only sent when the
     * access number is longer than 8 characters.
     */
    public void logonWithFullInfo(String accessNumber, String securityNumber,
                                  String password, String issueNumber, SimplifiedLogonResponseListener listner) {
        // Shared state is set before sending so the reply is parsed as a logon, and so a success
        // can offer registration because isSimplifiedLogon is false.
        type = REQUEST_TYPE.LOGON;
        this.simpleLogonListener = listner;
        this.isSimplifiedLogon = false;

        // The same mbapplogon endpoint serves all three logon variants; only the parameters
        // differ.
        HttpTransport ht = new HttpTransport(simplifiedLogonUrl
                + "mbapplogon", HttpTransport.METHOD.POST,
                HttpTransport.RESPONSE_FORMAT.JSON);

        Environment.logDebug(TAG, "request URL = " + ht.getUrl());
        // Support http time out 30s checking.
        addTimeoutCheckTask(ht);

        if (userAgent != null) {
            ht.setRequestHeader(HttpTransport.REQUEST_HEADER.USER_AGENT,
                    userAgent);
        }
        Environment.logDebug(TAG, "User Agent = " + userAgent);

        ht.setRequestParameter("clientApiVersion", new StringData(
                "clientApiVersion", clientAPIVersion));

        ht.setRequestParameter("deviceID", new StringData(
                "deviceID", deviceID));

        ht.setRequestParameter("serviceName", new StringData(
                "serviceName", "simplifiedLogon"));

        ht.setRequestParameter("accessNumber", new StringData(
                "accessNumber", accessNumber));

        ht.setRequestParameter("securityNumber", new StringData(
                "securityNumber", securityNumber));

        ht.setRequestParameter("password", new StringData(
                "password", password));

        // The issue number goes through parseInt and back, so a leading zero is dropped: "03" is
        // sent as "3". A non-numeric issue number throws NumberFormatException. With an
        // 8-character access number the issue number is not sent at all.
        if (accessNumber.length() > 8 && issueNumber != null) {
            int intIssue = Integer.parseInt(issueNumber);
            ht.setRequestParameter("issueNumber",
                    new StringData("issueNumber", String.valueOf(intIssue)));
        }


        // Sent only after the transport is in the timeout list. A reply for an untracked transport
        // looks already handled to responseReceived and is dropped.
        HttpBase.query(ht, this, false);
    }

    /**
     * Logs on with the security number.
     *
     * @param token the token received from a successful simple logon registration
     */
    public void logonWithSecurityNumber(String securityNumber, String token,
                                        SimplifiedLogonResponseListener listner) {
        // Marks a token-based logon, so a successful reply goes straight to mobile banking instead
        // of offering registration.
        type = REQUEST_TYPE.LOGON;
        this.simpleLogonListener = listner;
        this.isSimplifiedLogon = true;

        HttpTransport ht = new HttpTransport(simplifiedLogonUrl
                + "mbapplogon", HttpTransport.METHOD.POST,
                HttpTransport.RESPONSE_FORMAT.JSON);

        Environment.logDebug(TAG, "request URL = " + ht.getUrl());

        if (userAgent != null) {
            ht.setRequestHeader(HttpTransport.REQUEST_HEADER.USER_AGENT,
                    userAgent);
        }

        // Support http time out 30s checking.
        addTimeoutCheckTask(ht);

        ht.setRequestParameter("clientApiVersion", new StringData(
                "clientApiVersion", clientAPIVersion));

        ht.setRequestParameter("deviceID", new StringData(
                "deviceID", deviceID));

        ht.setRequestParameter("serviceName", new StringData(
                "serviceName", "simplifiedLogon"));

        ht.setRequestParameter("securityNumber", new StringData(
                "securityNumber", securityNumber));

        ht.setRequestParameter("token", new StringData(
                "token", token));

        // The reply returns through responseReceived and is parsed as a LOGON.
        HttpBase.query(ht, this, false);
    }

    /**
     * Logs on with the stored token plus the internet password. It hits the same endpoint as
     * logonWithSecurityNumber, with a password parameter in place of the security number.
     */
    public void logonWithPassword(String password, String token,
                                  SimplifiedLogonResponseListener listener) {
        // Like the security-number variant, this sets isSimplifiedLogon so that success skips the
        // registration offer.
        type = REQUEST_TYPE.LOGON;
        this.simpleLogonListener = listener;
        this.isSimplifiedLogon = true;

        HttpTransport ht = new HttpTransport(simplifiedLogonUrl
                + "mbapplogon", HttpTransport.METHOD.POST,
                HttpTransport.RESPONSE_FORMAT.JSON);

        Environment.logDebug(TAG, "request URL = " + ht.getUrl());

        if (userAgent != null) {
            ht.setRequestHeader(HttpTransport.REQUEST_HEADER.USER_AGENT,
                    userAgent);
        }

        // Support http time out 30s checking.
        addTimeoutCheckTask(ht);

        ht.setRequestParameter("clientApiVersion", new StringData(
                "clientApiVersion", clientAPIVersion));

        ht.setRequestParameter("deviceID", new StringData(
                "deviceID", deviceID));

        ht.setRequestParameter("serviceName", new StringData(
                "serviceName", "simplifiedLogon"));

        ht.setRequestParameter("password", new StringData(
                "password", password));

        ht.setRequestParameter("token", new StringData(
                "token", token));

        HttpBase.query(ht, this, false);
    }

    /**
     * Registers for simple logon.
     *
     * @param isRenew whether the request renews an existing registration
     */
    public void registerLogon(String logonOption, String sessionID,
                              boolean isRenew, SimplifiedLogonResponseListener listener) {
        // Overwrites type to REGISTER. When parseLogonResponse calls this during its own handling,
        // the chained register reply is then parsed by parseRegisterResponse.
        type = REQUEST_TYPE.REGISTER;
        this.simpleLogonListener = listener;

        // Kept until the reply, because the register response carries only the token and the
        // option must be saved with it.
        this.strLogonOption = logonOption;
        this.strSessionID = sessionID;

        HttpTransport ht = new HttpTransport(simplifiedLogonUrl
                + "mbappregister", HttpTransport.METHOD.POST,
                HttpTransport.RESPONSE_FORMAT.JSON);

        Environment.logDebug(TAG, "request URL = " + ht.getUrl());

        if (userAgent != null) {
            ht.setRequestHeader(HttpTransport.REQUEST_HEADER.USER_AGENT,
                    userAgent);
        }

        // Support http time out 30s checking.
        addTimeoutCheckTask(ht);

        ht.setRequestParameter("clientApiVersion", new StringData(
                "clientApiVersion", clientAPIVersion));

        ht.setRequestParameter("deviceID", new StringData(
                "deviceID", deviceID));

        ht.setRequestParameter("serviceName", new StringData(
                "serviceName",
                "simpleLogonReg"));

        // The session comes from a successful logon. Registration is only attempted with such a
        // session.
        ht.setRequestParameter("sessionID", new StringData(
                "sessionID", sessionID));

        ht.setRequestParameter("logonOption", new StringData(
                "logonOption", logonOption));

        // Only parseLogonResponse passes true, when an option is stored but the token is gone, for
        // example after Token_Expired cleared just the token.
        if (isRenew) {
            ht.setRequestParameter("renewReg", new StringData(
                    "renewReg", "true"));
        }
        HttpBase.query(ht, this, false);
    }

    /**
     * Deregisters simple logon.
     *
     * @param token the token received from a successful simple logon registration
     */
    public void deregisterLogonWithSecurityNumber(String token,
                                                  SimplifiedLogonResponseListener listner) {
        // Only type and listener change here. The stored token and option are left as they are in
        // every outcome parsed below.
        type = REQUEST_TYPE.DEREGISTER;
        this.simpleLogonListener = listner;
        HttpTransport ht = new HttpTransport(simplifiedLogonUrl
                + "mbappderegister", HttpTransport.METHOD.POST,
                HttpTransport.RESPONSE_FORMAT.JSON);

        Environment.logDebug(TAG, "request URL = " + ht.getUrl());

        if (userAgent != null) {
            ht.setRequestHeader(HttpTransport.REQUEST_HEADER.USER_AGENT,
                    userAgent);
        }

        // Support http time out 30s checking.
        addTimeoutCheckTask(ht);

        ht.setRequestParameter("clientApiVersion", new StringData(
                "clientApiVersion", clientAPIVersion));

        ht.setRequestParameter("deviceID", new StringData(
                "deviceID", deviceID));

        // Uses the same service name as registration; the mbappderegister path is what tells them
        // apart.
        ht.setRequestParameter("serviceName", new StringData(
                "serviceName",
                "simpleLogonReg"));

        ht.setRequestParameter("token", new StringData(
                "token", token));

        HttpBase.query(ht, this, false);
    }

    public void checkSLBlocking() {
        // Sets the shared type without arming a timer or replacing the listener, so any reply that
        // arrives after this is routed to the block-check parser.
        type = REQUEST_TYPE.BLOCKCHECKING;
        String requestUrl = blockCheckingUrl;

        Environment.logDebug(TAG, "request URL = " + blockCheckingUrl);

        // Only the text after the first '=' is encoded. A URL ending in "?q=a b&c" is sent as
        // "?q=a+b%26c".
        int idx = blockCheckingUrl.indexOf("=");

        Environment.logDebug(TAG, "idx of [=]: " + idx);

        // Encoding is skipped when there is no '=', when it is the first character, or when it is
        // the last character; the configured URL is then sent unchanged.
        if (idx > 0 && idx < (blockCheckingUrl.length() - 1)) {
            String url = blockCheckingUrl.substring(0, idx + 1);
            Environment.logDebug(TAG, "URL = " + url);

            String params = blockCheckingUrl.substring(idx + 1,
                    blockCheckingUrl.length());
            Environment.logDebug(TAG, "PARAM = " + params);
            // If encoding fails, requestUrl still holds the raw configured URL, so the check is
            // still sent.
            try {
                requestUrl = url + URLEncoder.encode(params, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Environment.logError(TAG, e);
            }
        }

        Environment.logDebug(TAG, "encoded URL" + requestUrl);
        HttpTransport ht = new HttpTransport(requestUrl,
                HttpTransport.METHOD.GET, HttpTransport.RESPONSE_FORMAT.JSON);

        Environment.logDebug(TAG, "request URL = " + ht.getUrl());

        if (userAgent != null) {
            ht.setRequestHeader(HttpTransport.REQUEST_HEADER.USER_AGENT,
                    userAgent);
        }
        // No timeout check is armed, so a block check with no reply produces no callback at all.
        HttpBase.query(ht, this, false);
    }

    /**
     * Filled at most once per process from Environment; the context argument is not used.
     */
    public static String getDeviceId(Context ctx) {
        if (deviceID == null) {
            deviceID = Environment.getInstance().getUniqueApplicationId();
        }
        return deviceID;
    }

    /**
     * Any failure, such as a missing package entry or a null versionName, is logged and leaves the
     * cache null. Each later call then tries to generate it again.
     */
    public static String getUserAgent(Context ctx) {
        if (userAgent == null) {
            try {
                userAgent = generateUserAgent(ctx);
            } catch (Throwable throwable) {
                Environment.logError(throwable);
            }
        }
        return userAgent;
    }

    /**
     * Builds "name version (manufacturer model;Android release;locale)". For example, app version
     * "2.3.1 Alpha" on locale en_US yields "<name> 2.3.1 (<manufacturer> <model>;Android
     * <release>;en_US)".
     */
    public static String generateUserAgent(Context ctx)
            throws PackageManager.NameNotFoundException {
        String appName;
        String appVersion;
        String deviceName;
        String osName;
        String locale;
        // Get app name
        appName = ctx.getResources().getString(R.string.app_name_business);
        // Get app version
        PackageInfo packageInfo;
        packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        appVersion = packageInfo.versionName.trim();

        /* Cut off the first white space if have
        * Demo: "2.3.1 Alpha" -> "2.3.1"
        * */
        int idxOfWhiteSpace = appVersion.indexOf(" ");
        // The version is trimmed before the search, so a space found here is always inside the
        // text, and the cut keeps everything before it.
        if (idxOfWhiteSpace > 0) {
            appVersion = appVersion.substring(0, idxOfWhiteSpace);
        }

        // Get mobile name
        deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        // Get OS name
        osName = "Android " + Build.VERSION.RELEASE;
        // Get locale
        locale = Locale.getDefault().toString();
        return appName + " " + appVersion + " (" + deviceName + ";" + osName
                + ";" + locale + ")";
    }

    /**
     * Scans the constants in declaration order. A code of 70000007 returns Token_Expired, while an
     * unknown code such as 12345 falls back to System_Error.
     */
    public static SERVICE_ERROR getLogonErrorForCode(long code) {
        SERVICE_ERROR[] list = SERVICE_ERROR.values();
        for (SERVICE_ERROR serviceError : list) {
            if (serviceError.getValue() == code) {
                return serviceError;
            }
        }
        return SERVICE_ERROR.System_Error;
    }

    // ////////////////////////////////////////////////////////////////////////
    // HttpBase.HttpResponseListener implementation
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public void responseReceived(HttpTransport ht) {
        // Block checks are parsed at once and never enter the timeout list. Any other reply first
        // has to win the race against its timer.
        if (type == REQUEST_TYPE.BLOCKCHECKING) {
            parseBlockCheckingResponse(ht);
        } else {

            // Taken and removed in one step so the reply and the timer cannot both report it.
            Boolean timeoutCheckResult = htTimeoutCheckList != null
                    ? htTimeoutCheckList.remove(ht) : null;
            // TRUE means the timer fired first. This call may come from the timer thread, or it
            // may be a real reply that arrived after the mark; either way exactly one of the two
            // takes the entry and reports TIME_OUT.
            if (timeoutCheckResult == Boolean.TRUE) {
                Environment
                        .logError(TAG, "The request is timeout." + ht);
                String errorMessage = activityBase
                        .getResources()
                        .getString(R.string.sl_err_03_time_out);
                simpleLogonListener.responseReceived(
                        FOLLOWING_ACTION.HANDLE_ERROR, null, new ErrorForUI(
                                EXTEND_ERROR.TIME_OUT, errorMessage));

            } else if (timeoutCheckResult == Boolean.FALSE) {
                // if timeoutCheckResult == false, means it is timely.
                if (simpleLogonListener != null) {
                    // The parser is chosen by the current shared type rather than by the
                    // transport, so it follows whichever request was started last.
                    switch (type) {
                        case LOGON:
                            parseLogonResponse(ht);
                            break;
                        case REGISTER:
                            parseRegisterResponse(ht);
                            break;
                        case DEREGISTER:
                            parseDeRegisterResponse(ht);
                            break;
                        default:

                            break;
                    }
                }
            } else {
                // A null result means the entry was already taken. This is the late real reply
                // after a timeout, or the timer calling in after the reply already handled it.
                Environment
                        .logError(TAG,
                                "If goes here, the request is timeout, and has been handled, so nothing else need to do.");
            }
        }
        removeRequestTimeoutCheck(ht);
    }

    /**
     * Upload and download progress from HttpBase is ignored; the listener never gets progress
     * updates from this class.
     */
    @Override
    public void responseProgress(String url, int progress, int total) {

    }

    /**
     * Turns a logon reply into one callback. An error body goes through handleError. A success
     * either goes straight to mobile banking, chains a renewal registration, or offers
     * registration. HTTP and transport failures become HANDLE_ERROR.
     */
    private void parseLogonResponse(HttpTransport transport) {

        int responseCode = transport.getResponseCode();
        // The integer division groups statuses by class, so 200 and 204 both count as success
        // here.
        if ((responseCode / 100) == 2) {
            // A 2xx reply in any other format falls through with no callback.
            if (transport.getResponseFormat() == HttpTransport.RESPONSE_FORMAT.JSON) {

                JSONObject obj = (JSONObject) transport.getResponsePayload(false);
                Environment.logDebug(TAG, "responseReceived: " + obj.toString());

                try {
                    boolean hasError = false;
                    String sessionID = null;
                    boolean addIStepsReqd = false;
                    String errorCode = null;
                    String errorMessage = null;
                    // Only the first entry of the errors array is reported; any others are
                    // ignored.
                    if (obj.has("errors")) {
                        hasError = true;
                        JSONArray errorArray = obj.getJSONArray("errors");
                        JSONObject err = errorArray.getJSONObject(0);
                        errorCode = err.getString("code");
                        errorMessage = err.getString("message");
                    } else {
                        // A success body without sessionID makes getString throw. The catch below
                        // only logs it, so the listener gets no callback.
                        sessionID = obj.getString("sessionID");
                        if (obj.has("addIStepsReqd")) {
                            addIStepsReqd = obj.getBoolean("addIStepsReqd");
                        }
                    }

                    if (hasError) {
                        Environment.logDebug(TAG, "================ERROR:"
                                + errorCode + "], message = ["
                                + errorMessage + "]================");
                        handleError(errorCode, errorMessage);
                    } else {
                        Environment.logDebug(TAG, "================SUCCEED================");
                        Environment.logDebug(TAG, "session id = " + sessionID
                                + ", addIStepsReqd = " + addIStepsReqd);

                        // Simplified Logon register option

                        if (addIStepsReqd) {
                            Environment.logDebug(TAG, "================addISetpsReqd is TURE, go to netbank directly================");
                            simpleLogonListener.responseReceived(FOLLOWING_ACTION.GO_DIRECT_TO_MOBILE_BANKING, sessionID, null);

                        } else {

                            String strOption = BCActivityBase
                                    .getSecurePreference("SLKEY_SIMPLIFIED_LOGON_OPTION");
                            String strToken = BCActivityBase
                                    .getSecurePreference("SLKEY_SIMPLIFIED_LOGON_TOKEN");

                            // An option stored without a token is what Token_Expired leaves
                            // behind. The fresh session is then used to renew registration, and
                            // that request's reply arrives later as a REGISTER.
                            if (strOption != null && strToken == null) {
                                if (BCActivityBase.isInternetConnectionAvailable()) {
                                    registerLogon(strOption, sessionID, true, simpleLogonListener);
                                } else {
                                    String msg = activityBase
                                            .getResources()
                                            .getString(R.string.sl_err_01_no_internet);
                                    simpleLogonListener
                                            .responseReceived(
                                                    FOLLOWING_ACTION.HANDLE_ERROR,
                                                    null,
                                                    new ErrorForUI(
                                                            EXTEND_ERROR.NO_CONNECTION,
                                                            msg));
                                }
                            } else if (isSimplifiedLogon) {
                                simpleLogonListener
                                        .responseReceived(
                                                FOLLOWING_ACTION.GO_DIRECT_TO_MOBILE_BANKING,
                                                sessionID, null);

                            } else {
                                simpleLogonListener
                                        .responseReceived(
                                                FOLLOWING_ACTION.SHOW_SIMPLE_LOGON_REGISTER_OPTION,
                                                sessionID, null);

                            }
                        }
                    }

                } catch (Throwable throwable) {
                    Environment.logError(throwable);
                }
            }
        } else if ((responseCode / 100) == 5) { // server throw 500 error
            Environment.logDebug(TAG, "HTTP request failed, code = "
                    + responseCode);
            String errorMessage = activityBase.getResources().getString(
                    R.string.sl_err_04_server_down);
            simpleLogonListener.responseReceived(
                    FOLLOWING_ACTION.HANDLE_ERROR, null, new ErrorForUI(
                            EXTEND_ERROR.HTTP_500, errorMessage));
        } else {
            Environment.logDebug(TAG, "HTTP request failed, code = "
                    + responseCode);
            // Only the first transport error decides between TIME_OUT and UNEXPECT_RESULT. With an
            // empty error list, a non-2xx, non-5xx status produces no callback.
            Iterator<Throwable> iterator = transport.getErrors().iterator();
            if (iterator.hasNext()) {
                Throwable t = iterator.next();

                Environment.logError(TAG, "Exception [" + t + "] Caught = " + t.getLocalizedMessage());
                if (t instanceof SocketTimeoutException
                        || t instanceof HttpBase.SessionTimedOutException) {
                    String errorMessage = activityBase.getResources().getString(
                            R.string.sl_err_03_time_out);
                    simpleLogonListener.responseReceived(
                            FOLLOWING_ACTION.HANDLE_ERROR, null,
                            new ErrorForUI(EXTEND_ERROR.TIME_OUT,
                                    errorMessage));
                } else {
                    String errorMessage = activityBase
                            .getResources()
                            .getString(R.string.sl_err_06_unexpect_result);
                    simpleLogonListener.responseReceived(
                            FOLLOWING_ACTION.HANDLE_ERROR, null,
                            new ErrorForUI(EXTEND_ERROR.UNEXPECT_RESULT,
                                    errorMessage));
                }
            }
        }
    }

    /**
     * On success, stores the new token with the option saved by registerLogon, then reports
     * SHOW_LOGON_REGISTER_SUC with the session passed to registerLogon.
     */
    private void parseRegisterResponse(HttpTransport transport) {
        int responseCode = transport.getResponseCode();
        if ((responseCode / 100) == 2) {
            if (transport.getResponseFormat() == HttpTransport.RESPONSE_FORMAT.JSON) {

                JSONObject obj = (JSONObject) transport.getResponsePayload(false);

                Environment.logDebug(TAG, "responseReceived");

                try {
                    boolean hasError = false;
                    String token = null;
                    String errorCode = null;
                    String errorMessage = null;
                    if (obj.has("errors")) {
                        hasError = true;
                        JSONArray errorArray = obj.getJSONArray("errors");
                        JSONObject err = errorArray.getJSONObject(0);
                        errorCode = err.getString("code");
                        errorMessage = err.getString("message");
                    } else {
                        // A success body without a token throws here, and nothing is saved or
                        // reported.
                        token = obj.getString("token");
                    }

                    if (hasError) {
                        Environment
                                .logDebug(TAG, "================ERROR================");
                        Environment.logDebug(TAG, "error code = ["
                                + errorCode + "], message = ["
                                + errorMessage + "]");
                        handleError(errorCode, errorMessage);
                    } else {
                        Environment
                                .logDebug(TAG, "================SUCCEED================");

                        Environment.logDebug(TAG,
                                "save token to secure preference");
                        // Both values are written and saved before the callback, so a later
                        // checkLogonOption already selects the simplified logon screen.
                        BCActivityBase.setSecurePreference(
                                "SLKEY_SIMPLIFIED_LOGON_TOKEN", token);
                        BCActivityBase.setSecurePreference(
                                "SLKEY_SIMPLIFIED_LOGON_OPTION",
                                strLogonOption);
                        BCActivityBase.savePreferences();
                        simpleLogonListener
                                .responseReceived(
                                        FOLLOWING_ACTION.SHOW_LOGON_REGISTER_SUC,
                                        strSessionID, null);
                    }

                } catch (Throwable throwable) {
                    Environment.logError(throwable);
                }
            }
        } else if ((responseCode / 100) == 5) { // server throw 500 error
            Environment.logDebug(TAG, "HTTP request failed, code = "
                    + responseCode);
            String errorMessage = activityBase.getResources().getString(
                    R.string.sl_err_04_server_down);
            simpleLogonListener.responseReceived(
                    FOLLOWING_ACTION.HANDLE_ERROR, null, new ErrorForUI(
                            EXTEND_ERROR.HTTP_500, errorMessage));
        } else {
            Environment.logDebug(TAG, "HTTP request failed, code = "
                    + responseCode);
            List<Throwable> exceptions = transport.getErrors();

            Iterator<Throwable> iterator = exceptions.iterator();
            // Same first-error rule as the logon parser: only the first transport error is
            // checked, and an empty list means no callback.
            if (iterator.hasNext()) {
                Throwable t = iterator.next();
                Environment.logError(TAG, "Exception Caught = "
                        + t.getLocalizedMessage());
                if (t instanceof SocketTimeoutException
                        || t instanceof HttpBase.SessionTimedOutException) {
                    String errorMessage = activityBase.getResources().getString(
                            R.string.sl_err_03_time_out);
                    simpleLogonListener.responseReceived(
                            FOLLOWING_ACTION.HANDLE_ERROR, null,
                            new ErrorForUI(EXTEND_ERROR.TIME_OUT,
                                    errorMessage));
                } else {
                    String errorMessage = activityBase
                            .getResources()
                            .getString(R.string.sl_err_06_unexpect_result);

                    simpleLogonListener
                            .responseReceived(FOLLOWING_ACTION.HANDLE_ERROR,
                                    null, new ErrorForUI(
                                    EXTEND_ERROR.UNEXPECT_RESULT,
                                    errorMessage));
                }
            }

        }
    }

    /**
     * Deregistration success is simply the absence of an errors array; nothing else in the body is
     * read.
     */
    private void parseDeRegisterResponse(HttpTransport transport) {

        int responseCode = transport.getResponseCode();

        if ((responseCode / 100) == 2) {

            if (transport.getResponseFormat() == HttpTransport.RESPONSE_FORMAT.JSON) {

                JSONObject obj = (JSONObject) transport.getResponsePayload(false);

                Environment.logDebug(TAG, "responseReceived: " + obj.toString());

                try {

                    boolean hasError = false;
                    String errorCode = null;
                    String errorMessage = null;
                    // Unlike the other parsers there is no else branch, because a successful
                    // deregister returns no fields this code needs.
                    if (obj.has("errors")) {
                        hasError = true;
                        JSONArray errorArray = obj.getJSONArray("errors");
                        JSONObject err = errorArray.getJSONObject(0);
                        errorCode = err.getString("code");
                        errorMessage = err.getString("message");
                    }
                    if (hasError) {
                        Environment
                                .logDebug(TAG, "================ERROR================");
                        Environment.logDebug(TAG, "error code = ["
                                + errorCode + "], message = ["
                                + errorMessage + "]");
                        handleError(errorCode, errorMessage);
                    } else {
                        Environment
                                .logDebug(TAG,
                                        "================DEREGISTER SUCCEED================");
                        simpleLogonListener.responseReceived(
                                FOLLOWING_ACTION.DEREGISTER_SUC, null, null);
                    }
                } catch (Exception e) {
                    Environment.logError(e);
                }

            }
        } else if ((responseCode / 100) == 5) { // server throw 500 error
            Environment.logDebug(TAG, "HTTP request failed, code = "
                    + responseCode);
            String errorMessage = activityBase.getResources().getString(
                    R.string.sl_err_04_server_down);
            simpleLogonListener.responseReceived(
                    FOLLOWING_ACTION.HANDLE_ERROR, null, new ErrorForUI(
                            EXTEND_ERROR.HTTP_500, errorMessage));
        } else {
            Environment.logDebug(TAG, "HTTP request failed, code = "
                    + responseCode);
            List<Throwable> exceptions = transport.getErrors();

            Iterator<Throwable> iterator = exceptions.iterator();
            // Same first-error rule as the other parsers; an empty error list means the listener
            // hears nothing.
            if (iterator.hasNext()) {
                Throwable t = iterator.next();
                Environment.logError(TAG, "Exception Caught = "
                        + t.getLocalizedMessage());
                if (t instanceof SocketTimeoutException
                        || t instanceof HttpBase.SessionTimedOutException) {
                    String errorMessage = activityBase.getResources().getString(
                            R.string.sl_err_03_time_out);
                    simpleLogonListener.responseReceived(
                            FOLLOWING_ACTION.HANDLE_ERROR, null,
                            new ErrorForUI(EXTEND_ERROR.TIME_OUT,
                                    errorMessage));
                } else {
                    String errorMessage = activityBase
                            .getResources()
                            .getString(R.string.sl_err_06_unexpect_result);

                    simpleLogonListener
                            .responseReceived(FOLLOWING_ACTION.HANDLE_ERROR,
                                    null, new ErrorForUI(
                                    EXTEND_ERROR.UNEXPECT_RESULT,
                                    errorMessage));
                }
            }
        }
    }

    /**
     * Reports nothing to the listener. It stores the service's blocking and rollback flags and
     * notifies the current activity only when a flag has just turned on.
     */
    private void parseBlockCheckingResponse(HttpTransport transport) {

        int responseCode = transport.getResponseCode();

        if ((responseCode / 100) == 2) {

            if (transport.getResponseFormat() == HttpTransport.RESPONSE_FORMAT.JSON) {

                JSONObject obj = (JSONObject) transport.getResponsePayload(false);

                Environment.logDebug(TAG, "responseReceived: " + obj.toString());

                try {

                    // All three fields are required. If any is missing the lookup throws, nothing
                    // is stored, and the catch only logs.
                    JSONObject rslt = obj
                            .getJSONObject("SLLoginDetailsResult");

                    String blockingInitiated = rslt
                            .getString("BlockingInitiated");
                    String blockingContent = rslt
                            .getString("BlockingContent");
                    String rollBack = rslt
                            .getString("RollBack");

                    // Previous values are read before being overwritten, so only a change triggers
                    // the activity. Previous "False" and new "True" blocks; "True" followed by
                    // "True" does nothing.
                    String prevBlockingInitiated = BCActivityBase
                            .getSecurePreference("SLKEY_BLOCK_MOBILE_BANKING");
                    String prevRollBack = BCActivityBase
                            .getSecurePreference("SLKEY_ROLL_BACK_SIMPLE_LOGON");

                    BCActivityBase
                            .setSecurePreference(
                                    "SLKEY_BLOCK_MOBILE_BANKING",
                                    blockingInitiated);
                    BCActivityBase.setSecurePreference(
                            "SLKEY_BLOCK_CONTENT", blockingContent);
                    BCActivityBase.setSecurePreference(
                            "SLKEY_ROLL_BACK_SIMPLE_LOGON", rollBack);
                    BCActivityBase.savePreferences();

                    // Blocking takes precedence; when it has just turned on, a rollback that turns
                    // on in the same reply is not signalled.
                    if (blockingInitiated
                            .equalsIgnoreCase("True")
                            && (prevBlockingInitiated == null || (!prevBlockingInitiated
                            .equalsIgnoreCase("True")))) {
                        Activity currentActivity = BCActivityBase
                                .getCurrentActivity();
                        if (currentActivity instanceof BCActivityBase) {
                            ((BCActivityBase) currentActivity)
                                    .blockedMobileBanking(blockingContent);
                        }
                    } else if (isRollBack()
                            && (prevRollBack == null || (!isRollBack(prevRollBack)))) {
                        Activity currentActivity = BCActivityBase
                                .getCurrentActivity();
                        if (currentActivity instanceof BCActivityBase) {
                            ((BCActivityBase) currentActivity)
                                    .rollbackSimpleLogon();
                        }
                    }

                } catch (Throwable throwable) {
                    Environment.logError(throwable);
                }
            }
        } else if ((responseCode / 100) == 5) { // server throw 500 error
            Environment.logDebug(TAG, "HTTP request failed, code = "
                    + responseCode);
            String errorMessage = activityBase.getResources().getString(
                    R.string.sl_err_04_server_down);

            Environment.logDebug(TAG, "error message = " + errorMessage);

        } else {
            Environment.logDebug(TAG, "HTTP request failed while do BLOCK CHECK, code = "
                    + responseCode);
            List<Throwable> exceptions = transport.getErrors();
            // Every transport error is logged here, not just the first, since no callback depends
            // on them.
            for (Throwable t : exceptions) {
                Environment.logError(TAG, "Exception Caught = "
                        + t.getLocalizedMessage());
            }
        }
    }

    /**
     * A missing preference counts as not blocked. Only "True", in any letter case, blocks.
     */
    public static boolean isBlock() {
        String block = BCActivityBase
                .getSecurePreference("SLKEY_BLOCK_MOBILE_BANKING");
        return (block != null && block.equalsIgnoreCase("True")) ? true
                : false;
    }

    public static boolean isRollBack() {
        String rollBack = BCActivityBase
                .getSecurePreference("SLKEY_ROLL_BACK_SIMPLE_LOGON");

        return isRollBack(rollBack);
    }

    /**
     * Accepts "True" or "AP_True" in any letter case. Null or any other value means no rollback.
     */
    private static boolean isRollBack(String rollBack) {
        return (rollBack != null && (rollBack
                .equalsIgnoreCase("True") || rollBack.equalsIgnoreCase("AP_True")));
    }

    /**
     * Maps a service error code to a callback. A non-numeric code makes parseLong throw, which the
     * calling parser's catch only logs. Because unknown numbers become System_Error, "70000099"
     * ends up as HANDLE_ERROR.
     */
    private void handleError(String errorCode, String errorMessage) {
        SERVICE_ERROR errorResult = getLogonErrorForCode(Long
                .parseLong(errorCode));

        // Every SERVICE_ERROR constant has its own case, so the default branch is reached only if
        // new constants are added without a case.
        switch (errorResult) {
            // Clears only the token and keeps the option, so the next successful full-credential
            // logon renews registration automatically.
            case Token_Expired:
                BCActivityBase.setSecurePreference(
                        "SLKEY_SIMPLIFIED_LOGON_TOKEN", null);
                BCActivityBase.savePreferences();

                simpleLogonListener.responseReceived(
                        FOLLOWING_ACTION.SHOW_ALL_CREDENTIALS_LOGON,
                        errorMessage, null);
                break;

            // Clears the token, the option and two related counters, so the next full-credential
            // logon offers registration from scratch rather than renewing it.
            case Invalid_Token:

                BCActivityBase.setSecurePreference(
                        "SLKEY_SIMPLIFIED_LOGON_TOKEN", null);
                BCActivityBase.setSecurePreference(
                        "SLKEY_SIMPLIFIED_LOGON_OPTION", null);
                BCActivityBase.setSecurePreference(
                        "SLKEY_PROMOTION_DISPLAY_TIMES", null);
                BCActivityBase.setSecurePreference(
                        "SLKEY_SECURITY_NUM_LENGHT", null);
                BCActivityBase.savePreferences();
                simpleLogonListener.responseReceived(
                        FOLLOWING_ACTION.SHOW_ALL_CREDENTIALS_LOGON,
                        errorMessage, null);
                break;

            // The error message travels in the sessionId argument, as it does for the two token
            // cases above.
            case Security_number_changed:
                simpleLogonListener.responseReceived(
                        FOLLOWING_ACTION.CHANGE_SECURITY_NUM_LENGTH,
                        errorMessage, null);
                break;
            // Reported as SHOW_INLINE_ERROR_MSG rather than HANDLE_ERROR, so that the logon screen
            // can show the message next to the inputs.
            case Invalid_user_credentials:
                simpleLogonListener.responseReceived(
                        FOLLOWING_ACTION.SHOW_INLINE_ERROR_MSG, null,
                        new ErrorForUI(errorResult, errorMessage));
                break;
            case System_Error:
            case Invalid_user_credentials_Access_disabled:
            case Invalid_user_credentials_Access_suspended:
            case Invalid_Service_name:
            case Invalid_input_parameters:
            case Service_currently_unavailable:
                simpleLogonListener.responseReceived(
                        FOLLOWING_ACTION.HANDLE_ERROR, null,
                        new ErrorForUI(errorResult, errorMessage));
                break;
            // Reported with its own action rather than HANDLE_ERROR, with the ErrorForUI carrying
            // the service's message.
            case Invalid_session_or_expired:
                simpleLogonListener.responseReceived(
                        FOLLOWING_ACTION.INVALID_SESSION, null, new ErrorForUI(
                                errorResult, errorMessage));
                break;
            default:
                break;
        }
    }
}
