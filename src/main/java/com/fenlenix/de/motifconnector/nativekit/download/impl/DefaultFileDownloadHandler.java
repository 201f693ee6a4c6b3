/*
 * Runs one file download for a DownloadFileRequest: startDownload creates a temp file, opens a
 * stream to it and hands the URL and stream to an AsyncFileDownloader. The downloader reports
 * progress through an update listener and its outcome through a completion listener; both route
 * back into this handler and on to the caller's FileDownloadCallback, which is held strongly or
 * weakly. On success the temp file is moved to the requested final name when one is given; on
 * failure, cancellation or an invalid response it is deleted. For EXTERNAL storage,
 * DownloadService must be initialized before startDownload, because the cache directory comes from
 * its singleton.
 */
package com.fenlenix.de.motifconnector.nativekit.download.impl;

import android.os.AsyncTask;

import com.fenlenix.de.motifconnector.download.AsyncFileDownloader;
import com.fenlenix.de.motifconnector.download.FileDownloadResult;
import com.fenlenix.de.motifconnector.nativekit.download.DownloadFileRequest;
import com.fenlenix.de.motifconnector.nativekit.download.DownloadService;
import com.fenlenix.de.motifconnector.nativekit.download.FileDownloadCallback;
import com.fenlenix.de.motifconnector.nativekit.download.FileDownloadHandler;
import com.fenlenix.de.motifconnector.nativekit.download.StorageType;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.slf4j.Logger;

public class DefaultFileDownloadHandler implements FileDownloadHandler {

    private static final Logger LOGGER = DELoggerFactory.getLogger();

    /**
     * Supplies the URL, temp prefix, final name, storage type and SSL flag, and stays fixed for
     * the handler's lifetime.
     */
    private final DownloadFileRequest request;
    /**
     * Strong callback, used only while callbackRef is null.
     */
    private FileDownloadCallback callback;
    /**
     * Set when startDownload asks for a weak callback. Once set it takes precedence even after its
     * referent is collected, and then notifications are dropped and logged.
     */
    private WeakReference<FileDownloadCallback> callbackRef;
    /**
     * Null until startDownload runs; isRunning relies on that.
     */
    private AsyncFileDownloader fileDownloader;
    /**
     * File the downloader writes into. It is returned as the result when no final name is given or
     * renaming fails, and deleted on the failure outcomes.
     */
    private File tempFile;

    public DefaultFileDownloadHandler(DownloadFileRequest request) {
        this.request = request;
    }

    @Override
    public void startDownload(FileDownloadCallback callback, boolean useWeakCallback) throws IOException {
        // The callback is stored before the file is created, so if createTempFile throws, the
        // callback is kept but no downloader exists.
        storeCallback(callback, useWeakCallback);
        tempFile = this.createTempFile(request);
        // The stream is passed to the downloader and is not closed here.
        FileOutputStream fos = new FileOutputStream(this.tempFile);

        this.fileDownloader = new AsyncFileDownloader(request.getUrl(), fos, request.isSkipSSLValidation());
        this.fileDownloader.addCompletionListener(this.createCompletionListener());
        this.fileDownloader.setUpdateListener(this.createDownloaderUpdateListener());
        // execute returns at once; results arrive later through the two listeners, which are
        // registered above before execution starts.
        this.fileDownloader.execute(new Void[0]);
    }

    private AsyncFileDownloader.CompletionListener createCompletionListener() {
        return new AsyncFileDownloader.CompletionListener() {
            @Override
            public void onCompletion(AsyncFileDownloader downloader, FileDownloadResult result) {
                DefaultFileDownloadHandler.this.handleDownloadCompleted(result);
            }
        };
    }

