package org.telratro.base.businessconnect.loader;

import android.app.Application;

import com.dorrifen.banking.android.commons.app.AppInitProvider;
import com.dorrifen.banking.android.commons.logging.AndroidLogProvider;
import com.dorrifen.banking.android.commons.preferences.DefaultSharedPreferencesProvider;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.config.ConfigProvider;
import com.dorrifen.banking.commons.environment.EnvironmentProvider;
import com.dorrifen.banking.commons.logging.LogProvider;
import com.dorrifen.banking.commons.preferences.PreferencesProvider;
import com.dorrifen.banking.commons.tracking.TrackingProvider;
import com.dorrifen.banking.location.commons.DefaultLocationSettingsProvider;
import com.dorrifen.banking.location.commons.LocationSettingsProvider;

public class ModuleLoader {
	
	/**
	 * Registers one provider per interface in CommonsRegistry. Call this before anything looks
	 * these providers up.
	 */
	public static void loadCommonModules(Application application)
	{

		CommonsRegistry.INSTANCE.register(AppInitProvider.class,
				new StGeorgeAppInitProvider());
		// The preferences, environment and config providers take the Application, so their context
		// is not tied to any one activity.
		CommonsRegistry.INSTANCE.register(PreferencesProvider.class, new DefaultSharedPreferencesProvider(application));
		
		CommonsRegistry.INSTANCE.register(LogProvider.class, new AndroidLogProvider());
		CommonsRegistry.INSTANCE
				.register(EnvironmentProvider.class,
						new StGeorgeEnvironmentProvider(application));

		CommonsRegistry.INSTANCE.register(LocationSettingsProvider.class,new DefaultLocationSettingsProvider());
		CommonsRegistry.INSTANCE.register(TrackingProvider.class,	new StGeorgeTrackingProvider());
        CommonsRegistry.INSTANCE.register(ConfigProvider.class,new SGBConfigProvider(application));
	}

}
