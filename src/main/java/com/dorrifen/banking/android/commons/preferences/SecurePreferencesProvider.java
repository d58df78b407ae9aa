/*
 * Encrypts preference names and values with EncryptionHelper before handing them to a wrapped
 * PreferencesProvider, and decrypts values on the way out. Reads run on the calling thread, while
 * setValue and clearValue wrap the work in SetPreferenceCallable or ClearPreferenceCallable,
 * submit it to the ServiceLocator executor and block until it finishes. Numbers and dates are
 * carried as decimal strings; booleans are stored as native booleans with only the name encrypted.
 * The transaction() proxy and KeyProxy let the same encrypted names be written in batches.
 */
package com.dorrifen.banking.android.commons.preferences;

import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.PreferencesProvider;
import com.dorrifen.banking.commons.preferences.Transaction;
import com.dorrifen.banking.commons.store.Key;
import com.dorrifen.banking.services.ServiceLocator;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Secure storage for shared preferences
 * Encrypts shared prefs to/from base64 encoded values
 */
class SecurePreferencesProvider implements PreferencesProvider {

  private static final String TAG = SecurePreferencesProvider.class.getSimpleName();

  private static final char[] passPhraseUser = {};
  private static final char[] passPhraseDevice = {};

  private PreferencesProvider provider;

  private static final char SEPARATOR = '}';

  /**
   * Constructor.
   * 
   * @param preferencesProvider
   */
  SecurePreferencesProvider(PreferencesProvider preferencesProvider) {
    provider = preferencesProvider;
  }

  @Override
  public boolean getValue(Key key, boolean value) {
    // The key itself needs to be encrypted
    Key eKey = new KeyProxy(EncryptionHelper.encrypt(key.getName(), getPP(passPhraseUser)));
    // Booleans are kept unencrypted under the encrypted name; if the entry holds a string instead,
    // the typed read throws ClassCastException and the string is parsed.
    try {
      return provider.getValue(eKey, value);
    } catch (ClassCastException ex) {
      // Legacy version of boolean.
      Log.warn(TAG, "Possibly legacy version of boolean saved secure-prefs", ex);
      return Boolean.parseBoolean(provider.getValue(eKey, Boolean.toString(value)));
    }
  }

  @Override
  public boolean setValue(Key key, boolean value) {
    Callable<Boolean> setValue = new SetPreferenceCallable(provider, key, value);
    // The write runs on the executor while this thread waits for it; an interrupt or a failure
    // inside the callable is logged and reported as false.
    Future<Boolean> future = ServiceLocator.INSTANCE.getSerialExecutorService().submit(setValue);
    try {
      return future.get();
    } catch (InterruptedException ex) {
      // Log and simply return false
      Log.error(TAG, "Failed to clear preference value: " + key.getName(), ex);
    } catch (ExecutionException ex) {
      // Log and simply return false
      Log.error(TAG, "Failed to clear preference value: " + key.getName(), ex);
    }
    return false;
  }

  @Override
  public boolean setValue(Key key, int value) {
    // Stored as text, so getValue(Key, int) reads it back through the string path.
    return setValue(key, Integer.toString(value));
  }

  @Override
  public int getValue(Key key, int value) {
    // The default is passed as text so one path serves both cases: with nothing stored,
    // getValue(key, 5) gets "5" back and returns 5.
    String strValue = getValue(key, Integer.toString(value));
    // Let the parser handle any bad values.
    return Integer.parseInt(strValue);
  }

  @Override
  public long getValue(Key key, long value) {
    String strValue = getValue(key, Long.toString(value));
    // Let the parser handle any bad values.
    return Long.parseLong(strValue);
  }

  @Override
  public boolean setValue(Key key, long value) {
    return setValue(key, Long.toString(value));
  }

  @Override
  public boolean setValue(Key key, String value) {
    Callable<Boolean> setValue = new SetPreferenceCallable(provider, key, value);
    Future<Boolean> future = ServiceLocator.INSTANCE.getSerialExecutorService().submit(setValue);
    try {
      return future.get();
    } catch (InterruptedException ex) {
      // Log and simply return false
      Log.error(TAG, "Failed to clear preference value: " + key.getName(), ex);
    } catch (ExecutionException ex) {
      // Log and simply return false
      Log.error(TAG, "Failed to clear preference value: " + key.getName(), ex);
    }
    return false;
  }

  @Override
  public String getValue(Key key) {
    return getValue(key, (String) null);
  }

  @Override
  public String getValue(Key key, String value) {
    // The key itself needs to be encrypted
    Key eKey = new KeyProxy(EncryptionHelper.encrypt(key.getName(), getPP(passPhraseUser)));
    // The entry is found only if encrypting the name gives the same text as it did when the entry
    // was written.
    String strValue = provider.getValue(eKey);
    // An absent or empty entry gives the default without decrypting; if decryption fails, decrypt
    // returns the stored text unchanged.
    return (strValue == null || strValue.length() == 0) ? value : EncryptionHelper.decrypt(strValue, getPP(passPhraseUser));
  }

  @Override
  public boolean setValue(Key key, Date value) {
    // A null date is stored as "0", so it reads back as the epoch rather than as the caller's
    // default.
    return setValue(key, (value == null) ? "0" : Long.toString(value.getTime()));
  }

