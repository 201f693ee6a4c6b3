package com.fenlenix.de.assetmanager.config;

/**
 * Encryption skip handler of the encrypted assets, which this build does not support (see the README).
 */
public interface AssetsEncryptionSkipHandler {
}
