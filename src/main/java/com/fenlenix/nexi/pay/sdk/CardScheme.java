/*
 * Renaming a constant changes the name the plugin reads, so these names must stay stable.
 */
package com.fenlenix.nexi.pay.sdk;

/**
 * Card circuit of a Nexi card; the plugin reads it by constant name.
 */
public enum CardScheme {
    VISA,
    MASTERCARD,
    AMEX
}
