/*
 * Holder for the Result that AssetIntegrityChecker hands to its listener; only code in this
 * package can create one.
 */
package com.fenlenix.de.assetmanager.security;

/**
 * Outcome of an asset integrity check.
 */
public final class AssetIntegrityCheck {

    private AssetIntegrityCheck() {
    }

    public static class Result {

        /**
         * Error always comes with a null digest; Valid and Invalid always carry the computed one.
         */
        public final AssetIntegrityChecker.Status status;

        /**
         * Digest of the checked assets, null when they could not be read.
         */
        public final String digest;

        Result(AssetIntegrityChecker.Status status, String digest) {
            this.status = status;
            this.digest = digest;
        }
    }
}
