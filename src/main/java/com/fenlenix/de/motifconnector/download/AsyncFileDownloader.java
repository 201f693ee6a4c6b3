/*
 * Runs one HTTP file download on an Android AsyncTask background thread and reports progress and a
 * single outcome to listeners on the UI thread. The constructor attaches an update listener to the
 * FileDownloader; that listener checks for cancellation and forwards byte counts through
 * publishProgress. doInBackground fetches the headers, rejects any status other than 200,
 * downloads the body, closes the downloader in a finally block, and returns a FileDownloadResult.
 * Completion listeners get that result from onPostExecute, or a cancelled result from the
 * onCancelled overloads.
 */
package com.fenlenix.de.motifconnector.download;

import android.os.AsyncTask;

import it.jalritix.bcl.IO.IOUtils;
import it.jalritix.bcl.IO.StreamCopier;
import it.jalritix.bcl.network.FileDownloader;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AsyncFileDownloader extends AsyncTask<Void, Long, FileDownloadResult>
{
	private FileDownloader downloader;
	private List<CompletionListener> completionListeners;
	private FileDownloadResult result;
	private UpdateListener updateListener;
	
	public AsyncFileDownloader(URL url, OutputStream outputStream, boolean enableFileNameCheck) {
    	completionListeners = new ArrayList<AsyncFileDownloader.CompletionListener>();
    	downloader = new FileDownloader(url, outputStream, enableFileNameCheck);
    	// The listener must be attached before the download starts so the downloader's copy loop
    	// can both observe cancellation and report progress.
    	downloader.setUpdateListener(createDownloaderUpdateListener());
    }

	public void addCompletionListener(CompletionListener listener) {
		completionListeners.add(listener);
	}
	
	private void callCompletionListener(FileDownloadResult result) {
		// Ensure that completionListeners is not modified during iteration
		List<CompletionListener> transientList = new ArrayList<AsyncFileDownloader.CompletionListener>(completionListeners);
		// Called from onPostExecute or onCancelled, so listeners run on the UI thread.
		for (CompletionListener listener : transientList) {
			listener.onCompletion(this, result);
		}
	}
	
    @Override
	protected FileDownloadResult doInBackground(Void... voids) 
	{
		try {
			downloader.downloadHeaders();

			int responseCode = downloader.getResponseCode();
			// Any other status, including other 2xx codes such as 206, ends the task with an
			// InvalidResponse result before the body is read.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				return FileDownloadResult.createInvalidResponseResult(downloader);
			}
			downloader.download();

			// Returning null after cancellation means AsyncTask calls onCancelled(result) instead
			// of onPostExecute, so listeners get a Cancelled result rather than this null.
			if (isCancelled()) {
				return null;
			}
		} catch (IOException e) {
			// An IOException from either the headers or the body becomes a Failure result with
			// CODE_NETWORK_ERROR.
			return FileDownloadResult.createFailureResult(FileDownloadResult.CODE_NETWORK_ERROR, e);
		} finally {
			// Runs on every path, including the early returns and the exception path.
			IOUtils.tryClose(downloader);
		}

		// Catches a cancellation that arrived after the download finished but before the success
		// result is built.
		if (isCancelled()) {
			return null;
		}
		
		return FileDownloadResult.createSuccessResult(downloader);
	}
	
	private StreamCopier.UpdateListener createDownloaderUpdateListener() {
		return new StreamCopier.UpdateListener() {
			@Override
			public void updated(long bytes, int delay) {
				// Runs on the background thread during copying; once the task is cancelled, it
				// stops the downloader and publishes nothing more.
				if (isCancelled()) {
					downloader.cancel();
					return;
				}

				// -1 tells the UpdateListener that the total is unknown.
				long fileSize = -1;
				if (downloader.hasFileSize()) {
					fileSize = downloader.getFileSize();
				}
				
				// These two values arrive as values[0] and values[1] in onProgressUpdate on the UI
				// thread.
				publishProgress(bytes, fileSize);
			}
		};

	}
	
	private void handleCancellation() {
		callCompletionListener(FileDownloadResult.createCancelledResult());
	}
	
	@Override
	protected void onCancelled() {
		handleCancellation();
	}
	
	/**
	 * Overridden without calling super, so the no-argument onCancelled is not reached through this
	 * path and listeners are notified once.
	 */
	@Override
	protected void onCancelled(FileDownloadResult result) {
		handleCancellation();
	}
	
	@Override
	protected void onPostExecute(FileDownloadResult result) {
		callCompletionListener(result);
	}
	
	@Override
	protected void onProgressUpdate(Long... values) {
		long processed = values[0];
		long total = values[1];
		// Copied to a local once, so the null check and the call use the same reference.
		UpdateListener listener = updateListener;
		if (listener != null) {
			listener.updated(processed, total);
		}
	}
	
	public void removeCompletionListener(CompletionListener listener) {
		completionListeners.remove(listener);
	}
	
	public void setUpdateListener(UpdateListener listener) {
		this.updateListener = listener;
	}
	
	public static interface CompletionListener {
		public void onCompletion(AsyncFileDownloader sender, FileDownloadResult result);
	}

	public static interface UpdateListener {
		public void updated(long processed, long total);
	}
}
