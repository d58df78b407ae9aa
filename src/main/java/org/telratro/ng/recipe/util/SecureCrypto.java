package org.telratro.ng.recipe.util;

import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.telratro.ng.recipe.base.ApplicationBase;
import org.telratro.ng.recipe.environment.Environment;

/**
 * A basic utility class for encryption and decryption.
 * 
 */
public class SecureCrypto {
	//======================================================================
	// APPLICATION VARIABLES
	//======================================================================
	private static final String               ENC_ALGORITHM = "AES";
	private static transient SecretKeySpec   ks;
	
	//======================================================================
	// UTILITY FUNCTIONS
	//======================================================================
	/**
	 * Encrypts the given value with a key generated via the given word.
	 * 
	 * @param value    The value to encrypt.
	 * @param passPhrase   The basis for the encyrption key.
	 * 
	 * @return The encrypted value.
	 */
	public static final String encrypt (String value, char[] passPhrase) {
		String strRetVal;
		
		strRetVal = value;
		if (strRetVal != null) {
			try {
				
				SecretKeySpec skeySpec = new SecretKeySpec(generateSecretKey(passPhrase).getEncoded(), ENC_ALGORITHM);

				Cipher cipher          = Cipher.getInstance (ENC_ALGORITHM);
				cipher.init (Cipher.ENCRYPT_MODE, skeySpec);
				strRetVal           	= Base64.encodeToString (cipher.doFinal (strRetVal.getBytes ("utf-8")), Base64.NO_WRAP);
				
			} catch (Throwable t) {
				Environment.logError (Environment.APPLICATION_LOG_TAG, t);
			}
		}
		return (strRetVal);
	}
	
	/**
	 * Decrypts the given value with a key generated 
	 * via the given word.
	 * 
	 * @param value    The value to decrypt.
	 * @param passPhrase   The basis for the encyrption/decryption key.
	 * 
	 * @return The decrypted value or the given value if it could not be decrypted.
	 */
	public static final String decrypt (String value, char[] passPhrase) {
		String strRetVal;
		
		strRetVal = value;
		if (strRetVal != null) {
			try {
				SecretKeySpec skeySpec = new SecretKeySpec(generateSecretKey(passPhrase).getEncoded(), ENC_ALGORITHM);
				Cipher cipher          = Cipher.getInstance (ENC_ALGORITHM);
				cipher.init (Cipher.DECRYPT_MODE, skeySpec);
				strRetVal              = new String (cipher.doFinal (Base64.decode (strRetVal, Base64.NO_WRAP)), "utf-8");
				
			} catch (Throwable t) {
				Environment.logError (Environment.APPLICATION_LOG_TAG, t);
			}
		}
		return (strRetVal);
	}
	
	/**
	 * Encrypts the given value with a key generated via the given word.
	 * 
	 * The key is generated once and cached until {@link #reset()} is called.
	 * 
	 * @param value		The value to encrypt.
	 * @param passPhrase	The basis for the encryption key.
	 * 
	 * @return The encrypted value.
	 */
	public static final String encrypt (String value, char[] passPhrase, boolean faster) {
		String strRetVal;
		
		strRetVal = value;
		if (strRetVal != null) {
			try {
				if (ks == null) {
					ks = new SecretKeySpec(generateSecretKey(passPhrase).getEncoded(), ENC_ALGORITHM);
				}
				
				Cipher cipher          = Cipher.getInstance (ENC_ALGORITHM);
				cipher.init (Cipher.ENCRYPT_MODE, ks);
				strRetVal           	= Base64.encodeToString (cipher.doFinal (strRetVal.getBytes ("utf-8")), Base64.NO_WRAP);
				
			} catch (Throwable t) {
				Environment.logError (Environment.APPLICATION_LOG_TAG, t);
			}
		}
		return (strRetVal);
	}
	
