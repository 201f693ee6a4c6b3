/*
 * Callback contract for a multi-file asset download, with methods to announce the file count,
 * report progress, and signal final success or failure. DownloadProgressInfo carries the total
 * file count, how many files are already downloaded, and an isInit flag.
 */
package com.fenlenix.de.motifconnector.handlers;

public interface AssetsDownloadProgressHandler
{
	public void publishProgress(DownloadProgressInfo progressInfo);
	public void beginDownload(int numOfFiles);
	public void downloadFail();
	public void downloadSuccess();

	public class DownloadProgressInfo
	{
		private int numOfFile = 0;
		private int alreadyDownloaded = 0;

		/**
		 * True only when the object was built with zero files already downloaded;
		 * setAlreadyDownloaded does not update it, and only consume clears it.
		 */
		private boolean isInit;

		public DownloadProgressInfo(int numOfFile, int alreadyDownloaded)
		{
			this.numOfFile = numOfFile;
			this.alreadyDownloaded = alreadyDownloaded;

			if(alreadyDownloaded == 0)
				isInit = true;
			else
				isInit = false;
		}

		/**
		 * Because alreadyDownloaded is 0, the returned info starts with isInit set.
		 */
		public static DownloadProgressInfo createBeginDownloadInfo(int numOfFiles)
		{
			return new DownloadProgressInfo(numOfFiles, 0);
		}

		/**
		 * One-way: after consume, isInit stays false for this object.
		 */
		public void consume()
		{
			if(isInit)
				isInit = false;
		}

		public int getAlreadyDownloaded()
		{
			return alreadyDownloaded;
		}

		public int getNumOfFile()
		{
			return numOfFile;
		}

		public boolean isInit()
		{
			return isInit;
		}

		public void setAlreadyDownloaded(int alreadyDownloaded)
		{
			this.alreadyDownloaded = alreadyDownloaded;
		}

		public void setNumOfFile(int numOfFile)
		{
			this.numOfFile = numOfFile;
		}
	}
}