  @Override
  public Date getValue(Key key, Date date) {
    // Let the parser handle any bad values.
    String dateInMillisec = getValue(key, (date == null) ? "0" : Long.toString(date.getTime()));
    // Example: a stored "1000" becomes a date one second after the epoch.
    return new Date(Long.parseLong(dateInMillisec));
  }

  @Override
  public boolean clearValue(Key key) {
    // Clearing goes through the same executor and blocking wait as setValue.
    Callable<Boolean> setValue = new ClearPreferenceCallable(provider, key);
    Future<Boolean> future = ServiceLocator.INSTANCE.getSerialExecutorService().submit(setValue);
    try {
      return future.get();
    } catch (InterruptedException ex) {
      // Log and simply return false
      Log.error(TAG, "Failed to clear preference value: " + key.getName(), ex);
    } catch (ExecutionException ex) {
      // Log and simply return false
      Log.error(TAG, "Failed to clear preference value: " + key.getName(), ex);
    }
    return false;
  }

  @Override
  public boolean containsKey(Key key) {
    Key eKey = new KeyProxy(EncryptionHelper.encrypt(key.getName(), getPP(passPhraseUser)));
    // Checks for the encrypted name, so it matches entries written by setValue or by
    // transaction().
    return provider.containsKey(eKey);
  }

  @Override
  public void clearAll(String store) {
    provider.clearAll(store);
  }

  @Override
  public Transaction transaction() {
    // Names and values are stored as setValue stores them, so the getters read them back.
    return new ProxyTransaction(provider.transaction()) {
      @Override
      public Transaction put(Key key, boolean value) {
        // Booleans go in unencrypted, as SetPreferenceCallable stores them, so getValue(Key,
        // boolean) reads them without the string fallback.
        super.put(new KeyProxy(EncryptionHelper.encrypt(key.getName(), getPP(passPhraseUser))), value);
        return this;
      }

      @Override
      public Transaction put(Key key, int value) {
        // Converts to text and goes through put(Key, String), which encrypts the value.
        return put(key, Integer.toString(value));
      }

      @Override
      public Transaction put(Key key, long value) {
        return put(key, Long.toString(value));
      }

      @Override
      public Transaction put(Key key, String value) {
        super.put(new KeyProxy(EncryptionHelper.encrypt(key.getName(), getPP(passPhraseUser))),
            EncryptionHelper.encrypt(value, getPP(passPhraseUser)));
        return this;
      }

      @Override
      public Transaction put(Key key, Date value) {
        return put(key, (value == null) ? "0" : Long.toString(value.getTime()));
      }

      @Override
      public Transaction remove(Key key) {
        super.remove(new KeyProxy(EncryptionHelper.encrypt(key.getName(), getPP(passPhraseUser))));
        return this;
      }
    };
  }

  private static final char[] getPP(final char[] passPhrase) {
    return new char[]{};
  }

  /**
   * Internal class to save a preference.
   */
  private static class SetPreferenceCallable implements Callable {

    /**
     * call() clears provider and key once it has written, so each instance can run only once.
     */
    private PreferencesProvider provider;
    private Key key;
    private Object value;

    public SetPreferenceCallable(final PreferencesProvider provider, final Key key, final Object value) {
      this.provider = provider;
      this.key = key;
      this.value = value;
    }

    @Override
    public Object call() throws Exception {
      Log.debug(TAG, "Setting preference value: " + key.getName());
      // The key itself needs to be encrypted
      Key eKey = new KeyProxy(EncryptionHelper.encrypt(key.getName(), getPP(passPhraseUser)));
      boolean committed = false;
      // Booleans keep their type so the wrapped store holds a native boolean; every other value is
      // written as encrypted text from toString().
      if (value instanceof Boolean) {
        committed = provider.setValue(eKey, ((Boolean) value).booleanValue());
      } else {
        committed =
            provider.setValue(eKey, EncryptionHelper.encrypt(value.toString(), getPP(passPhraseUser)));
      }
      // Null the references to free them up
      provider = null;
      key = null;
      return committed;
    }
  }

  /**
   * Internal class to clear a preference.
   */
  private static class ClearPreferenceCallable implements Callable<Boolean> {

    private PreferencesProvider provider;
    private Key key;

    public ClearPreferenceCallable(final PreferencesProvider provider, final Key key) {
      this.provider = provider;
      this.key = key;
    }

    @Override
    public Boolean call() throws Exception {
      // The key itself needs to be encrypted
      Key eKey = new KeyProxy(EncryptionHelper.encrypt(key.getName(), getPP(passPhraseUser)));
      // Only the entry under the encrypted name is cleared; the result is the wrapped provider's
      // answer.
      boolean committed = provider.clearValue(eKey);
      // Null the references to free them up
      provider = null;
      key = null;
      return committed;
    }
  }

  /**
   * Substitute key carrying the encrypted key name.
   */
  static class KeyProxy implements Key {

    /**
     * Holds the already-changed name (encrypted here, hashed in HashingSecurePreferencesProvider),
     * which is passed straight to the wrapped provider.
     */
    private String name;

    public KeyProxy(final String name) {
      this.name = name;
    }

    @Override
    public String getStore() {
      // Every proxy reports the same store, whatever store the original key named.
      return "";
    }

    @Override
    public String getName() {
      return name;
    }
  }
}
