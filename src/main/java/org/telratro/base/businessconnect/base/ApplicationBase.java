/*
 * Supplies the base application class with its environment config and application tag, and wires
 * up app-wide services when the application is created. onApplicationCreate runs in a fixed order:
 * it sets the internal link mappings, configures analytics, loads the common modules, registers
 * the brand for location lookup, and then initialises local config followed by remote config. The
 * result of remote initialisation comes back through remoteConfigListener, which only logs it.
 */
package org.telratro.base.businessconnect.base;

import com.dorrifen.banking.commons.config.Config;
import com.dorrifen.banking.commons.config.event.ConfigInitialisationListener;
import com.dorrifen.banking.commons.config.event.ConfigRemoteStatus;

import java.io.IOException;

import org.telratro.base.businessconnect.config.BuildConfig;
import org.telratro.base.businessconnect.loader.ModuleLoader;
import org.telratro.base.businessconnect.ui.adapter.LocateUsAdapter;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.AppInternalLinkage;

/**
 * Base Application class for the App. You can initialise any app wide variables in here.
 */
public class ApplicationBase extends org.telratro.ng.recipe.base.ApplicationBase
{

    public static final String LOG_TAG = ApplicationBase.class.getName();

    /**
     * Handed to Config.initRemoteConfig; the status is logged only when it is non-null, so a null
     * status still produces the entry and closing log lines.
     */
    private ConfigInitialisationListener remoteConfigListener = new ConfigInitialisationListener() {

        @Override
        public void configInitRemote(ConfigRemoteStatus remoteStatus) {
            Environment.logDebug(LOG_TAG, "ConfigInitialisationListener:configInitRemote");
            if (remoteStatus != null) {
                Environment.logDebug(LOG_TAG, String.format("configInitRemote:status=%s", remoteStatus));
            }
            Environment.logDebug(LOG_TAG, "Connect to eSE if Feature Enabled");
        }
    };

    @Override
    protected byte getEnvironmentMode()
    {
        return 65;
    }

    @Override
    protected String getEnvironmentConfig() {
        // BuildConfig.CONFIG is a mutable static that BCActivityBase.showEnvironmentSelectDialog
        // reassigns, so this returns whichever config file was set last.
        return BuildConfig.CONFIG;
    }

    @Override
    protected void onApplicationCreate()
    {

        // Initialize the App Internal Linkage to use standardised naming for AL substitution.
        AppInternalLinkage.setAppLinkage(LinkageDefinitions.Linkage.getMappings());

        // Init the Analytics Manager
        AnalyticsManager.configureAppMeasurement(this);
        ModuleLoader.loadCommonModules(this);
        setupLocateUs();
        initializeAppConfiguration();
    }

    private void setupLocateUs(){
        Environment.logInfo("++++++++++++++++++setupLocateUs++++++++++++++++");
        Environment
                .getInstance();
        try {
            // An IOException from brand registration is logged and swallowed, so startup still
            // goes on to initializeAppConfiguration.
            LocateUsAdapter.getInstance().registerBrand(this, true);
        } catch (IOException e) {
            Environment.logError(e);
        }
    }


    private void initializeAppConfiguration(){
        // Local config is loaded before remote initialisation starts.
        Config.initLocalConfig();
        Config.initRemoteConfig(remoteConfigListener);
    }

    @Override
    protected String getApplicationTag()
    {
        return "BC_SME";
    }
}
