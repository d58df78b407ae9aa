/*
 * Supplies build and device facts to the shared Android environment. It decides which build types
 * count as release and keeps SSL certificate bypass and HTTP content logging switched off. The
 * device id, root status, user agent and application name come from app-level helpers and string
 * resources.
 */
package org.telratro.base.businessconnect.loader;

import android.app.Application;

import com.dorrifen.banking.android.commons.environment.AndroidEnvironmentProvider;

import java.util.ArrayList;
import java.util.List;

import org.telratro.base.businessconnect.BuildConfig;
import org.telratro.base.businessconnect.R;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;

public class StGeorgeEnvironmentProvider extends AndroidEnvironmentProvider {

    /**
     * Kept for reading string resources and the Android id.
     */
    private Application application;

    public StGeorgeEnvironmentProvider(Application context) {
        super(context);

        application = context;
    }

    @Override
    public boolean isReleaseBuild() {

        // The list is rebuilt on every call, and the match on BuildConfig.BUILD_TYPE is exact and
        // case-sensitive, so "debug" or "Release" return false.
        List<String> releaseBuildTypes = new ArrayList<>();
        releaseBuildTypes.add("release");
        releaseBuildTypes.add("beta");
        releaseBuildTypes.add("pilot");

        return (releaseBuildTypes.contains(BuildConfig.BUILD_TYPE));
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
    public String getDeviceId() {
        return Environment.getInstance().getAndroidId(application);
    }

    @Override
    public boolean isDeviceRooted() {
        return Environment.isDeviceRooted();
    }

    @Override
    public String getHttpUserAgent() {
        return ActivityBase.getUserAgent();
    }

    @Override
    public String getApplicationName() {
        return application.getString(R.string.brand_name);
    }

    @Override
    public String getAppVersionString() {
        // Only defers to the superclass.
        return super.getAppVersionString();
    }


}
