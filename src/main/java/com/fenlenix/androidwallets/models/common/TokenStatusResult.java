/*
 * Holds the outcome of a wallet token lookup: a status, an optional token reference, and a Bundle
 * of extra data. The one-argument constructor leaves the reference null. The Bundle is made once
 * per result and filled in place by callers through getExtra. isTokenPresent turns the status into
 * a yes or no answer.
 */
package com.fenlenix.androidwallets.models.common;

import android.os.Bundle;

/**
 * Status of a token on the device's wallet, with its reference when it was found and the wallet's
 * extra data.
 */
public class TokenStatusResult {

    private final Status status;
    private final TokenReference tokenReference;
    /**
     * Never replaced: getExtra hands out this same Bundle, so whatever callers put into it travels
     * with the result and shows in toString.
     */
    private final Bundle extra = new Bundle();

    public TokenStatusResult(Status status) {
        this(status, null);
    }

    public TokenStatusResult(Status status, TokenReference tokenReference) {
        this.status = status;
        this.tokenReference = tokenReference;
    }

    public Status getStatus() {
        return status;
    }

    public TokenReference getTokenReference() {
        return tokenReference;
    }

    public Bundle getExtra() {
        return extra;
    }

    /**
     * A token is on the device in any known state but NOT_FOUND.
     */
    public boolean isTokenPresent() {
        // A null status counts as absent. Every other value, UNKNOWN and SUSPENDED included,
        // counts as present.
        return status != null && status != Status.NOT_FOUND;
    }

    @Override
    public String toString() {
        return "TokenStatusResult{status=" + status + ", tokenReference=" + tokenReference + ", extra=" + extra + '}';
    }

    /**
     * Each value string equals its constant's name, so getValue and name() give the same text.
     */
    public enum Status {
        ACTIVE("ACTIVE"),
        PENDING("PENDING"),
        ID_VERIFICATION_REQUIRED("ID_VERIFICATION_REQUIRED"),
        SUSPENDED("SUSPENDED"),
        NOT_FOUND("NOT_FOUND"),
        UNKNOWN("UNKNOWN");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
