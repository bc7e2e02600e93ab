/*
 * Wraps CryptLib around one fixed secret. Every operation hashes secretKeyValue to a 32-character
 * SHA-256 prefix that serves as the key, and encryption also draws a fresh 16-character random IV.
 * encrypt returns the IV together with the ciphertext and decrypt takes that pair back, so callers
 * must store the IV with the data. Each call builds its own CryptLib, so no cipher state is shared
 * between calls.
 */
package com.garvatec.core.crypto;

import android.util.Log;

import com.garvatec.core.exception.EMException;

/**
 * Encryption helper built on CryptLib.
 *
 */
public class EMCrypt {
	// Debug
	private static final String TAG = "EMCrypt";
	/**
	 * Only ever passed through SHA256(..., 32); encrypt and decrypt must derive the key from the
	 * same value or decryption fails.
	 */
	private static final String secretKeyValue = "YOUR_SECRET_KEY";

	public static void test1() throws EMException {
		String msg = "Hello Acme, Encrypt AES Test!";
		String []encData = encrypt(msg);

		// Round-trips through the static pair API, passing the IV (index 0) before the ciphertext
		// (index 1).
		String decrypted = decrypt(encData[0], encData[1]);

		Log.d(TAG, "message: " + msg);
		Log.d(TAG, "iv: " + encData[0]);
		Log.d(TAG, "encrypted: " + encData[1]);
		Log.d(TAG, "decrypted: " + decrypted);

	}

	public static void test() {
		String message = "Hello Acme, Encrypt AES Test!";
		String encrypted = "";
		String decrypted = "";

		CryptLib _crypt = null;
		try {
			_crypt = new CryptLib();
			String iv = CryptLib.generateRandomIV(16); // 16bytes is the IV size for AES256 encryption
			String key = CryptLib.SHA256(secretKeyValue, 32); // 32bytes is the key size for AES256 encryption

			encrypted = _crypt.encrypt(message, key, iv);
			decrypted = _crypt.decrypt(encrypted, key, iv);
			Log.d(TAG, "key: " + key);
			Log.d(TAG, "iv: " + iv);
			Log.d(TAG, "encrypted: " + encrypted);
			Log.d(TAG, "decrypted: " + decrypted);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String[] encrypt(String message) throws EMException {
		// Index 0 holds the IV and index 1 the Base64 ciphertext, the order decrypt expects its
		// arguments in.
		String encryptData[] = new String[2];
		CryptLib _crypt = null;
		try {
			_crypt = new CryptLib();
			String iv = CryptLib.generateRandomIV(16); // 16bytes is the IV size for AES256 encryption
			String key = CryptLib.SHA256(secretKeyValue, 32); // 32bytes is the key size for AES256 encryption

			String encrypted = _crypt.encrypt(message, key, iv);
			encryptData[0] = iv;
			encryptData[1] = encrypted;
		}
		catch (Exception e) {
			// Any failure from CryptLib, including building it, reaches the caller only as this
			// fixed message.
			throw new EMException("Error in encryption");
		}
		return encryptData;
	}

	public static String decrypt(String iv, String encrypted) throws EMException {
		String decrypted = null;
		CryptLib _crypt = null;
		try {
			_crypt = new CryptLib();
			String key = CryptLib.SHA256(secretKeyValue, 32); // 32bytes is the key size for AES256 encryption
			// The argument order flips here: CryptLib.decrypt takes the ciphertext first and the
			// IV last.
			decrypted = _crypt.decrypt(encrypted, key, iv);
		}
		catch (Exception e) {
			throw new EMException("Error in decryption");
		}
		return decrypted;
	}
}
