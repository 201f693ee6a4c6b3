package com.fenlenix.de.assetmanager.security.encryption;

import android.content.Context;

public class DEAssetSecurityProvider {

    /**
     * Delegates entirely to d.a with the given context.
     */
    public static DEAssetEncryptionManager getDefault(Context applicationContext) {
        return d.a(applicationContext);
    }
}
