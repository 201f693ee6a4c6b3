/*
 * AES/CBC helpers that encrypt request bodies with a session's request key and decrypt replies
 * with its reply key. On the wire a message is Base64 of a 16-byte IV followed by the ciphertext.
 * Encryption takes the cipher's random IV and prepends it, and decryption splits it off again. All
 * three entry points reject a null HandshakeResult, meaning the session is closed.
 */
package com.fenlenix.de.motifconnector.handshake;

import android.util.Base64;

import com.fenlenix.de.motifconnector.ResponseData;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class HandshakeCrypto {
	/**
	 * The prefix is the cipher-generated IV, 16 bytes for AES, which matches the fixed 16-byte
	 * split in decryptBody. Checked crypto exceptions are rethrown undeclared, so callers catch
	 * Exception.
	 */
	public static HttpEntity encryptRequest(String body, HandshakeResult connectionResult) {
		try {
			if (connectionResult == null)
				throw new IllegalArgumentException("Handshake result is null: your session is closed");
			SecretKey smKey = connectionResult.getRequestKey();

			Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
			aesCipher.init(Cipher.ENCRYPT_MODE, smKey);
			byte[] iv = aesCipher.getIV();
			byte[] encrypted = aesCipher.doFinal(body.getBytes("utf-8"));

			byte[] send = new byte[encrypted.length + iv.length];
			System.arraycopy(iv, 0, send, 0, iv.length);
			System.arraycopy(encrypted, 0, send, iv.length, encrypted.length);
			return new StringEntity(Base64.encodeToString(send, Base64.DEFAULT), "UTF-8");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public static ResponseData decryptResult(HandshakeResult connectionResult, byte[] response) {
		if (connectionResult == null)
			throw new IllegalArgumentException("Handshake result is null: your session is closed");
	
		// Wraps the decrypted body as successful response data with no exception attached.
		return ResponseData.of(decryptBody(connectionResult, response), null);
	}

	/**
	 * The input is the Base64 text as bytes. After decoding, bytes 0 to 15 are the IV and the rest
	 * is ciphertext. A body shorter than 16 decoded bytes, or one with bad padding, throws.
	 */
	public static byte[] decryptBody(HandshakeResult connectionResult, byte[] rawBody) {
		try {
			if (connectionResult == null)
				throw new IllegalArgumentException("Handshake result is null: your session is closed");
		
			SecretKey smKey = connectionResult.getReplyKey();

			byte[] decodedBytes = Base64.decode(rawBody, Base64.DEFAULT);
			byte[] iv = Arrays.copyOfRange(decodedBytes, 0, 16);
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
			aesCipher.init(Cipher.DECRYPT_MODE, smKey, ivSpec);
			return aesCipher.doFinal(Arrays.copyOfRange(decodedBytes, 16, decodedBytes.length));
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
