/*
 * Provides static helpers built on the standard Java security APIs: password-based AES/CBC
 * encryption, hex conversion, message digests, and a second AES scheme keyed from caller-supplied
 * key and salt bytes. Each password-based encryption draws a fresh random salt, IV and iteration
 * count. It hashes the passphrase with SHA-1 and runs PBKDF2 in createCipher. The parameters are
 * either returned in an EncryptResult or stored in Preferences under caller-given keys, where the
 * matching decrypt reads them back. Decryption must receive the same salt, iterations, IV and key
 * size that encryption used.
 */
package com.dorrifen.banking.commons.security;

import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.commons.store.Key;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Facilitates AES 256 encryption and decryption, using {@link Preferences} to store the crypto
 * attributes such as the salt, iv and aes key size. If AES 256 is unavailable it will fall
 * back to AES 128.
 */
public final class Crypto {

    private static final String TAG = Crypto.class.getSimpleName();

    /**
     * Hash applied to the passphrase in sha1Hash and to the key bytes in generateKey.
     */
    private static final String WORD_HASH = "SHA-1";
    private static final String SALT_HASH = "SHA-1";
    private static final String DEFAULT_HASH = "SHA-256";
    /**
     * Fixed PBKDF2 round count used only by generateKey; the password path instead picks a random
     * count between ITERATIONS_MIN and ITERATIONS_MAX.
     */
    private static final int PBE_ITERATIONS = 100;
    private static final String CHARSET = "UTF-8";
    private static final int PBE_KEY_LENGTH = 128;
    private static final String PBE_KEYGEN = "PBKDF2WithHmacSHA1";

    /**
     * Upper-case digits, so bytesToHex output uses the letters A to F.
     */
    private static final char[] HEX_VALUES = "0123456789ABCDEF".toCharArray();

    private static final String CIPHER = "AES";
    /**
     * Mode and padding for the password path; CBC mode needs the IV below.
     */
    private static final String CIPHER_TYPE = "AES/CBC/PKCS5Padding";
    /**
     * Used by createCipher, while generateKey uses PBE_KEYGEN; both name the same algorithm.
     */
    private static final String SECRET_KEY_ALGORITHM = "PBKDF2WithHmacSHA1";

    private static final String ENCRYPTION_TYPE = "AES";
    private static final int KEY_SIZE_DEFAULT = 256;
    private static final int KEY_SIZE_FALLBACK = 128;

    /**
     * AES block size in bytes, which is the IV length CBC requires.
     */
    private static final int IV_LENGTH = 16;
    private static final int ITERATIONS_MIN = 10000;
    private static final int ITERATIONS_MAX = 20000;

    /**
     * No instances
     */
    private Crypto() {
    }

    public static EncryptResult encrypt(String passPhrase, byte[] unEncryptedData) throws CryptoException {
        return encryptInternal(passPhrase, unEncryptedData);
    }

    /**
     * Works like encrypt, but also saves the hex salt, the iteration count, the hex IV and the key
     * size into Preferences, and returns only the ciphertext. The decrypt overload taking the same
     * four keys reads these values back.
     */
    public static byte[] encrypt(String passPhrase, byte[] unEncryptedData, Key saltKey, Key iterationsKey, Key ivKey,
                                 Key aesKeySizeKey)
            throws CryptoException {
        EncryptResult result = encryptInternal(passPhrase, unEncryptedData);

        Preferences.setValue(saltKey, bytesToHex(result.salt));
        Preferences.setValue(iterationsKey, result.iterations);
        Preferences.setValue(ivKey, bytesToHex(result.iv));
        Preferences.setValue(aesKeySizeKey, result.aesKeySize);

        return result.encryptedData;
    }

