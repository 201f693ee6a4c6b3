/*
 * Wraps the HTTP server manager so that every request and asset download runs over an end-to-end
 * encrypted session. Request and downloadAssetsTo first check connectionState. When it is not
 * OPENED, they ask the Handshaker for a handshake, store the resulting keys and conversation id on
 * success, and only then pass the call to the superclass. The stored HandshakeResult is shared by
 * the overridden hooks that encrypt request bodies, add the convid header, and decrypt replies and
 * downloads. A reply whose conversation state is not OK closes the session, so the next call or
 * retry starts a new handshake.
 */
package com.fenlenix.de.motifconnector.handshake;

import android.content.Context;
import android.os.Handler;

import com.fenlenix.de.motifconnector.AssetsDownloadTask;
import com.fenlenix.de.motifconnector.DefaultResultFailure;
import com.fenlenix.de.motifconnector.DEServerDelegate;
import com.fenlenix.de.motifconnector.DEServerRequest;
import com.fenlenix.de.motifconnector.DEServerResultFailure;
import com.fenlenix.de.motifconnector.HttpServerManager;
import com.fenlenix.de.motifconnector.IDEServerManager;
import com.fenlenix.de.motifconnector.RequestLauncher;
import com.fenlenix.de.motifconnector.ResponseData;
import com.fenlenix.de.motifconnector.ServerRequestTask;
import com.fenlenix.de.motifconnector.StreamedAssetDownloadResult;
import com.fenlenix.de.motifconnector.config.DEServerConfig;
import com.fenlenix.de.motifconnector.handlers.AssetsDownloadProgressHandler;
import com.fenlenix.de.motifconnector.handshake.HandshakeResult.HandshakeError;
import com.fenlenix.de.motifconnector.handshake.Handshaker.HandshakeObserver;
import com.fenlenix.de.motifconnector.response.ResponseParser;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;

public class EncryptedDEServer extends HttpServerManager {

	private static final Logger log = DELoggerFactory.getLogger(EncryptedDEServer.class);

	/**
	 * OPENED only between a successful handshake and the next closeConnection; it decides whether
	 * calls go straight to the superclass.
	 */
	private ConnectionState connectionState;
	/**
	 * Server key and its id are kept across sessions so a new handshake can skip fetching the key;
	 * they are cleared when the server reports the key pair invalid or expired.
	 */
	private PublicKey serverPublicKey;
	private String keyPairId;
	/**
	 * Keys and conversation id of the current session; null after closeConnection, and the crypto
	 * hooks reject a null result.
	 */
	private HandshakeResult handshakeResult;
	private Handshaker handshaker;

	public EncryptedDEServer(DEServerConfig config, boolean useSharedHttpClient) {
		super(config, useSharedHttpClient);
		// Built on the superclass's HTTP client, so handshake posts and normal requests share the
		// same client.
		this.handshaker = createHandshaker(httpClient, config.getServerUrl());
		this.connectionState = ConnectionState.CLOSED;
	}

	private Handshaker createHandshaker(HttpClient httpClient, String serverUrl) {
		return new HandshakeManager(httpClient, serverUrl);
	}
	
	/**
	 * Finds the convidstate header case-insensitively and returns its value; returns null when
	 * headers are null or the header is absent, which the parser treats as a non-OK state.
	 */
	private String getConvState(Header[] headers) {
		if (headers == null) return null;
		for (Header header : headers) {
			if (header.getName().equalsIgnoreCase("convidstate"))
			return header.getValue();
		}
		return null;
	}

	private void sendRequest(final DEServerRequest request, final DEServerDelegate delegate) {
		super.Request(request, delegate);
	}

	/**
	 * Runs a handshake and, on success, sends the request through the superclass. tryCount counts
	 * attempts including this one: with 3, the first two failures retry after the configured delay
	 * with 2 and then 1, and the third failure is reported to the delegate.
	 */
	private void startAfterHandshake(final DEServerRequest request, final DEServerDelegate delegate,
			final int tryCount) {
		log.debug("startAfterHandshake... tryCount: {} ", tryCount);
		handshaker.startHandshake(new PublicKeyInfo(serverPublicKey, keyPairId,
				configuration.getEnd2endProtocolVersion()), new HandshakeObserver() {
			@Override
			public void onSuccess(HandshakeResult result) {
				// The session must be stored before sending, because the encryption hook and the
				// convid header read handshakeResult.
				onHandshakeSuccess(result);
				sendRequest(request, delegate);
			}

			@Override
			public void onFailure(HandshakeResult result) {
				log.error("HandshakeRusult fail {}", result.getError());
				// A failure closes the session and resets the handshaker to NONE, so the delayed
				// retry starts a fresh handshake rather than joining the old one.
				handleHandshakeFailure(result);
				if (tryCount <= 1) {
					log.debug("startAfterHandshake -> onHandshakeFail notify fail to delegate");
					delegate.HandleErrorResult(createFailure(result), request);
				} else {
					log.debug("startAfterHandshake -> onHandshakeFail --> repeat");
					runAfterDelay(new Runnable() {
						@Override
						public void run() {
							startAfterHandshake(request, delegate, tryCount - 1);
						}
					}, configuration.getHttpRequestRetryDelay());
				}
			}
		});
	}

