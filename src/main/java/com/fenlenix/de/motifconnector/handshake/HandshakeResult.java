/*
 * Carries the outcome of a key handshake: either an error from HandshakeError or the server public
 * key, the request and reply secret keys, a conversation id and a key-pair identifier. Results are
 * made empty and filled through setters, or made in one step from an error with fromError.
 * hasError tells callers which case they hold; an error-built result starts with every key and id
 * null.
 */
package com.fenlenix.de.motifconnector.handshake;

import java.security.PublicKey;

import javax.crypto.SecretKey;

public class HandshakeResult {


    private PublicKey publicKey;
    private SecretKey requestKey;
    private SecretKey replyKey;

    /**
     * error is public, so it can also be set directly; hasError and getError both read this field.
     */
    public HandshakeError error = null;
    private String conversationId = null;

    private String keypairIdentifier = null;

    public HandshakeResult() {

    }

    public HandshakeResult(HandshakeError error) {
        this.error = error;
    }
    public static HandshakeResult fromError(HandshakeError error) {
        return new HandshakeResult(error);
    }
    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Request and reply keys are always set together by this one call.
     */
    public void setKeys(SecretKey requestKey, SecretKey replyKey) {
        this.requestKey = requestKey;
        this.replyKey = replyKey;
    }

    public void setKeypairIdentifier(String keypairIdentifier) {
        this.keypairIdentifier = keypairIdentifier;
    }

    public boolean hasError() {
        return this.error != null;
    }

    public HandshakeError getError() {
        return error;
    }

    public SecretKey getRequestKey() {
        return requestKey;
    }

    public SecretKey getReplyKey() {
        return replyKey;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getKeypairIdentifier() {
        return keypairIdentifier;
    }

    /**
     * Each constant pairs a short code with a readable message; only the message has a getter
     * here.
     */
    public enum HandshakeError {
        UNABLE_TO_RETRIEVE_PUB_KEY("PUB_KEY_ERROR", "Unable to retrieve public key"),
        UNSUPPORTED_SERVER_ALG("UNSUPPORTED_KEY_ALG_ERROR", "Unsupported key algorithm"),
        UNSUPPORTED_SERVER_KEY_FORMAT("UNSUPPORTED_KEY_FORMAT", "Unsupported key format"),
        AES_KEY_CLIENT_ERROR("AES_KEY_CLIENT_ERROR", "An error has occurred when AES key is generated"),
        SEND_ENCODED_KEY_ERROR("SEND_ENCODED_KEY_ERROR", "An error has occurred"),
        INVALID_KEY_PAIR("INVALID_KEY_PAIR_ID", "invalid pub key"),
        NOT_CONNECTED_TO_INTERNET("NOT_CONNECTED_TO_INTERNET", "no connection available"),
        GENERIC_ERROR("GENERIC_ERROR", "An error has occurred");

        private String code;
        private String message;

        HandshakeError(String code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getMessage() {
            return this.message;
        }
    }

    @Override
    public String toString() {
        // Builds a one-line text of every field, with keys printed through their own toString.
        return "HandshakeResult{" +
                "error=" + error +
                ", publicKey=" + publicKey +
                ", requestKey=" + requestKey +
                ", replyKey=" + replyKey +
                ", conversationId='" + conversationId + '\'' +
                ", keypairIdentifier='" + keypairIdentifier + '\'' +
                '}';
    }
}
