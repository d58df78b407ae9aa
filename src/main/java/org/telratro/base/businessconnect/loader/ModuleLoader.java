/*
 * Wires the app's shared service providers into the common registry at startup, one implementation
 * per provider interface, so other modules can look them up by interface. Most providers take the
 * Application as context. The instrumentation provider is the only item that needs setup before it
 * is registered.
 */
package org.telratro.base.businessconnect.loader;

import android.app.Application;

import com.dorrifen.banking.android.commons.accessibility.DefaultAccessibilityProvider;
import com.dorrifen.banking.android.commons.app.AppInitProvider;
import com.dorrifen.banking.android.commons.contacts.AndroidContactsProvider;
import com.dorrifen.banking.android.commons.contacts.AustralianMobileValidatorProvider;
import com.dorrifen.banking.android.commons.instrumentation.MintInstrumentationProvider;
import com.dorrifen.banking.android.commons.logging.AndroidLogProvider;
import com.dorrifen.banking.android.commons.preferences.DefaultSharedPreferencesProvider;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.accessibility.AccessibilityProvider;
import com.dorrifen.banking.commons.config.ConfigProvider;
import com.dorrifen.banking.commons.contacts.ContactsProvider;
import com.dorrifen.banking.commons.contacts.PhoneNumberValidatorProvider;
import com.dorrifen.banking.commons.environment.EnvironmentProvider;
import com.dorrifen.banking.commons.instrumentation.InstrumentationProvider;
import com.dorrifen.banking.commons.logging.LogProvider;
import com.dorrifen.banking.commons.preferences.PreferencesProvider;
import com.dorrifen.banking.commons.tracking.TrackingProvider;
import com.dorrifen.banking.location.commons.DefaultLocationSettingsProvider;
import com.dorrifen.banking.location.commons.LocationSettingsProvider;

import org.telratro.ng.recipe.environment.Environment;

public class ModuleLoader {
	
	/**
	 * Expects a live Application, which is passed to the preferences, environment, config and
	 * contacts providers; the instrumentation key is also read from its resources.
	 */
	public static void loadCommonModules(Application application)
	{

		// Each register call keys the instance by its interface class, the same key callers use to
		// retrieve it.
		CommonsRegistry.INSTANCE.register(AppInitProvider.class,
				new StGeorgeAppInitProvider());
		CommonsRegistry.INSTANCE.register(PreferencesProvider.class, new DefaultSharedPreferencesProvider(application));
		
		CommonsRegistry.INSTANCE.register(LogProvider.class, new AndroidLogProvider());
		CommonsRegistry.INSTANCE
				.register(EnvironmentProvider.class,
						new StGeorgeEnvironmentProvider(application));

		CommonsRegistry.INSTANCE.register(LocationSettingsProvider.class,new DefaultLocationSettingsProvider());
		CommonsRegistry.INSTANCE.register(TrackingProvider.class,	new StGeorgeTrackingProvider());
        CommonsRegistry.INSTANCE.register(ConfigProvider.class,new SGBConfigProvider(application));
		CommonsRegistry.INSTANCE.register(ContactsProvider.class, new AndroidContactsProvider(application));
		CommonsRegistry.INSTANCE.register(PhoneNumberValidatorProvider.class, new AustralianMobileValidatorProvider());
		CommonsRegistry.INSTANCE.register(AccessibilityProvider.class, new DefaultAccessibilityProvider());
		// Errors logged through Log.error go to Mint (when the config enables it), with the same key as the crash reports.
		MintInstrumentationProvider instrumentation = new MintInstrumentationProvider();
		// The key is a string resource whose id comes from Environment, so Environment must be
		// ready first. initialise runs before registration, so the registered instance is already
		// set up.
		instrumentation.initialise(application, application.getString(Environment.getInstance().getSplunkKeyId()));
		CommonsRegistry.INSTANCE.register(InstrumentationProvider.class, instrumentation);
	}

}
