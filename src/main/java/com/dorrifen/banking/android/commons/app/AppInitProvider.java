/*
 * Startup hook that AppInit calls with the first activity it receives.
 */
package com.dorrifen.banking.android.commons.app;

import android.app.Activity;

public interface AppInitProvider {

	void init(Activity activity);
	
}
