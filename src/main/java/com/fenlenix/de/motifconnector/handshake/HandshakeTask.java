/*
 * Runs the key handshake off the main thread and reports a HandshakeResult to a callback when
 * done. If no server key is supplied, it first posts a public-key request and checks the key's
 * algorithm and format. It then makes a random 256-bit AES key, encrypts it with the server's RSA
 * key and posts it with the key pair id. The server replies with request and reply AES keys, each
 * encrypted under that generated key with its own IV, plus a convid header; together these form
 * the session. Every failure becomes a HandshakeResult with an error code rather than an
 * exception.
 */
package com.fenlenix.de.motifconnector.handshake;

import android.os.AsyncTask;
import android.util.Base64;

import com.fenlenix.de.motifconnector.ConnectivityHelper;
import com.fenlenix.de.motifconnector.config.EndToEndProtocolVersion;
import com.fenlenix.de.motifconnector.handshake.HandshakeResult.HandshakeError;
import com.fenlenix.de.motifconnector.handshake.request.RequestFactory;
import com.fenlenix.de.utility.UserAgentHelper;
import com.fenlenix.de.utility.Utility;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class HandshakeTask extends AsyncTask<PublicKeyInfo, Void, HandshakeResult> {

	interface HandshakeCallback {
		void onHandshakeResult(HandshakeResult result);
	}

	private HttpClient httpClient;
	private String serverUrl = null;
	/**
	 * Taken from the caller's key info, or replaced by the id returned when the key is fetched.
	 */
	private String keyPairId = null;
	/**
	 * Filled by fetchServerPublicKey and checked in performHandshake.
	 */
	private String serverKeyAlgorithm = null;
	private String serverKeyFormat = null;
	private HandshakeCallback callback;

	public HandshakeTask(HttpClient httpClient, String serverUrl, HandshakeCallback callback) {
		super();
		this.httpClient = httpClient;
		this.serverUrl = serverUrl;
		this.callback = callback;
	}

	/**
	 * Posts the RSA-encrypted session key and builds the session from the reply. A missing body,
	 * an err field, missing fields or a key that fails to decrypt all map to an error result. An
	 * invalid key pair id gets its own code so the caller can drop the stored key.
	 */
	private HandshakeResult exchangeKeys(String keyPairId, String enckey, SecretKey aesKey, PublicKeyInfo keyInfo) {
		HandshakeResult result = new HandshakeResult();
		HttpPost httpPost = RequestFactory.buildHttpPost(RequestFactory.createGetEncryptionKeysRequest(keyPairId,
				enckey, getCipherTransformation(keyInfo.getProtocolVersion())), serverUrl);
		addUserAgent(httpPost);
		InputStream is = null;
		try {
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return HandshakeResult.fromError(HandshakeError.GENERIC_ERROR);
			}
			is = entity.getContent();
			String str = IOUtils.toString(is, "utf-8");
			JSONObject jsonObject = new JSONObject(str);
			jsonObject = jsonObject.getJSONObject("res");

			jsonObject = jsonObject.getJSONObject("header");
			// With a null fallback, error stays null when the field is absent, so only a present
			// err aborts.
			String error = jsonObject.optString("err", null);
			if (error != null) {
				Utility.logE("An error has occured", str);
				if ("E:E2E_INVALID_KEY_PAIR_ID".equalsIgnoreCase(error))
					return HandshakeResult.fromError(HandshakeError.INVALID_KEY_PAIR);
				else
					return HandshakeResult.fromError(HandshakeError.SEND_ENCODED_KEY_ERROR);
			}
			enckey = jsonObject.getString("rkenckey");// Key encrypted with
														// shared key
			String paramSpec = jsonObject.getString("rkparamspec");// IV base
																	// 64
			String revEnckey = jsonObject.getString("rrkenckey"); // Reverse
																	// key
																	// Encrypted
																	// with
																	// shared
																	// Key
			String revParamSpec = jsonObject.getString("rrkparamspec");
			// The conversation id comes from a response header; if the header is absent, the null
			// dereference lands in the catch and yields GENERIC_ERROR.
			String convId = response.getFirstHeader("convid").getValue();
			// Both keys are unwrapped with the client-generated AES key: the request key encrypts
			// outgoing bodies and the reply key decrypts incoming ones.
			SecretKey requestKey = decryptKey(aesKey, paramSpec, enckey);
			SecretKey replyKey = decryptKey(aesKey, revParamSpec, revEnckey);
			if (requestKey == null || replyKey == null)
				return HandshakeResult.fromError(HandshakeError.GENERIC_ERROR);

			result.setKeys(requestKey, replyKey);
			result.setConversationId(convId);
		} catch (Exception e) {
			Utility.logE("Something went wrong during a server request, request dropped.", e);
			return HandshakeResult.fromError(HandshakeError.GENERIC_ERROR);
		} finally {
			// Closes the response stream on every path, including the early returns.
			it.jalritix.bcl.IO.IOUtils.tryClose(is);
		}

		return result;
	}

	private static String getCipherTransformation(EndToEndProtocolVersion version) {
		// V1 uses raw RSA without padding; any other version, including null, uses PKCS#1 padding.
		if (version == EndToEndProtocolVersion.V1) {
			return String.format("%s/%s/%s", "RSA", "None", "NoPadding");
		} else {
			return String.format("%s/%s/%s", "RSA", "None", "PKCS1Padding");
		}
	}

	/**
	 * Requests the server certificate and records the key pair id, algorithm and format in fields
	 * for performHandshake to check. Returns null on a missing body, an err object, or any parse
	 * or key error.
	 */
	private PublicKey fetchServerPublicKey() {
		HttpPost httpPost = RequestFactory.buildHttpPost(RequestFactory.createGetPublicRequest(), serverUrl);
		addUserAgent(httpPost);
		InputStream is = null;
		try {
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				is = entity.getContent();
				String str = IOUtils.toString(is, "utf-8");

				JSONObject jsonObject;
				jsonObject = new JSONObject(str);
				jsonObject = jsonObject.getJSONObject("res");

				jsonObject = jsonObject.getJSONObject("header");
				if (jsonObject == null || jsonObject.optJSONObject("err") != null) {
					Utility.logE("An error has occured", str);
					return null;
				}
				String pubKey = jsonObject.getString("pubcertbytes");// server
																		// public
																		// key
				keyPairId = jsonObject.getString("kpid");
				serverKeyAlgorithm = jsonObject.getString("pubcertalgo");
				serverKeyFormat = jsonObject.getString("pubcertformat");
				byte[] publicKeyAsBytes = Base64.decode(pubKey, Base64.DEFAULT);

				// The decoded bytes are read as an X.509-encoded RSA public key.
				KeyFactory kf = KeyFactory.getInstance("RSA");
				return kf.generatePublic(new X509EncodedKeySpec(publicKeyAsBytes));
			}
		} catch (Exception e) {
			Utility.logE("Something went wrong during a server request, request dropped.", e);
			return null;
		} finally {
			it.jalritix.bcl.IO.IOUtils.tryClose(is);
		}

		return null;

	}

	/**
	 * AES/CBC unwrap of a session key. Any Base64, IV or padding error yields null, which
	 * exchangeKeys turns into GENERIC_ERROR.
	 */
	private SecretKey decryptKey(SecretKey sharedKey, String ivBase64, String encKeyBase64) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
			byte[] iv = Base64.decode(ivBase64, Base64.DEFAULT);
			byte[] encKey = Base64.decode(encKeyBase64, Base64.DEFAULT);
			cipher.init(Cipher.DECRYPT_MODE, sharedKey, new IvParameterSpec(iv));
			byte[] keyAsBytes = cipher.doFinal(encKey);

			return new SecretKeySpec(keyAsBytes, "AES");

		} catch (Exception e) {
			Utility.logE("decryptKeyAES exception", e);
			return null;
		}
	}

	/**
	 * The User-Agent header is optional: a null value or a failure to obtain it leaves the header
	 * unset, and the request still goes out.
	 */
	private void addUserAgent(HttpUriRequest request) {
		try {
			String userAgent = UserAgentHelper.getUserAgent();
			if (userAgent != null) request.setHeader("User-Agent", userAgent);
		}
		catch (Exception e) {
			Utility.logE("Unable to get User-Agent header value: " + e.getMessage());
		}
	}

	/**
	 * An offline device fails at once with NOT_CONNECTED_TO_INTERNET. Otherwise only params[0] is
	 * used, and a stored key skips both the fetch and its algorithm and format checks.
	 */
	protected HandshakeResult performHandshake(PublicKeyInfo... params) {
		HandshakeError error;
		if (ConnectivityHelper.getInstance().isConnected()) {
			PublicKeyInfo keyInfo = params[0];
			PublicKey serverPublicKey = keyInfo.getPublicKey();
			keyPairId = keyInfo.getKeypairId();
			if (serverPublicKey == null) {
				serverPublicKey = fetchServerPublicKey();
				if (serverPublicKey == null) {
					Utility.logE("Unable to retrive server public key");
					error = HandshakeError.UNABLE_TO_RETRIEVE_PUB_KEY;
					return HandshakeResult.fromError(error);
				}
	
				// Algorithm and format come from the fetch just made, so they are checked only on
				// this path.
				if (!"RSA".equalsIgnoreCase(serverKeyAlgorithm)) {
					error = HandshakeError.UNSUPPORTED_SERVER_ALG;
					return HandshakeResult.fromError(error);
				}
				if (!"X.509".equalsIgnoreCase(serverKeyFormat)) {
					error = HandshakeError.UNSUPPORTED_SERVER_KEY_FORMAT;
					return HandshakeResult.fromError(error);
				}
			} else {
				Utility.logD("use stored public key");
			}
			try {
				// 32 random bytes give a 256-bit AES key that exists only for this handshake and
				// is used to unwrap the keys the server returns.
				byte[] keyBytes = new byte[32];
				SecureRandom cs = new SecureRandom();
				cs.nextBytes(keyBytes);

				SecretKey smKey = new SecretKeySpec(keyBytes, "AES");
				byte[] smKeyAsBytes = smKey.getEncoded();

				Cipher cipherRSA = Cipher.getInstance(getCipherTransformation(keyInfo.getProtocolVersion()));
				cipherRSA.init(Cipher.ENCRYPT_MODE, serverPublicKey);
				// Only the RSA-encrypted form is sent; smKey itself stays local and is passed to
				// exchangeKeys for decryptKey.
				smKeyAsBytes = cipherRSA.doFinal(smKeyAsBytes);
				String encKey = Base64.encodeToString(smKeyAsBytes, Base64.DEFAULT);
				HandshakeResult result = exchangeKeys(keyPairId, encKey, smKey, keyInfo);
				// Server key and id are attached whether or not exchangeKeys succeeded.
				result.setPublicKey(serverPublicKey);
				result.setKeypairIdentifier(keyPairId);
				return result;
			} catch (Exception e) {
				Utility.logE("Exception in key generation phase:", e);
				// Falls through to the shared error return below.
				error = HandshakeError.AES_KEY_CLIENT_ERROR;
			}
		} else {
			error = HandshakeError.NOT_CONNECTED_TO_INTERNET;
		}
		return HandshakeResult.fromError(error);
	}

	@Override
	protected HandshakeResult doInBackground(PublicKeyInfo... params) {
		// Runs on the AsyncTask worker thread, so all network and crypto work stays off the main
		// thread.
		return performHandshake(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(HandshakeResult result) {
		// onPostExecute runs on the main thread, so the callback and everything it triggers run
		// there too.
		deliverResult(result);
	}

	protected void deliverResult(HandshakeResult result) {
		Utility.logI("Receive handshake result", result.toString());
		// With a null callback the result is dropped.
		if (callback != null) {
			callback.onHandshakeResult(result);
		}
	}
}
