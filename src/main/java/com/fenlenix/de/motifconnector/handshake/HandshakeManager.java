/*
 * Coalesces concurrent handshake requests: observers queue up, only a call made in state NONE
 * launches a HandshakeTask, and the task's result goes to every queued observer. State moves from
 * NONE to IN_PROGRESS to COMPLETED, or back to NONE on failure, and callers reset it to NONE to
 * force a new handshake. While COMPLETED, new observers get the cached result at once without
 * network traffic.
 */
package com.fenlenix.de.motifconnector.handshake;

import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.client.HttpClient;
import org.slf4j.Logger;

public class HandshakeManager implements HandshakeTask.HandshakeCallback, Handshaker {
	
	private static final Logger log = DELoggerFactory.getLogger(HandshakeManager.class);

	private Handshaker.HandshakeState state = Handshaker.HandshakeState.NONE;
	private Queue<HandshakeObserver> pendingCallbacks;
	private HandshakeResult handshakeResult = null;
	private HttpClient httpClient;
	private String serverUrl;
	
	private HandshakeTask handshakeTask;
	
	public HandshakeManager(HttpClient httpClient, String serverUrl) {
		this.httpClient = httpClient;
		this.serverUrl = serverUrl;
		pendingCallbacks = new ConcurrentLinkedQueue<HandshakeObserver>();
	}

	private void executeHandshake(PublicKeyInfo keyInfo) {
		// A new task every time, since an AsyncTask can execute only once.
		handshakeTask = new HandshakeTask(httpClient, serverUrl, this);
		handshakeTask.execute(keyInfo);
	}

	/**
	 * Drains the queue so each waiting observer is called exactly once; a failure also clears the
	 * cached result.
	 */
	private void notifyFail(HandshakeResult result) {
		log.debug("notifyFail");
		handshakeResult  = null;
		HandshakeObserver pending;
		while ((pending = pendingCallbacks.poll()) != null) {
			pending.onFailure(result);
		}
	}

	private void notifySuccess(HandshakeResult result) {
		log.debug("notifySuccess");
		handshakeResult = result;
		HandshakeObserver pending;
		while ((pending = pendingCallbacks.poll()) != null) {
			pending.onSuccess(result);
		}
	}

	@Override
	public synchronized void setState(HandshakeState newState) {
		 this.state = newState;
	}
	
	@Override
	public synchronized void startHandshake(PublicKeyInfo keyInfo, HandshakeObserver observer) {
		log.debug("startHandshake called...HandshakeStatus: {}", state);
		// The observer is queued before the state checks, so a call made during IN_PROGRESS is
		// answered when the running task finishes.
		pendingCallbacks.add(observer);
		if (state == HandshakeState.NONE) {
			state = HandshakeState.IN_PROGRESS;
			executeHandshake(keyInfo);
		}
		// True here only if the state was already COMPLETED on entry; the cached result is
		// delivered to the whole queue.
		if (state == HandshakeState.COMPLETED) {
			log.debug("detect completed handshake notify immediately");
			notifySuccess(handshakeResult);
		}
	}

	@Override
	public void onHandshakeResult(HandshakeResult result) {
		log.debug("onHandshakeEnded -> isError: {}", result.hasError());
		if (result.hasError()) {
			state = HandshakeState.NONE;
			notifyFail(result);
		} else {
			state = HandshakeState.COMPLETED;
			notifySuccess(result);
		}
	}
}
