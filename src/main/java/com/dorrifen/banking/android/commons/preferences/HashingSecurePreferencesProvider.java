/*
 * Stores preferences under hashed names with per-entry salted encryption, on top of another
 * PreferencesProvider. Each value is written as two entries in the wrapped provider: the hex hash
 * of the key name holds the encrypted text, and that hash plus SUFFIX holds the salt used to
 * encrypt it. The typed getters and setters convert to and from strings and all go through
 * getValueInternal, setValueInternal and removeValueInternal. transaction() returns a
 * SecureProxyTransaction that writes the same pair of entries, so values put through either path
 * read back the same way.
 */
package com.dorrifen.banking.android.commons.preferences;

import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.PreferencesProvider;
import com.dorrifen.banking.commons.preferences.Transaction;
import com.dorrifen.banking.commons.security.Crypto;
import com.dorrifen.banking.commons.store.Key;
import com.dorrifen.banking.android.commons.preferences.SecurePreferencesProvider.KeyProxy;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Date;

/**
 * Secure storage for shared preferences.
 */
class HashingSecurePreferencesProvider implements PreferencesProvider, SecurePreferenceConstants {

  private static final String TAG = HashingSecurePreferencesProvider.class.getSimpleName();

  /**
   * Wrapped store that holds the hashed names, encrypted strings and salts; this class keeps no
   * values of its own.
   */
  private PreferencesProvider provider;

  /**
   * Constructor.
   */
  HashingSecurePreferencesProvider(PreferencesProvider provider) {
    this.provider = provider;
  }

  @Override
  public boolean getValue(Key key, boolean value) {
    String strValue = getValueInternal(key);
    // Any stored text other than "true", ignoring case, parses to false; only a missing or
    // undecryptable entry gives back the default.
    return (strValue != null) ? Boolean.parseBoolean(strValue) : value;
  }

  @Override
  public boolean setValue(Key key, boolean value) {
    return setValueInternal(key, value);
  }

  @Override
  public boolean setValue(Key key, int value) {
    return setValueInternal(key, value);
  }

  @Override
  public int getValue(Key key, int value) {
    String strValue = getValueInternal(key);
    if (strValue != null) {
      try {
        // Example: a stored "42" returns 42, while a stored "4x" throws here and the caller's
        // default is returned unchanged.
        value = Integer.parseInt(strValue);
      }
      catch (NumberFormatException e) {
        // Ignore unparseable values and keep the default.
      }
    }
    return value;
  }

  @Override
  public long getValue(Key key, long value) {
    String strValue = getValueInternal(key);
    if (strValue != null) {
      try {
        value = Long.parseLong(strValue);
      }
      catch (NumberFormatException e) {
        // Ignore unparseable values and keep the default.
      }
    }
    return value;
  }

  @Override
  public boolean setValue(Key key, long value) {
    return setValueInternal(key, value);
  }

  @Override
  public boolean setValue(Key key, String value) {
    return setValueInternal(key, value);
  }

  @Override
  public String getValue(Key key) {
    return getValueInternal(key);
  }

  @Override
  public String getValue(Key key, String defaultValue) {
    String value = getValueInternal(key);
    return (value != null) ? value : defaultValue;
  }

  @Override
  public boolean setValue(Key key, Date value) {
    // A null date is refused with false and nothing is written; otherwise the milliseconds since
    // the epoch are stored, which getValue(Key, Date) parses back.
    return (value == null) ? false : setValueInternal(key, Long.toString(value.getTime()));
  }

  @Override
  public Date getValue(Key key, Date date) {
    Date value = date;
    String strValue = getValueInternal(key);
    if (strValue != null) {
      try {
        value = new Date(Long.parseLong(strValue));
      }
      catch (NumberFormatException e) {
        // Ignore unparseable values and keep the default.
      }
    }
    return value;
  }

  @Override
  public boolean clearValue(Key key) {
    return removeValueInternal(key);
  }

