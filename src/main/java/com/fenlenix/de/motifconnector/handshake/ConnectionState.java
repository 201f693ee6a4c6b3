/*
 * Lifecycle states for an encrypted server session, opened only after a handshake.
 */
package com.fenlenix.de.motifconnector.handshake;

public enum ConnectionState {
	OPENED, CLOSED, EXPIRED
}
