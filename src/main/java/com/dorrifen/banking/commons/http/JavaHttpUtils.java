/*
 * Replaces the JVM's default SSL context, HTTPS socket factory and hostname verifier with versions
 * whose checks all pass through to the platform defaults, and logs the supported protocols and
 * cipher suites on the way. trustAllHttpsCertificates builds an SSLContext around a trust manager
 * that forwards each certificate check to the platform X509 trust manager. It also installs a
 * hostname verifier that forwards to the verifier captured when the class loads. These settings
 * are process-wide and affect HTTPS connections created afterwards.
 */
package com.dorrifen.banking.commons.http;

import com.dorrifen.banking.commons.logging.Log;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Java HTTP utility operations.
 *
 */
public final class JavaHttpUtils {
    
    private static final String TAG = JavaHttpUtils.class.getSimpleName();
    
    /**
     * Captured when the class loads, before trustAllHttpsCertificates replaces the default, so the
     * verifier below forwards to the platform verifier instead of to itself.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER =
            HttpsURLConnection.getDefaultHostnameVerifier();
    
    private JavaHttpUtils() { }
    
    /**
     * Installs set of trust managers.
     */
    public static void trustAllHttpsCertificates() {
        // Every checked exception arises before SSLContext.setDefault, so a failure is only logged
        // and leaves the global defaults as they were.
        try {
            Log.debug(TAG, "Installing Debug SSL Trust Manager");
           
            TrustManager[] trustAllCerts = new TrustManager[] {
                    new AllTrustedManager(platformTrustManager())
            };
            
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, null);
            SSLContext.setDefault(sc);

            SSLParameters params = sc.getSupportedSSLParameters();
            Log.debug(TAG, "SSLProtocols " + printArray(params.getProtocols()));
            Log.debug(TAG, "SSLCipherSuites " + printArray(params.getCipherSuites()));
            Log.debug(TAG, "SSLNeedClientAuth " + params.getNeedClientAuth());
            Log.debug(TAG, "SSLWantClientAuth " + params.getWantClientAuth());
    
            // Both defaults apply to HttpsURLConnection instances created after this point;
            // connections already created keep their own settings.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new NullHostNameVerifier());
        }
        catch (NoSuchAlgorithmException ex) {
            Log.warn(TAG, ex.getMessage(), ex);
        }
        catch (KeyManagementException ex) {
            Log.warn(TAG, ex.getMessage(), ex);
        }
        catch (KeyStoreException ex) {
            Log.warn(TAG, ex.getMessage(), ex);
        }
    }
    
    private static X509TrustManager platformTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        // Initialising with a null KeyStore makes the factory use the platform's default trust
        // store. The first X509TrustManager offered is used; if there is none, the method throws,
        // and trustAllHttpsCertificates logs the exception.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new NoSuchAlgorithmException("No X509TrustManager available");
    }
    
    static String printArray(String[] strings) {
        // Appends a space after each entry, including the last; an empty array gives an empty
        // string.
        StringBuffer buffer = new StringBuffer();
        for (String str : strings) {
            buffer.append(str).append(" ");
        }
        return buffer.toString();
    }
    
    /**
     * Accepts a host only when the captured platform verifier exists and accepts it; with no
     * captured verifier every host is rejected.
     */
    static class NullHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            Log.debug(TAG, "Verifying certificate for " + hostname);
            return PLATFORM_HOSTNAME_VERIFIER != null
                    && PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    }
    
    /**
     * Every check and the accepted issuer list come straight from the wrapped platform trust
     * manager, so certificates are judged as the platform would judge them.
     */
    private static class AllTrustedManager implements TrustManager, X509TrustManager {

        private final X509TrustManager platformTrustManager;

        AllTrustedManager(X509TrustManager platformTrustManager) {
            this.platformTrustManager = platformTrustManager;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platformTrustManager.getAcceptedIssuers();
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs,
                String authType) throws CertificateException {
            platformTrustManager.checkServerTrusted(certs, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs,
                String authType) throws CertificateException {
            platformTrustManager.checkClientTrusted(certs, authType);
        }
        
    }

}
