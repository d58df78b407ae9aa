/*
 * Static entry point for environment settings. It fetches an EnvironmentProvider from the
 * CommonsRegistry on first use and forwards every call to it. The provider is cached in a static
 * field after the first non-null lookup. From then on, a provider registered later is never seen.
 * The registry must therefore hold the intended provider before any method here is first called.
 */
package com.dorrifen.banking.commons.environment;

import com.dorrifen.banking.commons.CommonsRegistry;

public final class Environment {

    /**
     * Cached provider. It stays null until a lookup returns one.
     */
    private static EnvironmentProvider provider;

    private Environment() {
    }

    /**
     * Looks up the provider only while the cache is null. If the registry returns null, nothing is
     * cached, so the next call looks up again. The delegating method that made the call then
     * throws NullPointerException when it calls through the null provider.
     */
    private static EnvironmentProvider getProvider() {
        if (provider == null) {
            provider = CommonsRegistry.INSTANCE.lookup(EnvironmentProvider.class);
        }
        return provider;
    }

    public static boolean shouldIgnoreSslCertificates() {
        return getProvider().shouldIgnoreSslCertificates();
    }

    public static boolean shouldLogHttpContent() {
        return getProvider().shouldLogHttpContent();
    }

    /**
     * Each getter like this one reads the provider on every call. Values are never cached here, so
     * a provider that returns changing values is seen afresh each time.
     */
    public static boolean isReleaseBuild() {
        return getProvider().isReleaseBuild();
    }

    public static String getDeviceId() {
        return getProvider().getDeviceId();
    }

    public static String getAndroidId() {
        return getProvider().getAndroidId();
    }

    public static boolean isDeviceRooted() {
        return getProvider().isDeviceRooted();
    }

    public static String getClientVersionName() {
        return getProvider().getClientVersionName();
    }

    public static String getClientVersionCode() {
        return getProvider().getClientVersionCode();
    }

    public static String getClientPlatform() {
        return getProvider().getClientPlatform();
    }

    public static String getDevicePrint() {
        return getProvider().getDevicePrint();
    }

    public static String getHttpUserAgent() {
        return getProvider().getHttpUserAgent();
    }

    public static String getApplicationName() {
        return getProvider().getApplicationName();
    }

    public static String getAppVersionString() {
        return getProvider().getAppVersionString();
    }

    public static String getVisitorId() {
        return getProvider().getVisitorId();
    }

    public static boolean isApplicationInstalled(String packageName) {
        return getProvider().isApplicationInstalled(packageName);
    }

    public static String getDeviceSafeAppVersion() {
        return getProvider().getDeviceSafeAppVersion();
    }

    public static String getMogoAppVersion() {
        return getProvider().getMogoAppVersion();
    }

    public static String getAppNameString() {
        return getProvider().getAppNameString();
    }

    public static String getUniqueId() {
        return getProvider().getUniqueId();
    }

    public static String getCorrelationId() {
        return getProvider().getCorrelationId();
    }
}
