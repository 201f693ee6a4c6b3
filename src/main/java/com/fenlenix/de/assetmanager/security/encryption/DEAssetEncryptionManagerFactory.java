/*
 * Factory whose create always throws UnsupportedOperationException without touching the context,
 * so callers must avoid it or catch that exception.
 */
package com.fenlenix.de.assetmanager.security.encryption;

import android.content.Context;

/**
 * Provider of the encrypted assets reader. Encrypted assets are not supported by this build
 * (see the README): it refuses.
 */
public class DEAssetEncryptionManagerFactory {

    public static DEAssetEncryptionManager create(Context context) {
        throw new UnsupportedOperationException("Encrypted assets are not supported");
    }
}
