/*
 * Wraps a transaction so each put stores a value the way HashingSecurePreferencesProvider reads
 * it: an encrypted value under the hex hash of the key name, and a fresh salt under that hash plus
 * SUFFIX. Removes drop both entries. A failed put sets a flag that stops commit and apply from
 * reaching the wrapped transaction.
 */
package com.dorrifen.banking.android.commons.preferences;

import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.Transaction;
import com.dorrifen.banking.commons.security.Crypto;
import com.dorrifen.banking.commons.store.Key;
import com.dorrifen.banking.android.commons.preferences.SecurePreferencesProvider.KeyProxy;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Date;

public class SecureProxyTransaction implements Transaction, SecurePreferenceConstants {

  private static final String TAG = SecureProxyTransaction.class.getSimpleName();

  private Transaction delegate;

  /**
   * Once set it stays set for the life of this transaction; failed removes do not set it.
   */
  private boolean putFailed = false;

  /**
   * Constructor.
   */
  public SecureProxyTransaction(final Transaction transaction) {
    delegate = transaction;
  }

  @Override
  public Transaction put(Key key, boolean value) {
    putValueInternal(key, value);
    return this;
  }

  @Override
  public Transaction put(Key key, int value) {
    putValueInternal(key, value);
    return this;
  }

  @Override
  public Transaction put(Key key, long value) {
    putValueInternal(key, value);
    return this;
  }

  @Override
  public Transaction put(Key key, String value) {
    putValueInternal(key, value);
    return this;
  }

  @Override
  public Transaction put(Key key, Date value) {
    putValueInternal(key, value);
    return this;
  }

  @Override
  public Transaction remove(Key key) {
    removeValueInternal(key);
    return this;
  }

  /**
   * Returns false without committing if any earlier put failed, even though other puts have
   * already reached the delegate.
   */
  @Override
  public boolean commit() {
    // ensure that if any of the putValueInternal fail, we dont commit bad transaction here.
    return (putFailed) ? false : delegate.commit();
  }

  @Override
  public void apply() {
    // ensure that if any of the putValueInternal fail, we dont apply bad transaction here.
    if (!putFailed) {
      delegate.apply();
    }
  }

  private void putValueInternal(Key key, Object object) {

    // A null key or value is skipped silently and does not set putFailed.
    if (key != null && object != null) {

      try {
        String nameDigest = Crypto.hexHash(key.getName());

        Key eKey = new KeyProxy(nameDigest);

        Key sKey = new KeyProxy(nameDigest + SUFFIX);

        byte[] keyBytes = key.getName().getBytes(CHARSET);

        // Each put draws its own salt, and value and salt reach the delegate only after every
        // crypto step succeeds, so a failure leaves neither entry.
        String salt = Crypto.newHexSalt();

        String value = Crypto.hexEncrypt(keyBytes, salt, object.toString());

        delegate.put(eKey, value);

        delegate.put(sKey, salt);

      } catch (UnsupportedEncodingException ex) {
        putFailed = true;
        Log.error(TAG, ex);
      } catch (GeneralSecurityException ex) {
        putFailed = true;
        Log.error(TAG, ex);
      }
    }
  }

  private void removeValueInternal(Key key) {

    if (key != null) {

      try {
        // Hashing errors here are only logged; they do not block commit.
        String nameDigest = Crypto.hexHash(key.getName());

        delegate.remove(new KeyProxy(nameDigest));

        delegate.remove(new KeyProxy(nameDigest + SUFFIX));

      } catch (UnsupportedEncodingException ex) {
        Log.error(TAG, ex);
      } catch (GeneralSecurityException ex) {
        Log.error(TAG, ex);
      }
    }
  }
}
