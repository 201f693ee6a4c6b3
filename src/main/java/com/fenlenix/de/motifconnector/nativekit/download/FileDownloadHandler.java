package com.fenlenix.de.motifconnector.nativekit.download;

import java.io.IOException;

public interface FileDownloadHandler {

    /**
     * Start download the file. The callback is notified when the download is successfully or when
     * it encounters any problem.
     *
     * @param callback        callback notified on current download operation state
     * @param useWeakCallback when true the callback is stored in a {@link java.lang.ref.WeakReference}. Otherwise it is stored normally.
     * @throws IOException if it encounters any problem when creating the destination file used to store the downloaded file
     */
    void startDownload(FileDownloadCallback callback, boolean useWeakCallback) throws IOException;

    /**
     * Requests cancellation of the running transfer.
     */
    void stopDownload();

    /**
     * True only while the transfer runs: false before startDownload and after it finishes.
     */
    boolean isRunning();
}
