/*
 * Carries the outcome of a streamed asset download: whether it succeeded and, if so, the asset
 * version. Callers check isSuccess before reading the version, because the version getter throws
 * for failed results.
 */
package com.fenlenix.de.motifconnector;

import com.fenlenix.de.utility.Version;

/**
 * Result provider for a streamed asset download operation
 */
public class StreamedAssetDownloadResult {

    private boolean success;
    private Version version;

    /**
     * A successful result may still carry a null version if one is passed here, and the getter
     * then returns it.
     */
    public StreamedAssetDownloadResult(boolean success, Version version) {
        this.success = success;
        this.version = version;
    }

    /**
     * Gets a pre-defined result signaling that the download failed
     *
     * @return
     */
    public static StreamedAssetDownloadResult getFailedResult() {
        // Creates a new instance on each call, with no version.
        return new StreamedAssetDownloadResult(false, null);
    }

    /**
     * Gets the version of the downloaded asset
     *
     * @return
     * @throws UnsupportedOperationException When the operation did not succeed.
     */
    public Version getDownloadedAssetVersion() {
        // Example: getFailedResult().getDownloadedAssetVersion() throws
        // UnsupportedOperationException rather than returning null.
        if(!success) {
            throw new UnsupportedOperationException("Cannot retrieve asset version since the operation failed. Kindly ensure that the operation succeded by checking the isSuccess() method.");
        }
        return version;
    }

    /**
     * Indicates if the download operation was successful
     *
     * This call can be used to determine if you can use the getDownloadedAssetVersion() safely
     *
     * @return
     */
    public boolean isSuccess() {
        return success;
    }
}
