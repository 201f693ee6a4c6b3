package com.fenlenix.de.utility;

import android.os.AsyncTask;

import it.jalritix.bcl.IO.IOUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * This class allows sequential saving of files on the local storage.
 */
public class SequentialFileSaver {

	/**
	 * Callbacks arrive from onPostExecute, which means they run on the main thread.
	 */
	public interface OnOperationEndedListener {
		void onSuccess();

		void onFail();
	}

	/**
	 * Internal class used to store info about single save file operations.
	 */
	private class OperationData {
		public String filepath;
		public InputStream stream;
		public OnOperationEndedListener onOperationEnded;
	}

	/**
	 * Queue of file saving operations waiting to be started.
	 */
	private LinkedList<OperationData> pendingOperations;

	public SequentialFileSaver() {
		pendingOperations = new LinkedList<SequentialFileSaver.OperationData>();
	}

	/**
	 * Saves data from specified stream into file specified via <code>filepath</code> and notifies the result to the specified listener's methods.
	 * 
	 * @param stream
	 *            Data to be saved as a file. (Must be valid).
	 * @param filepath
	 *            Device filepath where we would like to save the file.
	 * @param onOperationEnded
	 *            Listener that will be notified of the operation result.
	 */
	public void saveFile(InputStream stream, String filepath, OnOperationEndedListener onOperationEnded) {
		// create object and add to list
		OperationData operation = new OperationData();
		operation.filepath = filepath;
		operation.stream = stream;
		operation.onOperationEnded = onOperationEnded;
		// The queue is an unsynchronized LinkedList that onPostExecute also touches, so call
		// saveFile from the main thread.
		pendingOperations.add(operation);

		beginSaving();
	}

	private void beginSaving() {
		// An empty queue ends the chain that saveFile starts and onPostExecute continues.
		if (pendingOperations.size() == 0) {
			return;
		}

		// get the first in line of the pending operations and begin save task
		OperationData operation = pendingOperations.removeFirst();
		SaveTask saveTask = new SaveTask(operation);
		saveTask.execute();
	}

	/**
	 * AsyncTask used to store a single file.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Void> {
		private static final int BUFFER_SIZE = 8192;
		private boolean thereWasAnError;
		private OperationData operation;

		public SaveTask(OperationData operation) {
			this.operation = operation;
			this.thereWasAnError = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			FileOutputStream ostream = null;
			// The input stream is closed in the finally block whether or not the copy succeeds, so
			// the saver owns it once saveFile is called.
			try {
				ostream = new FileOutputStream(operation.filepath);
				// copies the given stream in the specified file
				IOUtils.copyStream(operation.stream, ostream, BUFFER_SIZE);
			} catch (IOException e) {
				e.printStackTrace();
				// FileNotFoundException is an IOException, so an unwritable path also ends in
				// onFail.
				thereWasAnError = true;
			} finally {
				// closes input and output streams
				IOUtils.tryClose(operation.stream);
				IOUtils.tryClose(ostream);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (thereWasAnError) {
				// The listener is called without a null check, so saveFile needs a non-null
				// listener.
				operation.onOperationEnded.onFail();
			} else {
				operation.onOperationEnded.onSuccess();
			}

			// begin next save operation
			beginSaving();
		}
	}
}
