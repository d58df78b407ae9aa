package com.dorrifen.banking.android.commons.preferences;

import android.content.Context;
import android.util.Base64;

import com.dorrifen.banking.android.commons.base.ApplicationBase;
import com.dorrifen.banking.commons.logging.Log;

import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A cryptography helper class.
 */
public final class EncryptionHelper {

  private static final String TAG = EncryptionHelper.class.getSimpleName();
  private static final String ENC_ALGORITHM = "AES";

  /**
   * Empty private constructor.
   */
  private EncryptionHelper() {
  }

  /**
   * Encrypts the given value with a key derived from the pass phrase.
   *
   * @param value
   * @param passPhrase
   * @return the encrypted value, or the given value if encryption fails.
   */
  public static final String encrypt(String value, char[] passPhrase) {
    return encrypt(null, value, passPhrase);
  }

  /**
   * Encrypts the given value with the given cipher, or with a cipher derived
   * from the pass phrase if none is given.
   *
   * @param cipher
   * @param value
   * @param passPhrase
   * @return the encrypted value, or the given value if encryption fails.
   */
  public static final String encrypt(Cipher cipher, String value,
    char[] passPhrase) {
    // Check we have a valid value
    if (value == null) {
      return value;
    }
    try {
      // Get the cipher
      if (cipher == null) {
        cipher = getCipher(Cipher.ENCRYPT_MODE, passPhrase);
        if (cipher == null) {
          return value;
        }
      }
      // Encrypt the value
      value =
          Base64.encodeToString(cipher.doFinal(value.getBytes("utf-8")),
              Base64.NO_WRAP);
    } catch (Throwable e) {
      Log.error(TAG, "Failed to encrypt secure value", e);
    }
    return value;
  }

  /**
   * Decrypts the given value with a key derived from the pass phrase.
   *
   * @param value
   * @param passPhrase
   * @return the decrypted value, or the given value if decryption fails.
   */
  public static final String decrypt(String value, char[] passPhrase) {
    return decrypt(null, value, passPhrase);
  }

  /**
   * Decrypts the given value with the given cipher, or with a cipher derived
   * from the pass phrase if none is given.
   *
   * @param cipher
   * @param value
   * @param passPhrase
   * @return the decrypted value, or the given value if decryption fails.
   */
  public static final String decrypt(Cipher cipher, String value,
    char[] passPhrase) {
    // Check we have a valid value
    if (value == null) {
      return value;
    }
    try {
      // Get the cipher
      if (cipher == null) {
        cipher = getCipher(Cipher.DECRYPT_MODE, passPhrase);
        if (cipher == null) {
          return value;
        }
      }
      // Decrypt the value
      value =
          new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)),
              "utf-8");
    } catch (Throwable e) {
      Log.error(TAG, "Failed to decrypt secure value", e);
    }
    return value;
  }

  /**
   * Returns the cipher ready to be used.
   *
   * @return the cipher ready to be used.
   */
  public static final Cipher getCipher(int opMode, char[] passPhrase) {
    Cipher cipher = null;
    try {
      // Generate the key specification.
      SecretKeySpec keyspec =
          new SecretKeySpec(generateSecretKey(passPhrase).getEncoded(),
              ENC_ALGORITHM);
      // Create the cipher
      cipher = Cipher.getInstance(ENC_ALGORITHM);
      // Initializes the Cipher object.
      cipher.init(opMode, keyspec);
    } catch (Exception ex) {
      Log.error(TAG, "Failed to create cipher", ex);
      cipher = null;
    }
    return cipher;
  }

  /**
   * Generates a secret key from the pass phrase and the stored salt.
   *
   * @return a secret key.
   */
  private static final SecretKey generateSecretKey(final char[] passPhrase) {
    SecretKey value = null;
    if (passPhrase == null) {
      return value;
    }
    final byte[] TLAsource =
        ApplicationBase.getApplication()
            .getSharedPreferences("", Context.MODE_PRIVATE)
            .getString("ApplicationBase.TLas", "").getBytes();
    // Attempt to create a key using 256 bits, 192 bits and 128 bits in that
    // order.
    if (value == null) {
      value = attemptSecretKey(passPhrase, TLAsource, 256);
    }
    if (value == null) {
      value = attemptSecretKey(passPhrase, TLAsource, 192);
    }
    if (value == null) {
      value = attemptSecretKey(passPhrase, TLAsource, 128);
    }
    return value;
  }

  /**
   * Attempt to create a secret key with the given key size.
   *
   * @param passPhrase
   * @param TLAsource the salt
   * @param keyLength
   * @return a secret key.
   */
  private static final SecretKey attemptSecretKey(final char[] passPhrase,
    final byte[] TLAsource, final int keyLength) {
    SecretKey value = null;
    try {
      SecretKeyFactory pbFactory =
          SecretKeyFactory.getInstance("");
      final int ITERATIONS = 500;
      final KeySpec keySpec =
          new PBEKeySpec(passPhrase, TLAsource, ITERATIONS, keyLength);
      value = pbFactory.generateSecret(keySpec);
    } catch (Throwable e) {
      Log.error(TAG, "Failed to generate encryption key", e);
      value = null;
    }
    return value;
  }

  /**
   * Generate a salt to be used for encryption.
   *
   * @return a salt value.
   */
  public static final String generateSalt() {
    SecretKey value = null;
    // Attempt to create a key using 256 bits, 192 bits and 128 bits in that
    // order.
    try {
      if (value == null) {
        value = attemptSaltKey(256);
      }
      if (value == null) {
        value = attemptSaltKey(192);
      }
      if (value == null) {
        value = attemptSaltKey(128);
      }
      if (value != null) {
        return new String(value.getEncoded());
      }
    } catch (Throwable e) {
      Log.error(TAG, "Failed to generate encryption key", e);
    }
    return "";
  }

  /**
   * Attempt to create a random key with the given key size.
   *
   * @param keyLength
   * @return a secret key.
   */
  private static final SecretKey attemptSaltKey(final int keyLength) {
    SecretKey value = null;
    try {
      SecureRandom secRand = new SecureRandom();
      KeyGenerator keygen = KeyGenerator.getInstance(ENC_ALGORITHM);
      keygen.init(keyLength, secRand);
      value = keygen.generateKey();
    } catch (Throwable e) {
      Log.error(TAG, "Failed to generate encryption key", e);
      value = null;
    }
    return value;
  }
}