    private static EncryptResult encryptInternal(String passPhrase, byte[] unEncryptedData) throws CryptoException {
        try {
            //Derive Bytes from passphrase
            byte[] keyBytes = sha1Hash(passPhrase);

            //new salt for every encryption
            int keySize = keyBytes.length;
            // The salt is as long as the SHA-1 digest, 20 bytes.
            byte[] saltBytes = new byte[keySize];
            SecureRandom random = new SecureRandom();
            // nextInt(10001) gives 0 to 10000, so iterations falls between 10000 and 20000
            // inclusive.
            int iterations = random.nextInt((ITERATIONS_MAX - ITERATIONS_MIN) + 1) + ITERATIONS_MIN;
            random.nextBytes(saltBytes); //salt for encryption

            //new iv for every encryption
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);

            //create cipher
            int aesKeySize = KEY_SIZE_DEFAULT;
            Cipher cipher;
            try {
                // If building a 256-bit cipher throws CryptoException, it retries once at 128
                // bits. The size actually used is returned, so decryption can derive the same key
                // length.
                cipher = createCipher(Cipher.ENCRYPT_MODE, keyBytes, saltBytes, iterations, iv, aesKeySize);
            } catch (CryptoException ex) {
                Log.warn(TAG, "AES-256 unavailable falling back to AES-128", ex);
                aesKeySize = KEY_SIZE_FALLBACK;
                cipher = createCipher(Cipher.ENCRYPT_MODE, keyBytes, saltBytes, iterations, iv, aesKeySize);
            }

            // PKCS5 padding adds 1 to 16 bytes, so 20 bytes of input give 32 bytes of output.
            byte[] encryptedBytes = cipher.doFinal(unEncryptedData);

            return new EncryptResult(encryptedBytes, saltBytes, iterations, iv, aesKeySize);
        } catch (GeneralSecurityException ex) {
            throw new CryptoException(ex);
        } catch (UnsupportedEncodingException ex) {
            throw new CryptoException(ex);
        }
    }

    private static Cipher createCipher(int cipherMode, byte[] keyBytes, byte[] saltBytes, int iterations,
                                       byte[] iv, int aesKeySize) throws CryptoException {
        try {
            //Derive keyspec from passphrase
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(SECRET_KEY_ALGORITHM);
            // The SHA-1 digest bytes are decoded as UTF-8 text to form the PBKDF2 password, and
            // decrypt repeats the same decoding, so both sides derive the same key. The key length
            // in bits is aesKeySize, giving 32 or 16 key bytes.
            KeySpec keySpec = new PBEKeySpec(new String(keyBytes, CHARSET).toCharArray(), saltBytes, iterations, aesKeySize);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            SecretKeySpec secret = new SecretKeySpec(secretKey.getEncoded(), CIPHER);

            //create iv parameter
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            //initialise cipher
            Cipher cipher = Cipher.getInstance(CIPHER_TYPE);
            cipher.init(cipherMode, secret, ivSpec);

            return cipher;

        } catch (GeneralSecurityException ex) {
            throw new CryptoException(ex);
        } catch (UnsupportedEncodingException ex) {
            throw new CryptoException(ex);
        }
    }

    public static byte[] decrypt(String passPhrase, byte[] encryptedData, Key saltKey, Key iterationsKey,
                                 Key ivKey, Key aesKeySizeKey)
            throws CryptoException {
        //read salt, iv and keysize from preferences
        String salt = Preferences.getValue(saltKey, (String) null);
        // -1 and 256 are passed as the defaults for the iteration count and the key size.
        int iterations = Preferences.getValue(iterationsKey, -1);
        String iv = Preferences.getValue(ivKey, (String) null);
        int aesKeySize = Preferences.getValue(aesKeySizeKey, KEY_SIZE_DEFAULT);

        //bytesFromHex
        byte[] saltBytes = Crypto.hexToBytes(salt);
        // encrypt wrote these values with bytesToHex, so each pair of characters decodes back to
        // one byte.
        byte[] ivBytes = Crypto.hexToBytes(iv);

        return decrypt(passPhrase, encryptedData, saltBytes, iterations, ivBytes, aesKeySize);
    }

    /**
     * Rebuilds the cipher from the same inputs encryptInternal used. A wrong passphrase, salt,
     * iteration count or key size gives a different key, which usually fails the padding check in
     * doFinal and arrives as a CryptoException.
     */
    public static byte[] decrypt(String passPhrase, byte[] encryptedData, byte[] salt, int iterations,
                                 byte[] iv, int aesKeySize) throws CryptoException {
        try {
            //Derive Bytes from passphrase
            byte[] keyBytes = sha1Hash(passPhrase);

            //create cipher
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE, keyBytes, salt, iterations, iv, aesKeySize);

            //decrypt
            byte[] decryptedBytes = cipher.doFinal(encryptedData);

            return decryptedBytes;

        } catch (GeneralSecurityException ex) {
            throw new CryptoException(ex);
        } catch (UnsupportedEncodingException ex) {
            throw new CryptoException(ex);
        }
    }

    /**
     * Returns the 20-byte SHA-1 digest of the text's UTF-8 bytes.
     */
    private static byte[] sha1Hash(String toHash) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance(WORD_HASH);

        byte[] bytes = toHash.getBytes(CHARSET);
        digest.update(bytes, 0, bytes.length);
        return digest.digest();
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into the range 0 to 255. For example, 0x3F
            // splits into 3 and 15 and is written as 3F, while -1 is written as FF.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_VALUES[v >>> 4];
            hexChars[j * 2 + 1] = HEX_VALUES[v & 0x0F];
        }

        return new String(hexChars);
    }

    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        // Reads two characters per byte, high nibble first, so 3F becomes 3*16+15 = 63.
        // Character.digit also accepts lower case. An odd-length string makes charAt(i + 1) throw
        // on its last character.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    //--------------------------------------------------------------------------------------
    // Hashing
    //--------------------------------------------------------------------------------------

    public static String hexHash(String value) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The one-argument form digests the UTF-8 bytes with SHA-256, giving 64 hex characters.
        return hexHash(value.getBytes(CHARSET), DEFAULT_HASH);
    }

    public static String hexHash(String value, String algorithm) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        return hexHash(value.getBytes(CHARSET), algorithm);
    }

    public static String hexHash(String value, String charset, String algorithm) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        return hexHash(value.getBytes(charset), algorithm);
    }

    public static String hexHash(byte[] value) throws NoSuchAlgorithmException {
        return hexHash(value, DEFAULT_HASH);
    }

    public static String hexHash(byte[] value, String algorithm) throws NoSuchAlgorithmException {
        return Crypto.bytesToHex(Crypto.hash(value, algorithm));
    }

    public static byte[] hash(byte[] value) throws NoSuchAlgorithmException {
        return hash(value, DEFAULT_HASH);
    }

    public static byte[] hash(byte[] value, String algorithm) throws NoSuchAlgorithmException {
        // A new MessageDigest is obtained on each call, so concurrent callers share no digest
        // state.
        MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(value);
        return md.digest();
    }

    //--------------------------------------------------------------------------------------
    // Encryption / Decryption
    //--------------------------------------------------------------------------------------

    public static String hexEncrypt(byte[] key, byte[] salt, String value)
            throws UnsupportedEncodingException, GeneralSecurityException {
        // The bare AES transformation leaves mode and padding to the provider's defaults, and no
        // IV is passed; hexDecrypt uses the same transformation and the same key derivation.
        SecretKey secretKey = generateKey(key, salt);

        Cipher cipher = Cipher.getInstance(ENCRYPTION_TYPE);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        byte[] encryptedBytes = cipher.doFinal(value.getBytes(CHARSET));

        return Crypto.bytesToHex(encryptedBytes);
    }

    public static String hexEncrypt(byte[] key, String salt, String value)
            throws UnsupportedEncodingException, GeneralSecurityException {
        // The hex salt is decoded first, so passing bytesToHex(salt) here derives the same key as
        // the byte[] overload.
        SecretKey secretKey = generateKey(key, hexToBytes(salt));

        Cipher cipher = Cipher.getInstance(ENCRYPTION_TYPE);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        byte[] encryptedBytes = cipher.doFinal(value.getBytes(CHARSET));

        return Crypto.bytesToHex(encryptedBytes);
    }

    public static String hexDecrypt(byte[] key, byte[] salt, String value)
            throws UnsupportedEncodingException, GeneralSecurityException {
        SecretKey secretKey = generateKey(key, salt);

        Cipher cipher = Cipher.getInstance(ENCRYPTION_TYPE);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        // The value must be hex ciphertext from hexEncrypt; the plain bytes are decoded as UTF-8,
        // matching how hexEncrypt encoded them.
        byte[] decryptedBytes = cipher.doFinal(Crypto.hexToBytes(value));

        return new String(decryptedBytes, CHARSET);
    }

    public static String hexDecrypt(byte[] key, String salt, String value)
            throws UnsupportedEncodingException, GeneralSecurityException {
        SecretKey secretKey = generateKey(key, hexToBytes(salt));

        Cipher cipher = Cipher.getInstance(ENCRYPTION_TYPE);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        byte[] decryptedBytes = cipher.doFinal(Crypto.hexToBytes(value));

        return new String(decryptedBytes, CHARSET);
    }

    //--------------------------------------------------------------------------------------
    // Salt and key generation
    //--------------------------------------------------------------------------------------

    public static byte[] newSalt() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Hashing the 36-byte text of a random UUID with SHA-256 gives a 32-byte salt.
        return hash(generateSaltBytes());
    }

    public static String newHexSalt() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Draws a fresh salt the same way as newSalt and returns it as 64 hex characters, the form
        // the String-salt overloads decode.
        return hexHash(generateSaltBytes());
    }

    private static byte[] generateSaltBytes() throws UnsupportedEncodingException {
        return UUID.randomUUID().toString().getBytes(CHARSET);
    }

    private static SecretKey generateKey(byte[] key, byte[] salt)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Both inputs are SHA-1 hashed first, so a salt or key of any length becomes 20 bytes. The
        // key digest is then hex-encoded into a 40-character password for 100 PBKDF2 rounds, which
        // yield a 128-bit AES key.
        byte[] normalSalt = Crypto.hash(salt, SALT_HASH);
        byte[] word = Crypto.hash(key, WORD_HASH);
        SecretKeyFactory skf = SecretKeyFactory.getInstance(PBE_KEYGEN);
        KeySpec ks = new PBEKeySpec(Crypto.bytesToHex(word).toCharArray(), normalSalt, PBE_ITERATIONS, PBE_KEY_LENGTH);
        return new SecretKeySpec(skf.generateSecret(ks).getEncoded(), ENCRYPTION_TYPE);
    }

    public static class EncryptResult {
        private final byte[] encryptedData;
        private final byte[] salt;
        private final int iterations;
        private final byte[] iv;
        private final int aesKeySize;

        /**
         * Arrays are copied on the way in and on each array getter, so later changes to a caller's
         * arrays don't alter the stored result.
         */
        public EncryptResult(byte[] encryptedData, byte[] salt, int iterations, byte[] iv, int aesKeySize) {
            this.encryptedData = deepCopy(encryptedData);
            this.salt = deepCopy(salt);
            this.iterations = iterations;
            this.iv = deepCopy(iv);
            this.aesKeySize = aesKeySize;
        }

        public byte[] getEncryptedData() {
            return deepCopy(encryptedData);
        }

        public byte[] getSalt() {
            return deepCopy(salt);
        }

        public int getIterations() {
            return iterations;
        }

        public byte[] getIv() {
            return deepCopy(iv);
        }

        public int getAesKeySize() {
            return aesKeySize;
        }

        private byte[] deepCopy(byte[] data) {
            byte[] clonedData = new byte[data.length];
            System.arraycopy(data, 0, clonedData, 0, data.length);
            return clonedData;
        }
    }

    /**
     * Checked exception that wraps the underlying security or encoding exception as its cause.
     */
    public static class CryptoException extends Exception {
        public CryptoException(String message, Throwable th) {
            super(message, th);
        }

        public CryptoException(String message) {
            super(message);
        }

        public CryptoException(Throwable th) {
            super(th);
        }
    }
}
