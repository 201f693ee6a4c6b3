/*
 * Immutable outcome holding a single status. DONE is the only status, and its value string is the
 * same as its name.
 */
package com.fenlenix.nexi.pay.sdk.models.provision;

/**
 * Outcome of a card provisioning, sent to the caller as its value.
 */
public class ProvisionResult {

    private final Status status;

    public ProvisionResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public enum Status {
        DONE("DONE");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