  @Override
  public boolean containsKey(Key key) {
    boolean result = false;
    try {
      // Only the value entry is checked, not its salt entry, so a key counts as present even
      // without a salt; a hashing error reports false.
      Key eKey = new KeyProxy(Crypto.hexHash(key.getName()));
      result = provider.containsKey(eKey);
    }
    catch (UnsupportedEncodingException ex) {
      Log.error(TAG, ex);
    }
    catch (GeneralSecurityException ex) {
      Log.error(TAG, ex);
    }
    return result;
  }

  @Override
  public void clearAll(String store) {
    provider.clearAll(store);
  }

  @Override
  public Transaction transaction() {
    // Puts made through the returned transaction are hashed, salted and encrypted as setValue does
    // it, so getValue can read them.
    return new SecureProxyTransaction(provider.transaction());
  }

  private String getValueInternal(Key key) {

    String result = null;

    if (key != null) {

      try {
        // The original name is needed twice: hashed to find the entries and as raw UTF-8 bytes to
        // decrypt, so names cannot be recovered from what is stored.
        String nameDigest = Crypto.hexHash(key.getName());

        Key eKey = new KeyProxy(nameDigest);

        Key sKey = new KeyProxy(nameDigest + SUFFIX);

        String value = provider.getValue(eKey);
        String salt = provider.getValue(sKey);

        // Both entries must be non-empty; if either is missing it is logged and null is returned,
        // which the typed getters turn into their default.
        if (value == null || value.length() == 0) {
          Log.warn(TAG, "No value found for key: " + key.getName());
        }
        else if (salt == null || salt.length() == 0) {
          Log.warn(TAG, "No salt found for key: " + key.getName());
        }
        else {
          byte[] keyBytes = key.getName().getBytes(CHARSET);

          // A hashing or decryption error is caught below and also ends in null.
          result = Crypto.hexDecrypt(keyBytes, salt, value);
        }
      }
      catch (UnsupportedEncodingException ex) {
        Log.error(TAG, ex);
      }
      catch (GeneralSecurityException ex) {
        Log.error(TAG, ex);
      }
    }

    return result;
  }

  private boolean setValueInternal(Key key, Object object) {

    boolean result = false;

    if (key != null && object != null) {

      try {
        String nameDigest = Crypto.hexHash(key.getName());

        Key eKey = new KeyProxy(nameDigest);

        Key sKey = new KeyProxy(nameDigest + SUFFIX);

        byte[] keyBytes = key.getName().getBytes(CHARSET);

        // A new salt is drawn on every write, so writing the same value twice stores different
        // text, and the salt must be stored with it for reads to work.
        String salt = Crypto.newHexSalt();

        String value = Crypto.hexEncrypt(keyBytes, salt, object.toString());

        // Value and salt go into one transaction and are committed together; the method returns
        // the commit result, or false for a null key or value or a crypto error.
        Transaction transaction = provider.transaction();

        transaction.put(eKey, value);

        transaction.put(sKey, salt);

        result = transaction.commit();
      }
      catch (UnsupportedEncodingException ex) {
        Log.error(TAG, ex);
      }
      catch (GeneralSecurityException ex) {
        Log.error(TAG, ex);
      }
    }

    return result;
  }

  private boolean removeValueInternal(Key key) {

    boolean result = false;

    if (key != null) {

      try {
        String nameDigest = Crypto.hexHash(key.getName());

        // The value entry and its salt entry are both removed in a single commit.
        Transaction transaction = provider.transaction();

        transaction.remove(new KeyProxy(nameDigest));

        transaction.remove(new KeyProxy(nameDigest + SUFFIX));

        result = transaction.commit();
      }
      catch (UnsupportedEncodingException ex) {
        Log.error(TAG, ex);
      }
      catch (GeneralSecurityException ex) {
        Log.error(TAG, ex);
      }
    }

    return result;
  }
}
