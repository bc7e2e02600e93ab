/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The key and IV arrive as
 * strings, and their UTF-8 bytes are cut or zero-padded to 32 and 16 bytes. encrypt and decrypt
 * both go through encryptDecrypt, which copies those bytes into the instance's _key and _iv
 * buffers and re-initializes the one shared Cipher on every call, so calls on one instance must
 * not overlap. Ciphertext travels as Base64 text. Static helpers produce lowercase hex digests
 * (MD5, truncated SHA-256) and a random hex IV string.
 */
package com.garvatec.core.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptLib {
	
	/**
	 * Selects the branch in encryptDecrypt; exactly one of its two blocks runs per call.
	 */
	private enum EncryptMode {
		ENCRYPT, DECRYPT
	};
	/**
	 * Created once per instance and re-initialized on each encryptDecrypt call, which replaces any
	 * state from the previous call.
	 */
	Cipher _cx;
	/**
	 * Fixed at 32 bytes, so AES always runs with a 256-bit key whatever length of key string is
	 * passed in.
	 */
	byte[] _key;
	/**
	 * 16 bytes, the AES block size, which CBC requires for its IV.
	 */
	byte[] _iv;

	public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
		_cx = Cipher.getInstance("AES/CBC/PKCS5Padding");
		_key = new byte[32]; 
		_iv = new byte[16];

	}

	public static final String md5(final String s) {
		final String MD5 = "MD5";
		try {
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF stops negative bytes from sign-extending, so 0xA3 gives "a3"
				// and not "ffffffa3"; the loop below pads 0x05's "5" to "05".
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable, so callers get an empty string instead of an
		// exception.
		return "";
	}

	private String encryptDecrypt(String inputText, String encryptionKey,
			EncryptMode mode, String initVector) throws UnsupportedEncodingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		String out = "";
		// Key bytes past 32 are dropped: a 40-byte key keeps its first 32, while a 20-byte key
		// fills positions 0 to 19 and leaves the rest zero after the fill below.
		int len = encryptionKey.getBytes("UTF-8").length; // length of the key	provided
		if (encryptionKey.getBytes("UTF-8").length > _key.length)
			len = _key.length;

		// Same rule for the IV: a 16-character hex string is 16 UTF-8 bytes and fills _iv exactly,
		// while longer strings are cut to 16.
		int ivlen = initVector.getBytes("UTF-8").length;
		if (initVector.getBytes("UTF-8").length > _iv.length)
			ivlen = _iv.length;

		// a shorter key or IV than the last one leaves no bytes of it behind
		java.util.Arrays.fill(_key, (byte) 0);
		java.util.Arrays.fill(_iv, (byte) 0);
		System.arraycopy(encryptionKey.getBytes("UTF-8"), 0, _key, 0, len);
		System.arraycopy(initVector.getBytes("UTF-8"), 0, _iv, 0, ivlen);

		SecretKeySpec keySpec = new SecretKeySpec(_key, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(_iv);

		if (mode.equals(EncryptMode.ENCRYPT)) {
			// Encryption 	
			_cx.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			byte[] results = _cx.doFinal(inputText.getBytes("UTF-8"));
			// Base64.DEFAULT wraps long output with line breaks, which Base64.decode in the
			// decrypt branch accepts, so the text round-trips.
			String encoded = Base64.encodeToString(results,Base64.DEFAULT);         			
			out = encoded;
		}
		if (mode.equals(EncryptMode.DECRYPT)) {
			// decrypt			
			_cx.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			// Input must be the Base64 text produced by the encrypt branch; a wrong key or IV
			// usually fails the padding check and throws BadPaddingException from doFinal.
			byte[] decodedValue = Base64.decode(inputText.getBytes(), Base64.DEFAULT);
			byte[] decryptedVal = _cx.doFinal(decodedValue);
			String decrypted = new String(decryptedVal);
			out = decrypted;
		}
		return out;
	}

	public static String SHA256(String text, int length) throws NoSuchAlgorithmException, UnsupportedEncodingException {

		String resultStr;
		MessageDigest md;

		md = MessageDigest.getInstance("SHA-256");
		md.update(text.getBytes("UTF-8"));
		byte[] digest = md.digest();

		StringBuffer result = new StringBuffer();
		for (byte b : digest) {
			result.append(String.format("%02x", b)); //convert to hex
		}

		// A 32-byte digest gives 64 hex characters. A length above 64 returns all of them,
		// otherwise the first length characters; length 32 yields 32 characters whose UTF-8 bytes
		// exactly fill the AES-256 key, and a negative length makes substring throw.
		if (length > result.toString().length()) {
			resultStr = result.toString();
		} else {
			resultStr = result.toString().substring(0, length);
		}
		return resultStr;
	}

	public String encrypt(String plainText, String encryptionKey, String initVector) throws InvalidKeyException,
	UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// Returns Base64 ciphertext that decrypt accepts only with the same key and IV strings.
		return encryptDecrypt(plainText, encryptionKey, EncryptMode.ENCRYPT, initVector);
	}

	public String decrypt(String cipherText, String encryptionKey, String initVector) throws InvalidKeyException,
	UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		return encryptDecrypt(cipherText, encryptionKey, EncryptMode.DECRYPT, initVector);
	}

	/**
	 * Generate IV.
	 *
	 * @return a random hex string of at most ivlen characters
	 */
	public static String generateRandomIV(int ivlen) {
		String resultStr;
		SecureRandom ranGen = new SecureRandom();
		// 16 random bytes become 32 hex characters, which are then cut to ivlen; ivlen 16 gives 16
		// characters, exactly the 16 bytes encryptDecrypt copies into _iv.
		byte[] aesKey = new byte[16];
		ranGen.nextBytes(aesKey);
		StringBuffer result = new StringBuffer();
		for (byte b : aesKey) {
			result.append(String.format("%02x", b)); //convert to hex
		}
		if (ivlen > result.toString().length()) {
			resultStr = result.toString();
		} else {
			resultStr = result.toString().substring(0, ivlen);
		}
		return resultStr; // Random IV.
	}
}
