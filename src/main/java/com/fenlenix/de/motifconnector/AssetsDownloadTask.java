/*
 * Downloads a batch of asset files from one streamed HTTP response on a background thread and
 * writes each file under a local directory. The body starts with a JSON header that gives an asset
 * version and a file count. Each file then follows as a record read by DEAssetDetails, and its
 * bytes are copied from the same stream. Progress goes from the worker thread through
 * publishProgress to onProgressUpdate, which forwards it to the progress handler. The result goes
 * through onPostExecute to that handler and then to the completion listener, so setProgressHandler
 * must be called before execute.
 */
package com.fenlenix.de.motifconnector;

import android.os.AsyncTask;

import com.fenlenix.de.motifconnector.download.DEAssetDetails;
import com.fenlenix.de.motifconnector.handlers.AssetsDownloadProgressHandler;
import com.fenlenix.de.motifconnector.handlers.AssetsDownloadProgressHandler.DownloadProgressInfo;
import com.fenlenix.de.utility.DEAssetUtils;
import com.fenlenix.de.utility.Version;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import it.jalritix.bcl.IO.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * The type arguments are the request passed to execute, the progress object published while files
 * are written, and the result delivered on the main thread.
 */
public class AssetsDownloadTask extends AsyncTask<HttpUriRequest, DownloadProgressInfo, StreamedAssetDownloadResult> {

    private static final Logger LOG = DELoggerFactory.getLogger(AssetsDownloadTask.class);

    /**
     * Stored without a trailing separator, because each asset path is appended to it directly when
     * building the full file path.
     */
    private String localDirectory;
    private IDEServerManager.DownloadCompletedListener listener;
    private HttpClient httpClient;
    private AssetsDownloadProgressHandler progressHandler;
    private DEServerRequest request;

    public AssetsDownloadTask(String localDirectory, HttpClient httpClient, DEServerRequest request, IDEServerManager.DownloadCompletedListener completionListener) {
        // Only one trailing separator is removed: "/data/assets/" becomes "/data/assets" and
        // "/a//" becomes "/a/". A lone "/" becomes the empty string, which isInsideLocalDirectory
        // treats as the root. A null localDirectory throws NullPointerException here.
        this.localDirectory = (localDirectory.endsWith(File.separator)) ?
                localDirectory.substring(0, localDirectory.length() - 1) :
                localDirectory;
        this.listener = completionListener;
        this.httpClient = httpClient;
        this.request = request;
    }

    /**
     * Returns true when the parent directory already exists; otherwise the result is whether
     * mkdirs could create it and any missing ancestors.
     */
    private boolean ensureDirectory(String filePath) {
        String parentDir = parentDirectory(filePath);
        File file = new File(parentDir);
        if (file.exists()){
            return true;
        }
        return file.mkdirs();
    }

    /**
     * Canonical paths resolve ".." segments, so "/data/assets" plus "/../x" is caught as outside
     * the base. The separator appended to the prefix stops a sibling such as "/data/assets2/x"
     * from matching the base "/data/assets". When localDirectory is empty, the base is the
     * filesystem root and every absolute path passes.
     */
    private boolean isInsideLocalDirectory(String filePath) throws IOException {
        String base = new File(this.localDirectory.isEmpty() ? File.separator : this.localDirectory).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String target = new File(filePath).getCanonicalPath();
        return target.startsWith(prefix);
    }

    /**
     * Keeps everything up to and including the last separator, so "/a/b/c.png" gives "/a/b/". When
     * there is no separator, lastIndexOf returns -1 and the result is the empty string.
     */
    private String parentDirectory(String filePath) {
        int index = filePath.lastIndexOf(File.separator);
        return filePath.substring(0, index+1);
    }

