/*
 * Token id and provider, fixed at construction, plus a mutable name-to-value map of extra
 * attributes.
 */
package com.fenlenix.androidwallets.models.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TokenReference {

    private String tokenReferenceId;
    private TSP tsp;
    private Map<String, Object> attributes;

    public static String ATTR_LAST4_DIGITS = "last4Digits";

    public TokenReference(String tokenReferenceId, TSP tsp) {
        this.tokenReferenceId = tokenReferenceId;
        this.tsp = tsp;
        this.attributes = new HashMap<>();
    }

    public String getTokenReferenceId() {
        return tokenReferenceId;
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    public void setAttribute(String key, Object value) {
        this.attributes.put(key, value);
    }

    /**
     * Unchecked cast: a wrong T throws ClassCastException where the caller uses the result; a
     * missing key gives null.
     */
    public <T> T getAttribute(String key) {
        return (T) attributes.get(key);
    }

    /**
     * This is the map's live key view, not a copy, so it tracks later setAttribute calls.
     */
    public Set<String> getAttributeNameSet() {
        return attributes.keySet();
    }

    public TSP getTsp() {
        return tsp;
    }


    @Override
    public String toString() {
        return "TokenReference{" +
                "tokenReferenceId='" + tokenReferenceId + '\'' +
                ", tsp=" + tsp +
                ", attributes=" + attributes +
                '}';
    }
}
