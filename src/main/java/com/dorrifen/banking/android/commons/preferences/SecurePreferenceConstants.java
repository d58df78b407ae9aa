/*
 * Shared charset for turning key names into encryption key bytes, and the suffix that names each
 * value's salt entry.
 */
package com.dorrifen.banking.android.commons.preferences;

/**
 * Constants for secure preferences.
 */
public interface SecurePreferenceConstants {

  static final String CHARSET = "UTF-8";

  static final String SUFFIX = ".salt";
}