    @SuppressWarnings("resource")
    protected StreamedAssetDownloadResult downloadAssets(HttpUriRequest... request) {
        // Only the first request is used; any others passed to execute are ignored.
        HttpUriRequest httpRequest = request[0];
        InputStream is = null;

        try {
            HttpResponse response = this.httpClient.execute(httpRequest);
            HttpEntity entity = response.getEntity();

            // A response with no body counts as a success but carries no asset version.
            if (entity == null) {
                return new StreamedAssetDownloadResult(true, null);
            }
            is = getEntityStream(entity);

            // The header is read from the same stream the loop below uses for the asset records,
            // so the records are expected to start right after it.
            JSONObject responseJson = DEAssetUtils.extractJson(is);
            if (responseJson == null) {
                return StreamedAssetDownloadResult.getFailedResult();
            }
            // A missing "res" or "header" object throws JSONException, which the outer catch turns
            // into a failed result.
            JSONObject headerJsonObj = responseJson.getJSONObject("res").getJSONObject("header");
            if (headerJsonObj.has("err")) {
                return StreamedAssetDownloadResult.getFailedResult();
            }
            Version assetVersion = Version.tryParse(headerJsonObj.getString("assetver"));
            // A version equal to zero is treated as a failure before any file is written.
            if (assetVersion.equalsVersion(Version.zero())) {
                return StreamedAssetDownloadResult.getFailedResult();
            }
            // The count arrives as a string. A non-numeric value throws NumberFormatException,
            // which ends in the outer catch.
            int numOfFile = Integer.parseInt(headerJsonObj.getString("count"));

            // The first publish reports zero files done, which publishProgressInfo turns into
            // beginDownload with the total. The same object is updated and published again after
            // each file.
            DownloadProgressInfo progressInfo = new DownloadProgressInfo(numOfFile, 0);
            publishProgress(progressInfo);
            for (int i = 0; i < numOfFile; i++) {

                DEAssetDetails assetDetails = DEAssetDetails.readFromStream(is);
                // For example, "/data/assets" plus "/img/a.png" gives "/data/assets/img/a.png".
                String fullPath = this.localDirectory + assetDetails.getFilePath();

                // Checked before any directory is created or any byte is written, so a path that
                // escapes the directory ends the whole download.
                if (!isInsideLocalDirectory(fullPath)) {
                    LOG.error("Asset path outside of the local directory: " + assetDetails.getFilePath());
                    return StreamedAssetDownloadResult.getFailedResult();
                }

                if (!ensureDirectory(fullPath)) {
                    return StreamedAssetDownloadResult.getFailedResult();
                }
                LOG.debug("streaming to file: " + fullPath);

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(fullPath);
                    // Uses a 512 KiB buffer. The record's file size bounds the copy, which lets
                    // the next iteration read the following record from the same stream.
                    IOUtils.copyStream(is, fos, 512 * 1024, assetDetails.getFileSize());
                    // Counts completed files from one; after the first of three files, the handler
                    // sees 1 of 3.
                    progressInfo.setAlreadyDownloaded(i + 1);
                    publishProgress(progressInfo);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // One failed file ends the whole batch. Files already written are left on
                    // disk.
                    return StreamedAssetDownloadResult.getFailedResult();
                }
                finally {
                    // Closes the output file whether the copy succeeded or threw.
                    IOUtils.tryClose(fos);
                }
            }
            // Success carries the version parsed from the header.
            return new StreamedAssetDownloadResult(true, assetVersion);
        }
        catch (Exception e) {
            // Any exception while requesting, parsing or reading maps to the same failed result.
            LOG.error("Something went wrong during a server request, request dropped: {}", e.getMessage(), e);
            return StreamedAssetDownloadResult.getFailedResult();
        }
        finally {
            // Closes the response stream on every return path, including the early ones.
            IOUtils.tryClose(is);
        }
    }

    /**
     * Subclasses can override this to supply the stream the header and assets are read from.
     */
    protected InputStream getEntityStream(HttpEntity entity)
            throws IOException, IllegalStateException {
        return entity.getContent();
    }

    /**
     * Runs on the main thread. The progress handler hears success or failure before the optional
     * completion listener receives the result.
     */
    protected void deliverResult(StreamedAssetDownloadResult response) {
        super.onPostExecute(response);
        if (response.isSuccess()) {
            progressHandler.downloadSuccess();
        }
        else {
            progressHandler.downloadFail();
        }

        if (listener != null) {
            listener.onCompletion(response);
        }
    }

    public void setProgressHandler(AssetsDownloadProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    /**
     * Only the first element is used. isInit marks the opening publish, which starts the download
     * with the file total; later publishes report progress. Each info object is consumed after it
     * is handled.
     */
    protected void publishProgressInfo(DownloadProgressInfo... info) {
        super.onProgressUpdate(info);
        if (info[0].isInit()){
            progressHandler.beginDownload(info[0].getNumOfFile());
        }
        else {
            progressHandler.publishProgress(info[0]);
        }
        info[0].consume();
    }

    @Override
    protected StreamedAssetDownloadResult doInBackground(HttpUriRequest... request) {
        return downloadAssets(request);
    }

    @Override
    protected void onPostExecute(StreamedAssetDownloadResult response) {
        deliverResult(response);
    }

    @Override
    protected void onProgressUpdate(DownloadProgressInfo... info) {
        publishProgressInfo(info);
    }

}
