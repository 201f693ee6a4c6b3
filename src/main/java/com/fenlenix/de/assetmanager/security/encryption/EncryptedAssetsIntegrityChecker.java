/*
 * Stateless checker: the constructor ignores its context, and check calls onCheckFailed with Error
 * synchronously on the caller's thread. It never calls onCheckSuccess.
 */
package com.fenlenix.de.assetmanager.security.encryption;

import android.content.Context;

import com.fenlenix.de.assetmanager.security.AssetIntegrityChecker;

/**
 * Integrity check of encrypted assets. Encrypted assets are not supported by this build
 * (see the README): the check always fails.
 */
public class EncryptedAssetsIntegrityChecker {

    public interface Callback {

        void onCheckSuccess();

        void onCheckFailed(AssetIntegrityChecker.Status error);
    }

    public EncryptedAssetsIntegrityChecker(Context context) {
    }

    public void check(Callback callback) {
        callback.onCheckFailed(AssetIntegrityChecker.Status.Error);
    }
}
