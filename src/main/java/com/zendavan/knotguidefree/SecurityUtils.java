/*
 * Turns a password into one AES/CBC key and IV through PBKDF2 and keeps an encrypting and a
 * decrypting cipher in static fields shared by the whole process. createCiphers must run before
 * either field is used: until then both are null, and each later call replaces the pair.
 */
package com.zendavan.knotguidefree;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the encrypt / decrypt cipher pair made from the app's password.
 */
public class SecurityUtils {

	private static final byte[] SALT = "knotguide.salt".getBytes();
	private static final int ITERATIONS = 10000;

	private static Cipher encryptCipher;
	private static Cipher decryptCipher;

	/**
	 * Derives an AES key and IV from the password (PBKDF2) and keeps a cipher for each direction.
	 */
	public static void createCiphers(String password) {
		try {
			// 384 bits give 48 derived bytes. Bytes 0 to 31 become the 256-bit AES key and bytes
			// 32 to 47 the 16-byte IV.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), SALT, ITERATIONS, 384);
			byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			SecretKeySpec key = new SecretKeySpec(Arrays.copyOfRange(derived, 0, 32), "AES");
			IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(derived, 32, 48));
			encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			encryptCipher.init(Cipher.ENCRYPT_MODE, key, iv);
			decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptCipher.init(Cipher.DECRYPT_MODE, key, iv);
		} catch (GeneralSecurityException e) {
			// A failure is only logged, so no exception reaches the caller, and any field assigned
			// before the failing step keeps its new value.
			Log.e("SecurityUtils", e.toString());
		}
	}
}
