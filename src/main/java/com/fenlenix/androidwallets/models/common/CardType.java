/*
 * Card kinds for wallet provisioning; each one's value string is spelled exactly like its constant
 * name.
 */
package com.fenlenix.androidwallets.models.common;

/**
 * Kind of card given to a wallet for provisioning.
 */
public enum CardType {
    DEBIT("DEBIT"),
    CREDIT("CREDIT"),
    CREDIT_DEBIT("CREDIT_DEBIT");

    private final String value;

    CardType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