	/**
	 * Decrypts the given value with a key generated 
	 * via the given word.
	 * 
	 * The key is generated once and cached until {@link #reset()} is called.
	 * 
	 * @param value			The value to decrypt.
	 * @param passPhrase		The basis for the encryption/decryption key.
	 * 
	 * @return The decrypted value or the given value if it could not be decrypted.
	 */
	public static final String decrypt (String value, char[] passPhrase, boolean faster) {
		String strRetVal;
		
		strRetVal = value;
		if (strRetVal != null) {
			try {
				if (ks == null) {
					ks = new SecretKeySpec(generateSecretKey(passPhrase).getEncoded(), ENC_ALGORITHM);
				}
				
				Cipher cipher          = Cipher.getInstance (ENC_ALGORITHM);
				cipher.init (Cipher.DECRYPT_MODE, ks);
				strRetVal              = new String (cipher.doFinal (Base64.decode (strRetVal, Base64.NO_WRAP)), "utf-8");
				
			} catch (Throwable t) {
				Environment.logError (Environment.APPLICATION_LOG_TAG, t);
			}
		}
		return (strRetVal);
	}
	
	/**
	 * Resets the cached encryption key.
	 */
	public static final void reset () {
		ks = null;
	}
	
	/**
	 * Generates the secret key against which the cryptography algorithm is applied,
	 * trying 256, 192 and then 128 bit keys. The salt is read from the application preferences.
	 * 
	 * @param passPhrase	The basis for the key.
	 *
	 * @return The resulting key or <b><code>null</code></b> if none could be generated.
	 */
	private static final SecretKey generateSecretKey (char[] passPhrase) {
		int iKeyLength = 0;
		SecretKey skRetVal = null;
		
		if (passPhrase != null) {

			byte[] byteSalt = 
					ApplicationBase.getApplication ().getSharedPreferences("xocvboi", Context.MODE_PRIVATE).getString ("ApplicationBase.TLas", "").getBytes ();

			if (iKeyLength == 0) {
				skRetVal = attemptSecretKey (passPhrase, byteSalt, 256);
			}
			if (skRetVal == null) {
				skRetVal = attemptSecretKey (passPhrase, byteSalt, 192);
			}
			if (skRetVal == null) {
				skRetVal = attemptSecretKey (passPhrase, byteSalt, 128);
			}
		}
		return (skRetVal);
	}
	
	private static final SecretKey attemptSecretKey (char[] passPhrase, byte[] salt , int iKeyLength) { 
		SecretKey skRetVal = null;
		int iterations = 500;   
		try {
			SecretKeyFactory skf   = SecretKeyFactory.getInstance ("PBKDF2WithHmacSHA1");
			KeySpec          ks    = new PBEKeySpec (passPhrase, salt, iterations, iKeyLength);
			skRetVal               = skf.generateSecret(ks);
		
		} catch (Throwable t) {
			Environment.logError (Environment.APPLICATION_LOG_TAG, t);
		}
		return (skRetVal);
	}
	
	public static final String generateSalt () {
		int iKeyLength = 0;
		String strRetVal;
		SecretKey skTemp;
		
		skTemp = null;
		try {
			if (iKeyLength == 0) {
				skTemp = attemptSaltKey (256);
			}
			if (skTemp == null) {
				skTemp = attemptSaltKey (192);
			}
			if (skTemp == null) {
				skTemp = attemptSaltKey (128);
			}
			if (skTemp != null) {
				strRetVal = new String (skTemp.getEncoded());
			
			} else {
				strRetVal = "@^D{@#!)Ex*v2|5,";
			}
			
		} catch (Throwable t) {
			Environment.logError (Environment.APPLICATION_LOG_TAG, t.getMessage (), t);
			strRetVal = "@^D{@#!)Ex*v2|5,";
		}
		
		return (strRetVal);
	}
	
	private static final SecretKey attemptSaltKey (int iKeyLength) {
		SecretKey skRetVal;
		
		try {
			SecureRandom sr = new SecureRandom();
			KeyGenerator kg = KeyGenerator.getInstance(ENC_ALGORITHM);
			

			kg.init(iKeyLength, sr);
			skRetVal = kg.generateKey();
			
		} catch (Throwable t) {
			Environment.logError (Environment.APPLICATION_LOG_TAG, t.getMessage (), t);
			skRetVal = null;
		}
		return (skRetVal);
	}
}
