package com.dorrifen.banking.authentication;

import com.dorrifen.banking.commons.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum AuthenticationStatus {
    
    // Error status codes
    AUTH_TIMEOUT,           // Timeout
    AUTH_FAILURE,           // Generic auth failure
    AUTH_INFO,              // Information, possibly change password notice
    AUTH_SUSP,              // Temporary account suspension
    AUTH_DOB_SUSP,
    AUTH_SELF_SUSP,
    EAI_AUTH_ERROR,         // Static or mobile pass suspension, Identity locked out,
                            // Identity does not exist
    ERROR,                  // Generic authentication error
    HRLP,                   // High risk but Locked Profile
    PASSWD_REP_FAILURE,     // New password not accepted
    PASSWD_POLICY_INHIST,   // New password not accepted
    PASSWD_POLICY_MAXCONREPCHAR,    // New password has consecutive repeating chars
    PASSWD_POLICY_MINOTHER, // New password does not contain enough non-alpha-numeric characters
    PASSWD_POLICY_MINALPHA, // New password does not contain enough alpha characters
    PASSWD_POLICY_MINLENGTH,// New password too short
    PASSWD_REP_SUCCESS,     // New password accepted
    PASSWD_WARN,            // Warning/notice
    PASSWD_EXP,             // Password expired/requires change
    TEMP_PASSWD_EXP,        // Temp password expired
    STEPUP,                 // High risk
    LOGOUT,                 // Identity successful logout
    LOGIN,                  // Authentication is required
    LOGIN_SUCCESS,          // Successfully authenticated
    LOGIN_DUPLICATESESSION, // Attempt made to log on again without closing current session
    LOGIN_MULTIPLESESSIONS, // Attempt made to log on again on another device
    LOGIN_FIRSTSIGNIN,      // First sign in. Please log in again.
    MIGRATING,
    MIGRATED,
    MIGRATION_PATH,
    NO_ACTIVE_PROFILES,     // No active profiles associated with this user
    OLB_NOACTIVEPROFILES,   // Same as NO_ACTIVE_PROFILES but yet to be migrated
    NOT_FOUND;

    
    /**
     * Captures everything after "TAM_OP=" up to the next '&' or the end of the string.
     */
    private static Pattern tamOpPattern = Pattern.compile("TAM_OP=([^&]*)");
    
    /**
     * Parses the TAM_OP value from an encoded URL
     * @param encodedUrl  The encoded URL
     * @return If there is a TAM_OP parameter containing a recognised operation, 
     *         the matching AuthenticationStatus will be returned
     *         otherwise AuthenticationStatus.NOT_FOUND 
     */
    public static AuthenticationStatus fromTamOp(String encodedUrl) {
        // The URL is matched as given, with no decoding, and only the first TAM_OP occurrence
        // counts.
        AuthenticationStatus tamOp = AuthenticationStatus.NOT_FOUND;
        Matcher m = tamOpPattern.matcher(encodedUrl);
        if (m.find()) {
            String op = m.group(1);
            if (op != null) {
                try {
                    // The value is upper-cased before matching, so "login_success" maps to
                    // LOGIN_SUCCESS.
                    tamOp = AuthenticationStatus.valueOf(StringUtil.toUpperCase(op));
                } catch (IllegalArgumentException iae) {
                    // An empty value (as in "TAM_OP=&") or a name with no matching constant gives
                    // NOT_FOUND. This method never throws for those cases.
                    tamOp = AuthenticationStatus.NOT_FOUND;
                }
            }
        }
        return tamOp;
    }
}