    private void handleDownloadCompleted(FileDownloadResult result) {
        FileDownloadResult.Status status = result.getStatus();
        switch (status) {
            case Success: {
                // without a final file name the temp file is the downloaded file
                String fileNewName = request.getFileName();
                // Example: with fileName "report.pdf", the temp file is moved to "report.pdf" in
                // the same storage. If that name already exists, createNewFile returns false and
                // renameFile throws, so the caller still receives the temp file.
                if (fileNewName != null) {
                    try {
                        File finalFile = renameFile(this.tempFile, request.getFileName(), request.getStorageType());
                        fireSuccess(result, finalFile);
                    } catch (IOException e) {
                        // rename fail, returns the temp file created by the downloader
                        LOGGER.error("Rename fail", e);
                        fireSuccess(result, this.tempFile);
                    }
                } else {
                    fireSuccess(result, this.tempFile);
                }
                break;
            }
            case Failure: {
                // The temp file is removed before notifying. All three non-success statuses go to
                // onDownloadFail, so callers tell them apart by the result's status.
                deleteTempFile();
                fireDownloadFailure(result);
                break;
            }
            case Cancelled: {
                deleteTempFile();
                fireDownloadCancelled(result);
                break;
            }
            case InvalidResponse: {
                // Here the callback is notified before the temp file is deleted, unlike for
                // Failure and Cancelled.
                fireInvalidResponse(result);
                deleteTempFile();
                break;
            }
        }
    }

    /**
     * Each fire method resolves the callback at call time. A null callback (no callback stored, or
     * the weak referent collected) is only logged.
     */
    private void fireInvalidResponse(FileDownloadResult result) {
        FileDownloadCallback cb = getCallback();
        if (cb != null) {
            cb.onDownloadFail(result);
        } else {
            LOGGER.error("callback reference is null: fireInvalidResponse can't notify result");
        }
    }

    private void fireDownloadCancelled(FileDownloadResult result) {
        FileDownloadCallback cb = getCallback();
        if (cb != null) {
            cb.onDownloadFail(result);
        } else {
            LOGGER.error("callback reference is null: fireDownloadCancelled can't notify result");
        }
    }

    private void fireDownloadFailure(FileDownloadResult result) {
        FileDownloadCallback cb = getCallback();
        if (cb != null) {
            cb.onDownloadFail(result);
        } else {
            LOGGER.error("callback reference is null: fireDownloadFailure can't notify result");
        }
    }

    private void fireSuccess(FileDownloadResult result, File downloadedFile) {
        FileDownloadCallback cb = getCallback();
        if (cb != null) {
            cb.onDownloadDone(result, downloadedFile);
        } else {
            LOGGER.error("callback reference is null: fireSuccess can't notify result");
        }
    }

    private void fireDownloadUpdate(long bytesDownloaded, long totalToDownload) {
        FileDownloadCallback cb = getCallback();
        if (cb != null) {
            // The listener supplies bytes downloaded first, while onProgress declares the total
            // first, so the order is reversed here.
            cb.onProgress(totalToDownload, bytesDownloaded);
        } else {
            LOGGER.error("callback reference is null: fireDownloadUpdate can't notify update info");
        }
    }

    private AsyncFileDownloader.UpdateListener createDownloaderUpdateListener() {
        return new AsyncFileDownloader.UpdateListener() {
            @Override
            public void updated(long bytesDownloaded, long totalToDownload) {
                DefaultFileDownloadHandler.this.fireDownloadUpdate(bytesDownloaded, totalToDownload);
            }
        };
    }

    private File createTempFile(DownloadFileRequest request) throws IOException {
        // The request's temp name is used as the prefix and "tmp" as the suffix.
        // File.createTempFile puts a generated part between them and appends the suffix without
        // adding a dot.
        return this.createFileImpl(request.getTempFileName(), "tmp", request.getStorageType(), true);
    }

    /**
     * Any value other than EXTERNAL, including null, takes the internal branch.
     */
    private File createFileImpl(String fileName, String postFix, StorageType storageType, boolean isTemp) throws IOException {
        if (storageType == StorageType.EXTERNAL) {
            return this.createExternalFile(fileName, postFix, isTemp);
        }
        return this.createInternalFile(fileName, postFix, isTemp);
    }