	private void sendDownload(final DEServerRequest request, final String localDirectory,
			final IDEServerManager.DownloadCompletedListener listener, final AssetsDownloadProgressHandler handler,
			final DEServerDelegate delegate) {
		super.downloadAssetsTo(request, localDirectory, listener, handler, delegate);
	}
	
	/**
	 * Same handshake-then-send flow as startAfterHandshake, but for asset downloads; the final
	 * failure hands a failed StreamedAssetDownloadResult to the listener instead of calling the
	 * delegate.
	 */
	private void startDownloadAfterHandshake(final DEServerRequest request, final String localDirectory,
			final IDEServerManager.DownloadCompletedListener listener, final AssetsDownloadProgressHandler handler,
			final DEServerDelegate delegate, final int tryCount) {
		handshaker.startHandshake(new PublicKeyInfo(serverPublicKey, keyPairId,
				configuration.getEnd2endProtocolVersion()), new HandshakeObserver() {
			@Override
			public void onSuccess(HandshakeResult result) {
				onHandshakeSuccess(result);
				sendDownload(request, localDirectory, listener, handler, delegate);
			}

			@Override
			public void onFailure(HandshakeResult result) {
				log.error("HandshakeRusult fail {}", result.getError());
				handleHandshakeFailure(result);
				if (tryCount <= 1) {
					listener.onCompletion(StreamedAssetDownloadResult.getFailedResult());
				} else {
					runAfterDelay(new Runnable() {
						@Override
						public void run() {
							startDownloadAfterHandshake(request, localDirectory, listener, handler, delegate,
									tryCount - 1);
						}
					}, configuration.getHttpRequestRetryDelay());
				}
			}
		});
	}
	
