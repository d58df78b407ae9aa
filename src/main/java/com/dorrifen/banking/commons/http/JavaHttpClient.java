/*
 * Sends GET and POST requests over java.net's HttpURLConnection and wraps the result in a
 * JavaHttpResponse. connect opens the connection, through a proxy when one is given, and copies
 * the user agent, headers, cookies and timeouts onto it. It then passes GET or POST to a handler,
 * which starts the exchange by reading the response code. Afterwards it fills the response with
 * headers, content metadata, server date and status, and feeds the response headers back into a
 * cookie manager. The last opened connection is kept in a field so disconnect() can close it, and
 * each connect replaces it.
 */
package com.dorrifen.banking.commons.http;

import com.dorrifen.banking.commons.cookies.Cookie;
import com.dorrifen.banking.commons.cookies.Cookies;
import com.dorrifen.banking.commons.environment.Environment;
import com.dorrifen.banking.commons.logging.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * It encapsulates the specifics of the java.net packages
 * behind a HTTP client interface.
 */
public class JavaHttpClient implements HttpClient {
    
    private static final String TAG = JavaHttpClient.class.getSimpleName();

    private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
    
    /** Underlying JDK HTTP connection */
    private HttpURLConnection con;
    
    @Override
    public HttpResponse connect(HttpRequest request) throws HttpClientException {
        // The one-argument form goes without a proxy and without asking for keep-alive.
        return connect(request, null, false);
    }

    @Override
    public HttpResponse connect(HttpRequest request,
            HttpProxy proxy) throws HttpClientException {
        return connect(request, proxy, false);
    }

    @Override
    public HttpResponse connect(HttpRequest request,
            boolean keepAlive) throws HttpClientException {
        return connect(request, null, keepAlive);
    }

    @Override
    public HttpResponse connect(HttpRequest request,
            HttpProxy proxy, boolean keepAlive) throws HttpClientException {
        
        // Runs before the connection opens, because HttpsURLConnection takes the default socket
        // factory and hostname verifier when it is created, so any defaults installed here already
        // apply to this connection.
        setSecurityPolicy();

        // setFollowRedirects is static, so it changes the default for every HttpURLConnection
        // created afterwards in the JVM; the call after opening sets the same choice for this
        // connection alone.
        HttpURLConnection.setFollowRedirects(request.getFollowRedirects());
        // Stored in the field so disconnect() can reach it; a later connect on the same instance
        // overwrites it.
        con = openConnection(request, proxy);
        con.setInstanceFollowRedirects(request.getFollowRedirects());
        
        con.setRequestProperty("User-Agent", request.getUserAgent());
        if (keepAlive) {
           con.setRequestProperty("Connection", "keep-alive");
        }
        
        if (request.hasCookies()) {
            // Request cookies go to the shared Cookies store, not straight onto this connection.
            Cookies.addCookies(request.getCookies().values());
        }
        
        if (request.hasHeaders()) {
            HttpHeaders headers = request.getHeaders();
            for (Map.Entry<String, Collection<String>> eachMap : headers.entrySet()) {
                String key = eachMap.getKey();
                // A header name can carry several values, and addRequestProperty appends instead
                // of replacing, so every value is sent.
                for (String value : headers.get(key)) {
                        con.addRequestProperty(key, value);
                }
            }
        }
        
        CookiePolicy cookiePolicy  = request.getCookiePolicy();
        CookieStore cookieStore    = request.getCookieStore(); 
        CookieManager cookieManager = null;
        Collection<Cookie> cookies = new ArrayList<>();
        // Three cases: with no store in the request, the shared default manager and its cookies
        // for the URI are used; a store without a policy is wrapped with ACCEPT_ALL; a store with
        // a policy uses that policy. The manager chosen here also receives the response headers
        // later.
        if (cookieStore == null) {
            cookieManager = Cookies.getDefaultCookieManager();
            cookies.addAll(Cookies.getCookies(request.getUri().toString()));
        }
        else if (cookiePolicy == null) {
            cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
            cookies.addAll(JavaHttpCookie.asJavaHttpCookie(cookieStore.get(request.getUri())));
        }
        else {
            cookieManager = new CookieManager(cookieStore, cookiePolicy);
            cookies.addAll(JavaHttpCookie.asJavaHttpCookie(cookieStore.get(request.getUri())));
        }
        // setRequestProperty replaces earlier values, so a Cookie header passed among the request
        // headers is overwritten by the one built here.
        con.setRequestProperty("Cookie", Cookies.formatRequestHeader(cookies));  

        con.setDoInput(true);
        // Timeouts are in milliseconds, and HttpURLConnection treats zero as no timeout.
        con.setConnectTimeout(request.getConnectTimeout());
        con.setReadTimeout(request.getReadTimeout());

        HttpStatus status = null;

        // Only GET and POST are dispatched; for any other request type no method is set and status
        // stays null, so the UNKNOWN check below does not fire.
        if (request instanceof HttpGetRequest) {
            status = handleGetRequest((HttpGetRequest) request, con);
        }
        else if (request instanceof HttpPostRequest) {
            status = handlePostRequest((HttpPostRequest) request, con);
        }

        // When this throws, the connection stays open and stored, and disconnect() can still close
        // it.
        if (HttpStatus.UNKNOWN == status) {
            throw new HttpClientException("Received unknown HTTP status code");
        }

        JavaHttpResponse response = new JavaHttpResponse(con);
        response.setRequestUri(request.getUri());
        // HttpURLConnection lists the status line under a null key in getHeaderFields, so that
        // entry is copied as well.
        response.setHeaders(con.getHeaderFields());

        // When the request ignores content, content type and length are not recorded on the
        // response.
        if (!request.getIgnoreResponseContent()) {
            response.setContentType(con.getContentType());
            response.setContentLength(con.getContentLength());
        }
        try{
            // Any Set-Cookie values go into the manager chosen above; a failure is only logged and
            // the response is still returned.
            cookieManager.put(request.getUri(),  con.getHeaderFields());
        } catch(IOException ex){
            Log.warn(TAG,"Failed to set cookies",ex);
        }
        
        // getDate returns 0 when the response has no Date header, so only a positive value sets
        // the request date-time.
        long serverDate = con.getDate();
        if (serverDate > 0) {
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTimeInMillis(serverDate);
            response.setRequestDateTime(cal);
        }

        response.setStatus(status);
        return response;
    }

