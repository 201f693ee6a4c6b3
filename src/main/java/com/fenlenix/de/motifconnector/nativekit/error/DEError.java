/*
 * Builds SDK errors from three sources, server result failures, thrown exceptions and motif error
 * responses, and translates each into a DEErrorCode. Motif codes are looked up in a static table,
 * and unknown codes become MotifError. For motif errors the raw code and the response are kept
 * alongside the code and message.
 */
package com.fenlenix.de.motifconnector.nativekit.error;

import com.fenlenix.de.motifconnector.DEServerResultFailure;
import com.fenlenix.de.motifconnector.nativekit.DEMotifResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DEError implements IDEError {

	/**
	 * Filled once in the static block with the three known motif code strings and only read
	 * afterwards.
	 */
	private static final Map<String, DEErrorCode> MOTIF_ERROR_CODE_MAP = new HashMap<String, DEErrorCode>();

	private final DEErrorCode errorCode;
	private String errorMessage;
	private String motifInternalError;
	private DEMotifResponse motifError;

	static {
		MOTIF_ERROR_CODE_MAP.put(MOTIF_SESSION_ID_NOT_FOUND, DEErrorCode.InvalidSessionError);
		MOTIF_ERROR_CODE_MAP.put(MOTIF_INTERNAL_ERROR, DEErrorCode.InternalError);
		MOTIF_ERROR_CODE_MAP.put(MOTIF_PROPERTY_NOT_FOUND, DEErrorCode.PropertyNotFound);
	}

	public DEError(DEErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public DEError(DEErrorCode errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public DEError(DEErrorCode errorCode, String errorMessage, String motifInternalError, DEMotifResponse error) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.motifInternalError = motifInternalError;
		this.motifError = error;
	}

	@Override
	public DEErrorCode getErrorCode() {
		return this.errorCode;
	}

	@Override
	public String getErrorMessage() {
		return this.errorMessage;
	}

	@Override
	public String getMotifInternalError() {
		return this.motifInternalError;
	}

	@Override
	public DEMotifResponse getMotifError() {
		return this.motifError;
	}

	/**
	 * A null failure yields GenericError with no message. Otherwise only the five
	 * connectivity-related codes become NetworkError; every other server code stays GenericError,
	 * and the failure description becomes the message.
	 */
	public static IDEError buildErrorWithError(DEServerResultFailure error) {
		if (error == null) {
			return new DEError(DEErrorCode.GenericError);
		}

		DEErrorCode errorCode = DEErrorCode.GenericError;
		DEServerResultFailure.ErrorCode serverErrorCode = error.getErrorCode();
		switch (serverErrorCode) {
			case NOT_CONNECTED_TO_INTERNET:
			case PROXY_ERROR:
			case VPN_ERROR:
			case SSL_ERROR:
			case TIMED_OUT:
				errorCode = DEErrorCode.NetworkError;
				break;
		}

		return new DEError(errorCode, error.getFailureDescription());
	}

	/**
	 * instanceof is false for null, so a null exception also gives GenericError.
	 */
	public static IDEError buildErrorWithError(Exception error) {
		if (error instanceof JSONException) {
			return new DEError(DEErrorCode.ResponseParseError);
		} else {
			// TODO set wrapped Exception
			return new DEError(DEErrorCode.GenericError);
		}
	}

	/**
	 * A parse error always wins over defaultCode. defaultCode applies to every other exception,
	 * and a null defaultCode falls back to GenericError.
	 */
	public static IDEError buildErrorWithError(Exception error, DEErrorCode defaultCode) {
		if (error instanceof JSONException) {
			return new DEError(DEErrorCode.ResponseParseError);
		} else {
			// TODO set wrapped Exception
			if (defaultCode != null) {
				return new DEError(defaultCode);
			}

			return new DEError(DEErrorCode.GenericError);
		}
	}

	/**
	 * The response must not be null. A missing code becomes ResponseParseError with a fixed
	 * message instead of a table lookup.
	 */
	public static IDEError buildErrorWithMotifResponse(DEMotifResponse error) {
		final String motifErrorCode = error.getErrorCode();
		if (motifErrorCode == null) {
			return new DEError(DEErrorCode.ResponseParseError, "Invalid motif error code");
		}

		return mapMotifError(motifErrorCode, error.getErrorMessage(), error);
	}

	private static IDEError mapMotifError(final String motifErrorCode, String errorMessage, DEMotifResponse motifError) {
		// Example: "E:V_SESSIONID_NOTFOUND" maps to InvalidSessionError, and an unlisted code maps
		// to MotifError. In both cases the raw string is stored as motifInternalError.
		DEErrorCode errorCode = MOTIF_ERROR_CODE_MAP.get(motifErrorCode);
		if (null == errorCode) {
			errorCode = DEErrorCode.MotifError;
		}

		return new DEError(errorCode, errorMessage, motifErrorCode, motifError);
	}

	@Override
	public String toString() {
		return "DEError{" +
				"errorCode=" + errorCode +
				", errorMessage='" + errorMessage + '\'' +
				", motifInternalError='" + motifInternalError + '\'' +
				", motifError=" + motifError +
				'}';
	}
}
