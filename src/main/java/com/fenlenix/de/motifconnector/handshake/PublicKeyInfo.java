/*
 * Holds a server public key with its key-pair id and the protocol version it belongs to, set once
 * through the constructor and then only read.
 */
package com.fenlenix.de.motifconnector.handshake;

import com.fenlenix.de.motifconnector.config.EndToEndProtocolVersion;

import java.security.PublicKey;

/**
 * Data structure holding pyblic key content and its respective info
 */
public class PublicKeyInfo {

    private PublicKey publicKey;

    private String keypairId;

    private EndToEndProtocolVersion protocolVersion;

    /**
     * The no-argument form leaves all three fields null.
     */
    public PublicKeyInfo() {
        this.publicKey = null;
    }

    public PublicKeyInfo(final PublicKey publicKey, final String keypairId, EndToEndProtocolVersion protocolVersion) {
        this.publicKey = publicKey;
        this.keypairId = keypairId;
        this.protocolVersion = protocolVersion;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public String getKeypairId() {
        return keypairId;
    }

    public EndToEndProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }
}
