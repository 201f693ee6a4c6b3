/*
 * Receives download results: the finished file on success, the result alone on failure, and byte
 * counts as data arrives.
 */
package com.fenlenix.de.motifconnector.nativekit.download;

import com.fenlenix.de.motifconnector.download.FileDownloadResult;

import java.io.File;

public interface FileDownloadCallback {

    void onDownloadDone(FileDownloadResult result, File downloadedFile);

    void onDownloadFail(FileDownloadResult result);

    void onProgress(long totalBytes, long bytesDownloaded);
}
