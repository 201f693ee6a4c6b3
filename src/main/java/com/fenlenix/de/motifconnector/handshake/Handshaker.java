/*
 * Contract for starting a key handshake with an observer that is told of success or failure, plus
 * a way to reset the handshake state.
 */
package com.fenlenix.de.motifconnector.handshake;

public interface Handshaker {
	
	public enum HandshakeState{
		NONE, IN_PROGRESS, COMPLETED
	}
	
	interface HandshakeObserver {
		void onSuccess(HandshakeResult result);
		void onFailure(HandshakeResult result);
	}
	
	void startHandshake(PublicKeyInfo keyInfo, HandshakeObserver observer);
	void setState(HandshakeState state);
}
