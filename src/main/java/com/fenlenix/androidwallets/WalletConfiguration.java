/*
 * Stores wallet settings in one map keyed by string, where typed setters put String, Integer or
 * Boolean values and typed getters cast them back. A value must be read with the getter matching
 * the type it was stored with.
 */
package com.fenlenix.androidwallets;

import java.util.HashMap;
import java.util.Map;

public class WalletConfiguration {

    private Map<String, Object> configData = new HashMap<>();

    public WalletConfiguration() {
    }

    /**
     * All overloads share one map, so setting a key again replaces the earlier value even if its
     * type differs.
     */
    public void set(String key, String value) {
        this.configData.put(key, value);
    }

    public void set(String key, Integer value) {
        this.configData.put(key, value);
    }

    public void set(String key, Boolean value) {
        this.configData.put(key, value);
    }

    /**
     * Returns null for an absent key and throws ClassCastException if the key holds a non-String
     * value.
     */
    public String getAsString(String key) {
        return (String) this.configData.get(key);
    }

    public Integer getAsInteger(String key) {
        return (Integer) this.configData.get(key);
    }

    /**
     * The default applies only when the key is absent or stored as null, never when it holds
     * false.
     */
    public boolean getAsBoolean(String key, boolean defaultValue) {
        Boolean value = (Boolean) this.configData.get(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }


    @Override
    public String toString() {
        return "WalletConfiguration{" +
                "configData=" + configData +
                '}';
    }
}