    private File createInternalFile(String fileName, String postFix, boolean isTemp) {
        // TODO implements method
        throw new RuntimeException("Not already implemented");
    }

    private File createExternalFile(String fileName, String postFix, boolean isTemp) throws IOException {
        try {
            // getInstance throws IllegalStateException when DownloadService is not initialized;
            // the per-process directory is created on demand.
            File externalDirectory = DownloadService.getInstance().getExternalCacheDirectory();

            File file;
            if (isTemp) {
                file = File.createTempFile(fileName, postFix, externalDirectory);
                // If the created file resolves outside the cache directory, it is removed before
                // failing, so no stray file is left.
                if (!isInsideDirectory(externalDirectory, file)) {
                    file.delete();
                    throw new IOException("Invalid file name");
                }
            } else {
                // Final files use the name as given. The path check runs before createNewFile, so
                // a name like "../x" is rejected without anything being created.
                file = new File(externalDirectory, fileName);
                if (!isInsideDirectory(externalDirectory, file)) {
                    throw new IOException("Invalid file name");
                }
                boolean fileCreated = file.createNewFile();

                // createNewFile returns false when the file already exists, so an existing final
                // name fails here instead of being reused.
                if (!fileCreated) {
                    throw new IOException("Create new file fail");
                }
            }

            return file;
        } catch (IOException e) {
            // Logged and rethrown unchanged, so callers still receive the original exception.
            LOGGER.error("createExternalTempFile error", e);
            throw e;
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. Example: with directory
     * /c/app, /c/app/../x becomes /c/x and fails. /c/app2/f also fails because the trailing
     * separator is required, and so does the directory itself.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(directoryPath + File.separator);
    }

    /**
     * Renames the given {@link File} to the name given.
     *
     * @param from        file to rename
     * @param newFileName new file name
     * @param storageType internal or external storage used to create the renamed file
     * @return new created and renamed {@link File}
     * @throws IOException if it encounters a problem on renaming the file or on creating
     */
    private File renameFile(File from, String newFileName, StorageType storageType) throws IOException {
        // Creating the target first puts the final name through the same path check and the
        // must-not-exist rule; renameTo then moves the temp file onto that empty file. The null
        // postFix is not used by the non-temp branch.
        File to = this.createFileImpl(newFileName, null, storageType, false);
        if (!from.renameTo(to)) {
            throw new IOException("Failed to rename the file.");
        }
        return to;
    }

    @Override
    public void stopDownload() {
        try {
            // cancel(false) does not interrupt the background thread. Before startDownload,
            // fileDownloader is null, and the resulting exception is caught and logged.
            this.fileDownloader.cancel(false);
        } catch (Exception e) {
            LOGGER.error("stopDownload fail", e);
        }
    }

    @Override
    public boolean isRunning() {
        // Returns false before startDownload, while the task is still PENDING, and once it is
        // FINISHED.
        return this.fileDownloader != null && this.fileDownloader.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Returns false when there is no temp file or deletion fails; the callers ignore the result.
     */
    private boolean deleteTempFile() {
        if (tempFile != null) {
            return tempFile.delete();
        }
        return false;
    }

    /**
     * Only one field is written per call. Calling again in the other mode leaves the earlier field
     * set, and getCallback prefers the weak reference.
     */
    private void storeCallback(final FileDownloadCallback callback, final boolean isWeak) {
        if (isWeak) {
            this.callbackRef = new WeakReference<FileDownloadCallback>(callback);
        } else {
            this.callback = callback;
        }
    }

    private FileDownloadCallback getCallback() {
        FileDownloadCallback cb;
        if (this.callbackRef != null) {
            cb = callbackRef.get();
        } else {
            cb = callback;
        }

        return cb;
    }
}
