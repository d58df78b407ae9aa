/*
 * Returns fixed values for every environment query, with no reference to any real device. All five
 * boolean methods return false: not a release build, not rooted, no skipping of SSL certificates,
 * no logging of HTTP content, and no application reported as installed. Identifiers, the user
 * agent and the version fields return constant strings. The unique id, the correlation id, the
 * component version, the Mogo, Connect and DeviceSafe app versions, and the app name string all
 * return null, so callers reading them through Environment get null.
 */
package com.dorrifen.banking.commons.environment;

public class DefaultEnvironmentProvider implements EnvironmentProvider {

    @Override
    public boolean isReleaseBuild() {
        return false;
    }

    @Override
    public String getDeviceId() {
        return "MyDeviceId";
    }

    @Override
    public String getAndroidId() {
        return "MyAndroidId";
    }

    @Override
    public String getUniqueId() {
        // Null here, and for the correlation id below, so any caller building headers or logs from
        // these must handle a missing value.
        return null;
    }

    @Override
    public String getCorrelationId() {
        return null;
    }

    @Override
    public boolean isDeviceRooted() {
        return false;
    }

    @Override
    public boolean shouldIgnoreSslCertificates() {
        return false;
    }

    @Override
    public boolean shouldLogHttpContent() {
        return false;
    }

    @Override
    public String getClientPlatform() {
        return "Java";
    }

    @Override
    public String getClientVersionName() {
        return "0.0";
    }

    @Override
    public String getClientVersionCode() {
        return "00000";
    }

    @Override
    public String getHttpUserAgent() {
        return "Java-MobBank-WBC";
    }

    @Override
    public String getDevicePrint() {
        return "device-print";
    }

    /**
     * Ignores the component name and returns null for any component.
     */
    @Override
    public String getComponentVersion(String component) {
        return null;
    }

    @Override
    public String getApplicationName() {
        return "DorrifenApplication";
    }

    @Override
    public String getAppVersionString() {
        return "Android-MobBank/0.0()";
    }

    @Override
    public String getVisitorId() {
        return "VisitorId";
    }

    /**
     * Ignores the package name, so every application is reported as not installed.
     */
    @Override
    public boolean isApplicationInstalled(String packageName) {
        return false;
    }

    @Override
    public String getMogoAppVersion() {
        return null;
    }

    @Override
    public String getConnectAppVersion() {
        return null;
    }

    @Override
    public String getDeviceSafeAppVersion() {
        return null;
    }

    @Override
    public String getAppNameString() {
        return null;
    }
}
