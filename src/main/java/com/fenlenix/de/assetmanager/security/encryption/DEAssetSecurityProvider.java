package com.fenlenix.de.assetmanager.security.encryption;

import android.content.Context;

public class DEAssetSecurityProvider {

    /**
     * Delegates entirely to DEAssetEncryptionManagerFactory.create with the given context.
     */
    public static DEAssetEncryptionManager getDefault(Context applicationContext) {
        return DEAssetEncryptionManagerFactory.create(applicationContext);
    }
}
