/*
 * Signs in to OLB over HTTP. signIn posts a form with the customer id, a password value built from
 * the password and the encoded halgm, and halgm itself, with automatic redirects turned off.
 * processSuccessfulResponse then follows temporary redirects by hand, turning known location
 * patterns into a status. If no location settles the status, the last page body is scanned for an
 * HPDIA warning code. SecurityContext supplies the hybrid flag and receives the target URI once
 * following stops. signOut, continueSignIn and getCookieStore return null.
 */
package com.dorrifen.banking.authentication.services.proxy.impl;

import com.dorrifen.banking.authentication.AuthenticationStatus;
import com.dorrifen.banking.authentication.model.SignInData;
import com.dorrifen.banking.authentication.services.proxy.AuthenticationProxyResult;
import com.dorrifen.banking.authentication.services.proxy.OLBAuthenticationProxy;
import com.dorrifen.banking.commons.http.HttpClient;
import com.dorrifen.banking.commons.http.HttpClientException;
import com.dorrifen.banking.commons.http.HttpClientFactory;
import com.dorrifen.banking.commons.http.HttpRequest;
import com.dorrifen.banking.commons.http.HttpResponse;
import com.dorrifen.banking.commons.http.HttpStatus;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.services.SecurityContext;
import com.dorrifen.banking.services.proxy.ProxyException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.CookieStore;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultOLBAuthenticationProxy implements OLBAuthenticationProxy {

    private static final String MIGRATION_PATH = "ib/mobile/asp/splashpage/mob_otpsplash.asp";
    private static final String LOGIN_SUCCESS_PATH = "/ib/mobile/asp/login/mob_wslogon.asp";
    private static final String TAG =  DefaultOLBAuthenticationProxy.class.getSimpleName();
    /**
     * Compiled once in the constructor and reused, since Pattern is immutable. The group captures
     * codes like HPDIA0204W: "HPDIA", four digits, then "W".
     */
    private Pattern olbErrorPattern= null;

    public DefaultOLBAuthenticationProxy(){
        olbErrorPattern = Pattern.compile("(HPDIA[0-9]{4}W)");
    }

    @Override
    public AuthenticationProxyResult signIn(SignInData signInData) throws ProxyException {

        // halgm must not be null, because encodeParameter calls getBytes on it.
        String encodedHalgm = encodeParameter(signInData.getOptions().getHalgm());
        String encodedPassword;
        try {
            // The value is "w", then the URL-encoded password, then "*", then the encoded halgm.
            // For example, password "a b" with halgm "x=1" gives "wa+b*x%3D1".
            encodedPassword = "w" + URLEncoder.encode(signInData.getPassword(), "UTF-8") + "*" + encodedHalgm;
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(ex);
        }

        StringBuilder postBuffer = new StringBuilder();
        postBuffer.append("login-form-type=pwd");
        postBuffer.append("&username=").append(signInData.getCustomerId());
        postBuffer.append("&password=").append(encodedPassword);
        postBuffer.append("&halgm=").append(encodedHalgm);

        HttpClient client = HttpClientFactory.newInstance().newHttpClient();

        HttpResponse response;
        try {

            // Redirects are turned off so each 302 response reaches processSuccessfulResponse,
            // which inspects its location itself.
            HttpRequest request = new HttpRequest.Builder(signInData.getOptions().getUri())
                    .followRedirects(false)
                    .post(postBuffer.toString(), "application/x-www-form-urlencoded")
                    .build();

            response = client.connect(request);

        }catch (HttpClientException ex){
            throw new ProxyException(ex);
        }

        //Check if there is MIGRATION_PATH or LOGIN_SUCCESS_PATH in location header and process accordingly
        return processSuccessfulResponse(response);
    }

    @Override
    public AuthenticationProxyResult signOut() throws ProxyException {
        return null;
    }

    @Override
    public AuthenticationProxyResult continueSignIn() throws ProxyException {
        return null;
    }

    @Override
    public CookieStore getCookieStore() {
        return null;
    }

    /**
     * Encodes the value byte by byte as UTF-8. A byte that decodes to one of the listed reserved
     * characters becomes a percent escape, and any other byte is appended as its decoded text. For
     * example, "a&b" becomes "a%26b".
     */
    private String encodeParameter(String value){

        StringBuffer sb = new StringBuffer();

        byte[] bytes = value.getBytes(Charset.forName("UTF-8"));

        for(Byte b: bytes){

            String ch = new String(new byte[]{b}, Charset.forName("UTF-8"));

            if("!*'();:=&@+$,/?%#[]".contains(ch)){

                // %X writes the byte in uppercase hex, so '/' (0x2F) becomes "%2F".
                sb.append(String.format("%%%X", b));
            }else{
                sb.append(ch);
            }
        }

        return sb.toString();
    }

    private AuthenticationProxyResult processSuccessfulResponse(HttpResponse response) throws ProxyException {

        // NOT_FOUND means no location has decided the status yet. Only when it survives the loop
        // is the page body parsed.
        AuthenticationStatus status = AuthenticationStatus.NOT_FOUND;

        boolean followRedirect = true;

        HttpClient client = HttpClientFactory.newInstance().newHttpClient();

        // If the first response is not a 302, the loop does not run and the body is parsed
        // straight away.
        while(followRedirect && response.getStatus() == HttpStatus.MOVED_TEMPORARILY){

            URI redirectUri = URI.create(response.getHeaders().getValue("location"));

            // In hybrid mode one redirect past the login success page is fetched. On this next
            // pass following stops, and the new location is stored as the target URI unless it
            // again contains LOGIN_SUCCESS_PATH.
            if(AuthenticationStatus.LOGIN_SUCCESS==status){
                followRedirect=false;
            }

            // Err24 and Err25 end the loop with a final status, so the body is not read
            // afterwards.
            if(redirectUri.toString().contains("Err24")){
                status = AuthenticationStatus.MIGRATED;
                break;
            }

            if(redirectUri.toString().contains("Err25")){
                status = AuthenticationStatus.MIGRATING;
                break;
            }

            // Returns at once, without setting a target URI or reading the body.
            if(redirectUri.toString().contains(MIGRATION_PATH)){
                return new AuthenticationProxyResult(AuthenticationStatus.MIGRATION_PATH);
            }

            if(redirectUri.toString().contains(LOGIN_SUCCESS_PATH)){

                // When not hybrid, following stops here and this location becomes the target URI.
                // When hybrid, one more redirect is fetched.
                followRedirect = SecurityContext.INSTANCE.isHybrid();

                status = AuthenticationStatus.LOGIN_SUCCESS;
            }

            if(followRedirect){

                try {
                    HttpRequest request = new HttpRequest.Builder(redirectUri).
                                          followRedirects(false).
                                          build();

                    // The new response replaces the old one, so the loop condition and the later
                    // body read both use the newest response.
                    response = client.connect(request);

                }catch (HttpClientException ex){
                    throw new ProxyException(ex);
                }

            }else {
                // Only this branch stores a target URI, and since followRedirect is false here,
                // the loop then ends.
                SecurityContext.INSTANCE.setTargetUri(redirectUri);
            }

        }

        if(AuthenticationStatus.NOT_FOUND == status) {
            try {
                InputStream in = response.getContentStream();
                status = extractOLBAuthenticationStatus(readContentStream(in));
            } catch (HttpClientException | IOException ex) {
                // A read or stream failure gives ERROR and does not throw.
                status = AuthenticationStatus.ERROR;
            }
        }

        return new AuthenticationProxyResult(status);
    }

    /**
     * Reads the whole stream in 1024-char chunks using the platform default charset. The reader,
     * and with it the stream, is closed afterwards; a failure to close is only logged.
     */
    private String readContentStream(InputStream in) throws IOException {

        InputStreamReader reader = new InputStreamReader(in);

        StringBuilder content = new StringBuilder();

        char[] chars = new char[1024];

        try {

            int charsRead;

            while((charsRead = reader.read(chars, 0, chars.length)) != -1){
                content.append(chars, 0, charsRead);
            }

        }finally {

            if(reader != null){
                try {
                    reader.close();
                } catch (IOException ex) {
                    Log.warn(TAG, "Failed to close stream resource.");
                }
            }
        }

        return content.toString();
    }

    /**
     * Returns ERROR for null input. Otherwise only the first HPDIA code found decides the status:
     * a page containing HPDIA0200W gives AUTH_FAILURE, while HPDIA0999W, or no code at all, gives
     * ERROR.
     */
    public AuthenticationStatus extractOLBAuthenticationStatus(String pageContent) {

        if (pageContent == null) {
            return AuthenticationStatus.ERROR ;
        }

        Matcher matcher = olbErrorPattern.matcher(pageContent);

        // Only the first match counts; any later codes in the page are ignored.
        if (matcher.find()) {
            String errorCode = matcher.group(1);
            if ("HPDIA0306W".equals(errorCode) || "HPDIA0305W".equals(errorCode)) {
                // Suspended account.
                return AuthenticationStatus.AUTH_SUSP;
            }
            if ("HPDIA0200W".equals(errorCode) || "HPDIA0201W".equals(errorCode)) {
                // Authentication failure.
                return AuthenticationStatus.AUTH_FAILURE;
            }
            if ("HPDIA0204W".equals(errorCode)) {
                // The password has expired.
                return AuthenticationStatus.PASSWD_EXP;
            }
        }

        return AuthenticationStatus.ERROR ;
    }
}