    @Override
    public void disconnect() {
        // Closes only the connection from the most recent connect call, and does nothing before
        // the first call.
        if (con != null) {
            con.disconnect();
        }
    }
    
    private void setSecurityPolicy() {
        // When the environment flag is set, the JVM-wide HTTPS defaults are installed again on
        // each connect; otherwise nothing changes.
        if (Environment.shouldIgnoreSslCertificates()) {
            JavaHttpUtils.trustAllHttpsCertificates();
        }
    }
    
    /**
     * Opening does not contact the server yet: it only builds the connection object. URL
     * conversion and open failures both become HttpClientException naming the URI.
     */
    private HttpURLConnection openConnection(HttpRequest request, HttpProxy proxy) throws HttpClientException {
        try {
            URL url = request.getUri().toURL();
            return (proxy != null)
                    ? (HttpURLConnection) url.openConnection(proxy.toJavaProxy())
                    : (HttpURLConnection) url.openConnection();
        }
        catch (MalformedURLException ex) {
            throw new HttpClientException("Malformed URL " + request.getUri(), ex);
        }
        catch (IOException ex) {
            throw new HttpClientException("Could not open connection to " + "url " + request.getUri(), ex);
        }
    }

    private HttpStatus handleGetRequest(HttpGetRequest request,
            HttpURLConnection con) throws HttpClientException {
        try {
            con.setRequestMethod("GET");
            // getResponseCode sends the request and waits for the status line, so the exchange
            // happens here. On I/O failure the connection is disconnected before rethrowing.
            return HttpStatus.forCode(con.getResponseCode());
        }
        catch (IOException ex) {
            con.disconnect();
            throw new HttpClientException(ex);
        }

    }

    private HttpStatus handlePostRequest(HttpPostRequest request,
            HttpURLConnection con) throws HttpClientException {
        try {
            con.setRequestMethod("POST");
            // Output must be enabled before writeContent calls getOutputStream.
            con.setDoOutput(true);
            
            String charset = null;
            String content = "";
            // Without content, an empty body is sent with no Content-Type, and Content-Length is 0
            // because charset stays null and the empty string has length 0.
            if (request.hasContent()) {
                content = request.getContent();
                String contentType  = request.getContentType();
                con.setRequestProperty("Content-Type", contentType);
                // For example, 'application/x-www-form-urlencoded; charset=UTF-8' gives 'UTF-8';
                // without a charset parameter the value stays null.
                charset = getCharset(contentType);
            };
            
            // The length matches the bytes written: encoded in the given charset, or one byte per char without one.
            String contentLength = Integer.toString(charset != null ? content.getBytes(charset).length : content.length());
            con.setRequestProperty("Content-Length", contentLength);
            
            // The body is written and its stream closed before getResponseCode, which then
            // completes the request and reads the reply.
            writeContent(con, content, charset);
            return HttpStatus.forCode(con.getResponseCode());
        }
        catch (IOException ex) {
            con.disconnect();
            throw new HttpClientException(ex);
        }

    }
    
    /**
     * Checks for interruption once after the stream opens and once after flushing. An interrupt
     * becomes an HttpClientException naming the target URL.
     */
    private void writeContent(HttpURLConnection con, String content, String charset) throws HttpClientException {
        DataOutputStream stream = null;
        try {
            stream = new DataOutputStream(con.getOutputStream());
            checkInterrupt();
            
            if (Environment.shouldLogHttpContent()) {
                Log.debug(TAG, content);
            }
            
            if (charset!= null) {
                Log.debug(TAG, "Writing POST data with charset: " + charset);
                stream.write(content.getBytes(charset));
            }
            else {
                Log.debug(TAG, "Writing POST data with default charset");
                // writeBytes writes only the low eight bits of each char, so for example 'é'
                // (0xE9) is written as the single byte 0xE9.
                stream.writeBytes(content);
            }
            
            stream.flush();
            checkInterrupt();
        }
        catch (IOException e) {
            throw new HttpClientException(e);
        }
        catch (InterruptedException e) {
            throw new HttpClientException("Http POST to " + con.getURL() + " interrupted", e);
        }
        finally {
            // Close failures are only logged, so the outcome of the write stands.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    Log.warn(TAG, "Failed to close stream resource.", ex);
                }
            }
        }  
    }

    private void checkInterrupt() throws InterruptedException {
        // isInterrupted does not clear the flag, so the thread is still marked interrupted after
        // this throws.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }
    
    /**
     * Returns the text after the first 'charset=' up to the next semicolon or the end, as is: no
     * trimming, no quote removal, and the match is case-sensitive, so 'Charset=' is not found. For
     * example, 'text/plain; charset=ISO-8859-1; x=y' gives 'ISO-8859-1'. A null content type or no
     * match gives null.
     */
    public String getCharset(String contentType) {
        String charset = null;

        if (contentType != null) {
            Pattern p = Pattern.compile("charset=([^;]*)");
            Matcher m = p.matcher(contentType);

            if (m.find()) {
                charset = m.group(1);
            }
        }
        return charset;
    }

}
