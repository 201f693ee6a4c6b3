/*
 * Encrypts and decrypts strings with AES in CBC mode, under a key derived from a password by
 * PBKDF2 with HMAC-SHA1. encrypt draws a fresh random salt and IV, derives the key, and packs the
 * ciphertext, salt and IV into one pipe-separated string of Base64 fields. decrypt splits that
 * string, derives the key again from the stored salt, and returns the UTF-8 text. Both calls must
 * use the same password, iteration count and key length, or a different key results.
 */
package com.fenlenix.de.utility.security;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SaltedAESEncoder {

	public static String encrypt (final String password, final String plaintext, final int iterations, final int keyLength) throws Exception
	{
		// Salt length in bytes matches the key length in bits
		int saltLength = keyLength / 8;
		 // One SecureRandom supplies both the salt and the IV, so two calls with identical input
		 // give different outputs.
		 SecureRandom random = new SecureRandom();
		byte[] salt = new byte[saltLength];
		random.nextBytes(salt);
		// keyLength is in bits: 256 gives a 32-byte salt and a 32-byte AES key, and 128 gives 16
		// bytes of each.
		SecretKey key = deriveKeyPbkdf2(password, iterations, keyLength, salt);
		byte[] cipherText = null;
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		// The IV takes the cipher's block size, which is 16 bytes for AES, as CBC requires.
		byte[] iv = new byte[cipher.getBlockSize()];
		random.nextBytes(iv);
		IvParameterSpec ivParams = new IvParameterSpec(iv);
		cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
		cipherText = cipher.doFinal(plaintext.getBytes("UTF8"));

		// Output format: ciphertext|salt|iv, each Base64 encoded
		String encryptedString = Base64.encodeToString(cipherText, Base64.DEFAULT) + "|" + Base64.encodeToString(salt, Base64.DEFAULT);
		encryptedString += "|" + Base64.encodeToString(iv, Base64.DEFAULT);
		return encryptedString;

	}

	public static String decrypt (final String password,  final String ciphertext, final int iterations, final int keyLength) throws Exception
	{ 
		// YOU USE THE SAME PASSWORD YOU USED IN ENCRYPT!!!!!!!

		String[] fields = ciphertext.split("\\|"); 

		// Input with fewer than three pipe-separated fields throws ArrayIndexOutOfBoundsException
		// at one of these indexes.
		byte[] cipherText = Base64.decode(fields[0], Base64.DEFAULT);
		byte[] salt = Base64.decode(fields[1], Base64.DEFAULT);
		byte[] iv = Base64.decode(fields[2], Base64.DEFAULT);
		SecretKey key = deriveKeyPbkdf2(password, iterations, keyLength, salt);
		// Decrypt the message, using the same initialization vector and key
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		IvParameterSpec ivParams = new IvParameterSpec(iv);
		cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
		// A wrong password, salt, iteration count or key length usually shows up here as a
		// BadPaddingException rather than as garbled text.
		byte[] decryptedText = cipher.doFinal(cipherText);
		
		return new String(decryptedText, "UTF-8");

	}

	// YOU MUST USE THE SAME SALT VALUES FROM ENCRYPTION!!!!

	private static SecretKey deriveKeyPbkdf2( final String password, final int iterations, final int keyLength, final byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength);
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		// getEncoded yields keyLength/8 raw bytes, which are rewrapped so that Cipher.init accepts
		// them as an AES key.
		byte[] keyBytes = factory.generateSecret(pbeKeySpec).getEncoded();
		return new SecretKeySpec(keyBytes, "AES");
	}

}
