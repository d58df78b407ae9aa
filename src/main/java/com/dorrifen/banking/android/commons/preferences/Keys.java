/*
 * Lists the preference keys the app stores, each pairing the store it lives in with the name used
 * inside that store. Constants built from a StoreType take their store name from that type's
 * store() call; the others name the store directly.
 */
package com.dorrifen.banking.android.commons.preferences;

import com.dorrifen.banking.commons.store.Key;

/**
 * Preference Key used to access a saved preference from memory.
 */
public enum Keys implements Key {
	// Default or unknown key.
	INVALID("INVALID", "keyname"),

	LAST_UPDATE_KEY ( "WBC_Preferences", "last_update_time"),

	TRACK_ID("NPS_Preferences", "track_id_for_nps"),
	PREF_IS_ROOTED(AppPreferencesProvider.StoreType.SECURE_USER, "isRooted"),
	APPLICATION_UNIQUE_ID (AppPreferencesProvider.StoreType.SECURE_USER,"application_unique_id"),
	PREF_IS_DEVICE_TRUSTED ( AppPreferencesProvider.StoreType.SECURE_USER, "isDeviceTrusted" );

	String storeName;
	String keyName;

	Keys(String store, String key) {
		this.storeName = store;
		this.keyName = key;
	}

	Keys(AppPreferencesProvider.StoreType storeType, String key) {
		this.storeName = storeType.store();
		this.keyName = key;
	}

	@Override
	public String getStore() {
		return storeName;
	}

	@Override
	public String getName() {
		return keyName;
	}
}
