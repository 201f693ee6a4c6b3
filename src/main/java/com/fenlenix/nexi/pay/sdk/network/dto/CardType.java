/*
 * Card categories, each with a string name; fromName turns text into a constant and falls back to
 * UNKNOWN.
 */
package com.fenlenix.nexi.pay.sdk.network.dto;

public enum CardType {

    CREDIT("CREDIT"),
    PAYMENT("PAYMENT"),
    DEBIT("DEBIT"),
    GIFT("GIFT"),
    UNKNOWN("UNKNOWN");

    private final String name;

    CardType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Matching is exact and case-sensitive: "DEBIT" gives DEBIT, while "debit", null or any other
     * text gives UNKNOWN instead of throwing.
     */
    public static CardType fromName(String name) {
        for (CardType type : values()) {
            if (type.getName().equals(name)) return type;
        }
        return UNKNOWN;
    }

    /**
     * Changes only the display text; name() still returns the bare identifier, for example CREDIT.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("CardType{");
        sb.append("name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }

    private static class Constants {
        private static final String CREDIT_NAME = "CREDIT";
        private static final String PAYMENT_NAME = "PAYMENT";
        private static final String DEBIT_NAME = "DEBIT";
        private static final String GIFT_NAME = "GIFT";
        private static final String UNKNOWN_TYPE = "UNKNOWN";
    }

}
