/*
 * Turns a host and a path into an https URI for the current environment and service family, both
 * read from SecurityContext.INSTANCE on every call. The static helpers pick a host (OLB or OTP)
 * and sometimes an environment, then funnel into resolve(environment, hostname, path), which
 * rewrites the host for that environment before resolving the path. Subclasses answer the abstract
 * getBaseUri and resolveUri methods, keyed by proxy class, proxy instance or hostname.
 */
package com.dorrifen.banking.net;

import com.dorrifen.banking.commons.net.URIBuilder;
import com.dorrifen.banking.commons.util.StringUtil;
import com.dorrifen.banking.services.Environment;
import com.dorrifen.banking.services.SecurityContext;
import com.dorrifen.banking.services.ServiceFamily;
import com.dorrifen.banking.services.proxy.Proxy;

import java.net.URI;

@SuppressWarnings("deprecation")
public abstract class UriResolver {

    private static final String OLB_HOST = "online.bank.example";
    private static final String OTP_HOST = "banking.bank.example";
    private static final String COL_HOST = "sit1.banking.bank.example";

    private static final String HTTPS = "https";

    public abstract URI getBaseUri(Class<? extends Proxy> proxyClass);

    public abstract URI getBaseUri(Proxy proxyType);

    public abstract URI getBaseUri(String hostname);

    public abstract URI resolveUri(Class<? extends Proxy> proxyClass, String pathSegement);

    public abstract URI resolveUri(Proxy proxyType, String pathSegement);

    public abstract URI resolveUri(String hostname, String pathSegement);

    @Deprecated
    public static String resolveMorelloUrl(String pathSegment) {
        // Any environment without a case below, PROD for example, keeps this default base.
        URI baseUri = URI.create("http://www.bank.example/");

        switch (SecurityContext.INSTANCE.getEnvironment()) {
            case UAT:
                baseUri = URI.create("http://www.morello-preview-au.srv.bank.example/");
                break;
            case SIT:
                baseUri = URI.create("http://www.morello-test-au.srv.bank.example/");
                break;
            case SIT1:
                baseUri = URI.create("http://www.cms-esit1-delivery-au.srv.bank.example/");
                break;
            case SVP:
                baseUri = URI.create("http://www.morello-svp-au.srv.bank.example/");
                break;
        }

        return baseUri.resolve(pathSegment).toString();

    }

    @Deprecated
    public static URI resolve(String pathSegment) {
        URI uri;

        // Only the OLB family uses the OLB host; every other family, COL included, gets the OTP
        // host, both under the current environment.
        switch (SecurityContext.INSTANCE.getServiceFamily()) {
            case OLB:
                uri = resolve(OLB_HOST, pathSegment);
                break;
            default:
                uri = resolve(OTP_HOST, pathSegment);
        }

        return uri;
    }

    @Deprecated
    public static String resolveOlbUrl(String pathSegment) {
        return resolveOlbUri(pathSegment).toString();

    }

    @Deprecated
    public static URI resolveOlbUri(String pathSegment) {
        // UAT, SIT1 and SIT map to SOCT1 hosts and everything else to production, e.g. SIT with
        // family OLB ends up as soct1.online.bank.example.
        Environment environment = Environment.PROD; // default to prod urls

        switch (SecurityContext.INSTANCE.getEnvironment()) {
            case UAT:
            case SIT1:
            case SIT:
                environment = Environment.SOCT1;
                break;
        }

        return resolve(environment, OLB_HOST, pathSegment);
    }

    @Deprecated
    public static String resolveOtpUrl(String pathSegment) {
        return resolveOtpUri(pathSegment).toString();
    }

    @Deprecated
    public static URI resolveOtpUri(String pathSegment) {
        return resolve(OTP_HOST, pathSegment);
    }

    @Deprecated
    public static URI resolve(final String hostname, final String pathSegment) {

        final Environment environment = SecurityContext.INSTANCE.getEnvironment();

        return resolve(environment, hostname, pathSegment);
    }

    @Deprecated
    public static URI resolve(final Environment environment, final String hostname, final String pathSegment) {

        return new URIBuilder()
                .scheme(HTTPS)
                .host(resolveHostForEnvironment(environment, hostname))
                .build()
                .resolve(pathSegment);
    }

    @Deprecated
    private static String resolveHostForEnvironment(Environment environment, String host) {
        // Both flags compare the same family value, so at most one of them is true.
        boolean inOTP = ServiceFamily.OTP == SecurityContext.INSTANCE.getServiceFamily();
        boolean isCore = ServiceFamily.COL == SecurityContext.INSTANCE.getServiceFamily();

        switch (environment) {
            case SIT:
                // SIT under OTP goes to the fixed staging host; SIT in any other family has no
                // break and falls through into the UAT branch below.
                if (inOTP) {
                    if (isCore) {
                        host = COL_HOST;
                        break;
                    }
                    host = "banking.stg.olb.srv.bank.example";
                    break;
                }

            // UAT, environments without their own case and the fall-through from SIT land here:
            // COL always gets the COL host, others get the lowercased environment name as a
            // subdomain, e.g. UAT with the OTP host gives uat.banking.bank.example.
            default:
            case UAT:
                if (isCore) {
                    host = COL_HOST;
                } else {
                    String subdomain = StringUtil.toLowerCase(environment.name());

                    host = subdomain + "." + host;
                }

                break;
            // Production leaves the host unchanged.
            case PROD:
                break;
        }

        return host;
    }
}
