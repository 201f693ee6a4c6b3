package com.fenlenix.de.motifconnector.nativekit.download;

import android.content.Context;
import android.os.Environment;

import com.fenlenix.de.motifconnector.nativekit.download.impl.DefaultFileDownloadHandler;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Process-wide singleton. initialize must run before getInstance, which otherwise throws
 * IllegalStateException.
 */
public class DownloadService {

    private static DownloadService instance;
    /**
     * Held weakly, so getExternalCacheDirectory throws IllegalStateException once the context is
     * gone.
     */
    private final WeakReference<Context> appRef;

    private DownloadService(final Context context) {
        this.appRef = new WeakReference<Context>(context);
    }

    /**
     * Keeps the application context rather than the one passed in, so an Activity is not retained.
     * A second call replaces the instance, and handlers look it up again each time they create a
     * file.
     */
    public synchronized static void initialize(final Context context) {
        instance = new DownloadService(context.getApplicationContext());
    }

    public synchronized static DownloadService getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DownloadService not initialized");
        }
        return instance;
    }

    /**
     * Create the {@link FileDownloadHandler} to manage the file download
     *
     * @param fileUrlStr address of file to download
     * @param fileName   name of the created file. If null the temporary file is returned
     * @return FileDownloadHandler
     * @throws MalformedURLException if malformed url
     */
    public FileDownloadHandler createDownloadFileHandler(String fileUrlStr, String fileName) throws MalformedURLException {
        try {
            URL url = new URL(fileUrlStr);
            DownloadFileRequest request = new DownloadFileRequest(url, null, fileName);
            return new DefaultFileDownloadHandler(request);
        } catch (MalformedURLException e) {
            throw e;
        }
    }

    /**
     * Create the {@link FileDownloadHandler} to manage the file download
     *
     * @param fileUrlStr  address of file to download
     * @param tempNameStr prefix file name used for the temporary file
     * @param fileName    name of the created file. If null the temporary file is returned
     * @return FileDownloadHandler
     * @throws MalformedURLException if malformed url
     */
    public FileDownloadHandler createDownloadFileHandler(String fileUrlStr, String tempNameStr, String fileName) throws MalformedURLException {
        try {
            URL url = new URL(fileUrlStr);
            DownloadFileRequest request = new DownloadFileRequest(url, tempNameStr, fileName);
            return new DefaultFileDownloadHandler(request);
        } catch (MalformedURLException e) {
            throw e;
        }
    }

    /**
     * Returns a per-process subdirectory of the app's external cache, creating it if missing.
     * Throws IOException when storage is not mounted, the cache directory is unavailable or the
     * subdirectory cannot be created.
     */
    public File getExternalCacheDirectory() throws IOException {

        final Context context = getContext();
        if (null == context) {
            throw new IllegalStateException("Application context is null");
        }

        // Check for external storage
        final String storageState = Environment.getExternalStorageState();
        // Any state other than mounted, including mounted read-only, counts as no storage.
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("No external storage mounted.");
        }

        // Get the external app cache directory.
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir == null) {
            throw new IOException("No external cache directory found.");
        }

        // Get a sub-directory for the calling process.
        File externalProcessCacheDir = new File(externalCacheDir,
                context.getApplicationInfo().processName);

        // The result of mkdirs is not checked; the isDirectory test below decides, and it also
        // rejects a plain file already at this path.
        if (!externalProcessCacheDir.exists()) {
            externalProcessCacheDir.mkdirs();
        }

        if (!externalProcessCacheDir.isDirectory()) {
            throw new IOException("Cannot create the external cache directory.");
        }

        return externalProcessCacheDir;
    }

    private Context getContext() {
        return this.appRef.get();
    }
}
