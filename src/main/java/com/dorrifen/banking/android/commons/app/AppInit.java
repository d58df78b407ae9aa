/*
 * Runs the registered AppInitProvider at most once per process; the flag is set before the
 * provider runs, so concurrent calls, later calls and retries after a failed run do nothing.
 */
package com.dorrifen.banking.android.commons.app;

import android.app.Activity;

import com.dorrifen.banking.commons.CommonsRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AppInit {

	private static AppInitProvider provider;
	
	private static final AtomicBoolean initExecuted = new AtomicBoolean(false);
	
	private AppInit() {}

	private static AppInitProvider getProvider() {
		if (provider == null) {
			provider = CommonsRegistry.INSTANCE.lookup(AppInitProvider.class);
		}
		return provider;
	}
	
	public static void init(Activity activity) {
		if (!initExecuted.getAndSet(true)) {
			getProvider().init(activity);
		}
	}
	
}