	/**
	 * INVALID_KEY_PAIR drops the stored server key so the next handshake fetches a new one; every
	 * failure closes the session.
	 */
	private void handleHandshakeFailure(HandshakeResult result) {
		if (result.getError() == HandshakeResult.HandshakeError.INVALID_KEY_PAIR) {
			log.debug("resetConnection with invalid key pair: reset public key");
			resetKeyPair();
		}
		closeConnection();
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so callers must run on a thread that has
	 * one, such as the main thread where AsyncTask results are delivered.
	 */
	private void runAfterDelay(Runnable runnable, long delay) {
		new Handler().postDelayed(runnable, delay);
	}

	private void setKeyPair(PublicKey publicKey, String keyPairId) {
		this.serverPublicKey = publicKey;
		this.keyPairId = keyPairId;
	}

	/**
	 * Opens the session and keeps the server key and id returned by the handshake for reuse by
	 * later handshakes.
	 */
	private void onHandshakeSuccess(HandshakeResult result) {
		connectionState = ConnectionState.OPENED;
		handshakeResult = result;
		setKeyPair(result.getPublicKey(), result.getKeypairIdentifier());
	}

	/**
	 * Maps NOT_CONNECTED_TO_INTERNET to the matching error code and every other handshake error to
	 * GENERIC_ERROR with that error's message; a null result gets a fixed generic message.
	 */
	private DEServerResultFailure createFailure(HandshakeResult result) {
		if (result != null) {
			if (result.getError() == HandshakeError.NOT_CONNECTED_TO_INTERNET) {
				return new DefaultResultFailure(DEServerResultFailure.ErrorCode.NOT_CONNECTED_TO_INTERNET,
						result.getError().getMessage());
			} else {
				return new DefaultResultFailure(DEServerResultFailure.ErrorCode.GENERIC_ERROR, result.getError()
						.getMessage());
			}
		} else {
			return new DefaultResultFailure(DEServerResultFailure.ErrorCode.GENERIC_ERROR,
					"An unexpected error has occured");
		}
	}

	private void resetKeyPair() {
		serverPublicKey = null;
		keyPairId = null;
	}

	/**
	 * Also resets the Handshaker to NONE; otherwise a COMPLETED handshaker would hand back the old
	 * result instead of negotiating new keys.
	 */
	private void closeConnection() {
		this.connectionState = ConnectionState.CLOSED;
		this.handshakeResult = null;
		handshaker.setState(Handshaker.HandshakeState.NONE);
	}

	@Override
	public void Request(DEServerRequest request, DEServerDelegate delegate) {
		// With an open session the request goes straight out; otherwise it waits for a handshake,
		// allowing the configured retry count as attempts.
		if (connectionState == ConnectionState.OPENED) {
			sendRequest(request, delegate);
		} else {
			startAfterHandshake(request, delegate, configuration.getRetryCount());
		}
	}

	@Override
	protected AssetsDownloadTask createDownloadTask(String localDirectory,	DEServerRequest request,
			IDEServerManager.DownloadCompletedListener listener) {
		// Download bodies arrive whole and encrypted: the entity is read fully into memory,
		// decrypted with the session reply key, and served as a stream over the plaintext bytes.
		return new AssetsDownloadTask(localDirectory, httpClient, request, listener) {
			@Override
			protected InputStream getEntityStream(HttpEntity entity) throws IOException {
				return new ByteArrayInputStream(HandshakeCrypto.decryptBody(handshakeResult,
						EntityUtils.toByteArray(entity)));
			}
		};
	}

	@Override
	protected HttpEntity createStringEntity(String body) throws UnsupportedEncodingException {
		try {
			return HandshakeCrypto.encryptRequest(body, handshakeResult);
		} catch (Exception e) {
			throw new UnsupportedEncodingException(e.getMessage());
		}
	}

	/**
	 * Forgets the stored server key so the next handshake fetches it again; the current session
	 * state is not changed.
	 */
	public void resetOnContext(Context context) {
		serverPublicKey = null;
		keyPairId = null;
	}

	@Override
	protected void handleFailure(final DEServerResultFailure failure, final DEServerRequest request,
			final int triesLeft, final DEServerDelegate delegate, final HttpPost post) {
		log.debug("handleFailExecution called");
		// Calls the superclass check directly, not the override below that also looks at
		// connectionState. The method then reports the failure, re-handshakes when the session was
		// closed (for example by a non-OK conversation state), or retries the same post after a
		// delay with one fewer try.
		if (super.shouldStopRetrying(triesLeft, failure)) {
			delegate.HandleErrorResult(failure, request);
		} else if (connectionState != ConnectionState.OPENED) {
			// The remaining tries become the handshake attempt count, so handshake failures draw
			// on the same budget.
			startAfterHandshake(request, delegate, triesLeft);
		} else {
			int retryDelay = resolveRetryDelay(request, triesLeft);
			delegate.onBeforeRetry(failure, request, triesLeft, retryDelay);
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					executeWithRetry(request, post, triesLeft - 1, delegate);
				}
			}, retryDelay);
		}
	}

	@Override
	protected void setJsonHeaders(HttpPost httpRequest) {
		super.setJsonHeaders(httpRequest);
		// Every JSON post carries the conversation id; handshakeResult must be non-null here, so
		// headers can only be set while a session exists.
		httpRequest.setHeader("convid", handshakeResult.getConversationId());
	}

	@Override
	protected boolean shouldStopRetrying(int triesLeft, DEServerResultFailure failure) {
		log.debug("stopRetryRequest ? tryCount: {} connectionStatus ", triesLeft, connectionState);
		// Stops only when the superclass would stop and the session is not open, so while OPENED
		// this check never returns true.
		return super.shouldStopRetrying(triesLeft, failure) && connectionState != ConnectionState.OPENED;
	}

	@Override
	public RequestLauncher<HttpUriRequest> createRequestHandler(final DEServerRequest request) {
		// Replies are decrypted only when data arrived without an exception and the convidstate
		// header says OK. Any other state, including a missing header, closes the session, and
		// KEY_PAIR_EXPIRED (matched case-sensitively, unlike the OK check) also drops the stored
		// key. A request without a sid gets a plain failure; one with a sid keeps the raw body
		// together with an exception.
		return new ServerRequestTask(httpClient, request, new ResponseParser() {
			@Override
			public ResponseData parse(byte[] responseData, Exception ex, Header[] headers) {
				// Read once into a local, so the decryption below uses a single snapshot of the
				// session.
				HandshakeResult resultConnection = handshakeResult;
				if (responseData != null && ex == null) {
					String convState = getConvState(headers);
					if (!"OK".equalsIgnoreCase(convState)) {
						log.error("Conversation state is {}", convState);
						closeConnection();
						if ("KEY_PAIR_EXPIRED".equals(convState)) {
							log.error("Require reset of public key");
							resetKeyPair();
						}
						if (request.getSid() == null) return ResponseData.failure(new Exception());
						else return ResponseData.of(responseData, new Exception());
					}
					else {
						try {
							return HandshakeCrypto.decryptResult(resultConnection, responseData);
						}
						catch (Exception e) {
							return ResponseData.failure(e);			
						}
					}
				}
				// Transport errors and missing bodies pass through undecrypted.
				return ResponseData.of(responseData, ex);
			}
		});
	}

	@Override
	public void downloadAssetsTo(final DEServerRequest request, final String localDirectory,
			final IDEServerManager.DownloadCompletedListener listener,
			final AssetsDownloadProgressHandler progressHandler, final DEServerDelegate delegate) {
		// Downloads get a single handshake attempt, unlike Request, which uses the configured
		// retry count.
		if (connectionState == ConnectionState.OPENED) {
			sendDownload(request, localDirectory, listener, progressHandler, delegate);
		} else {
			startDownloadAfterHandshake(request, localDirectory, listener, progressHandler, delegate, 1);
		}
	}
	
}
