/*
 * Three token service providers, each carrying a text value equal to its name.
 */
package com.fenlenix.androidwallets.models.common;

public enum TSP {
    MASTERCARD("MASTERCARD"),
    VISA("VISA"),
    AMEX("AMEX");

    private final String value;

    TSP(String tsp) {
        this.value = tsp;
    }

    public String getValue() {
        return value;
    }

    /**
     * Case-sensitive: "VISA" returns VISA, while "visa" or null throws IllegalArgumentException.
     */
    public static TSP fromString(String tsp) {
        for (TSP tspEnum : TSP.values()) {
            if (tspEnum.getValue().equals(tsp)) {
                return tspEnum;
            }
        }
        throw new IllegalArgumentException("Invalid tsp value: " + tsp);
    }

    /**
     * Gives TSP{value='VISA'}, not the bare name; TokenReference.toString embeds this form.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("TSP{");
        sb.append("value='").append(value).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
