/*
 * Contract for settings that depend on the host: build flags, device and client identifiers,
 * versions, and network options. Code reads them through the Environment facade.
 * DefaultEnvironmentProvider gives fixed values for all of them.
 */
package com.dorrifen.banking.commons.environment;

public interface EnvironmentProvider {

    boolean isReleaseBuild();

    String getDeviceId();

    String getAndroidId();

    String getUniqueId();

    String getCorrelationId();

    boolean isDeviceRooted();

    boolean shouldIgnoreSslCertificates();

    boolean shouldLogHttpContent();

    String getClientPlatform();

    String getClientVersionName();

    String getClientVersionCode();

    String getHttpUserAgent();

    String getDevicePrint();

    /**
     * Takes a component name and returns that component's version. The default implementation
     * returns null for every name.
     */
    String getComponentVersion(String componentName);

    String getApplicationName();

    String getAppVersionString();

    String getVisitorId();

    boolean isApplicationInstalled(String applicationName);

    String getMogoAppVersion();

    String getConnectAppVersion();

    String getDeviceSafeAppVersion();

    String getAppNameString();
}
