package com.fenlenix.de.assetmanager.security.encryption;

import com.fenlenix.de.assetmanager.config.AssetsEncryptionSkipHandler;

/**
 * Encryption skip handler of the encrypted assets, which this build does not support (see the README).
 */
public class DefaultAssetsEncryptionSkipHandler implements AssetsEncryptionSkipHandler {
}
