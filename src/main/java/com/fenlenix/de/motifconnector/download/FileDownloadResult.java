/*
 * Describes the outcome of one download and is built only through static factories, one for each
 * Status value. Fields a factory does not set keep their defaults: responseCode stays -1, and
 * contentType, extension, exception and errorCode stay null. Success and InvalidResponse copy
 * values from a FileDownloader whose headers have already been read.
 */
package com.fenlenix.de.motifconnector.download;

import it.jalritix.bcl.network.FileDownloader;

public class FileDownloadResult {
	/**
	 * Values for errorCode: InvalidResponse results always get CODE_RESULT_CODE_NOT_VALID, while
	 * Failure results take whatever code the caller passes.
	 */
	public static final String CODE_URL_NOT_VALID = "URL_NOT_VALID";
	public static final String CODE_RESULT_CODE_NOT_VALID = "RESULT_CODE_NOT_VALID";
	public static final String CODE_NETWORK_ERROR = "NETWORK_ERROR";
	public static final String CODE_GENERAL_ERROR = "GENERAL_ERROR";
	public static final String CODE_NOT_SUPPORTED = "NOT_SUPPORTED";

	private Status status;
	/**
	 * -1 stands for no known response code, as in Cancelled and Failure results.
	 */
	private int responseCode = -1;
	private String contentType = null;
	private String extension;
	private Exception exception;
	private String errorCode;
	
	private FileDownloadResult() {}
	
	public static FileDownloadResult createCancelledResult() {
		FileDownloadResult result = new FileDownloadResult();
		result.status = Status.Cancelled;
		return result;
	}
	

	public static FileDownloadResult createFailureResult(String resultCode, Exception e) {
		FileDownloadResult result = new FileDownloadResult();
		result.status = Status.Failure;
		result.exception = e;
		result.errorCode = resultCode;
		return result;
	}
	
	public static FileDownloadResult createInvalidResponseResult(FileDownloader downloader) {
		FileDownloadResult result = new FileDownloadResult();
		result.status = Status.InvalidResponse;
		result.errorCode = CODE_RESULT_CODE_NOT_VALID;
		result.responseCode = downloader.getResponseCode();
		return result;
	}
	
	public static FileDownloadResult createSuccessResult(FileDownloader downloader) {
		FileDownloadResult result = new FileDownloadResult();
		result.status = Status.Success;
		// contentType stays null when the downloader reports no content type.
		if (downloader.hasContentType()) {
			result.contentType = downloader.getContentType();
		}

		// extension holds the raw value of the custom DE-file-ext response header, without any
		// check.
		String ext = downloader.getHeaderValue("DE-file-ext");
		result.extension = ext;

		result.responseCode = downloader.getResponseCode();
		return result;
	}

	public String getContentType() {
		return contentType;
	}
	
	public String getErrorCode () {
		return errorCode;
	}
	
	public Exception getException() {
		return exception;
	}
	
	public String getFileExtension() {
		return extension;
	}
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public Status getStatus() {
		return status;
	}
	
	public static enum Status {
		Success,
		Cancelled,
		Failure,
		InvalidResponse
	}
}
