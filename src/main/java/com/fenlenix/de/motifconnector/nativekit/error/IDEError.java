package com.fenlenix.de.motifconnector.nativekit.error;

import com.fenlenix.de.motifconnector.nativekit.DEMotifResponse;

public interface IDEError {

	/**
	 * Each code string equals the constant's name, so getCode returns the same text as name().
	 */
	enum DEErrorCode {
		GenericError ("GenericError"),
		NetworkError ("NetworkError"),
		NoSidError ("NoSidError"),
		InvalidSessionError ("InvalidSessionError"),
		MotifError ("MotifError"),
		InternalError ("InternalError"),
		PropertyNotFound ("PropertyNotFound"),
		ResponseParseError("ResponseParseError"),
		RequestParseError("RequestParseError");

		private final String code;

		DEErrorCode(String code) {
			this.code = code;
		}

		public String getCode() {
			return this.code;
		}
	}

	/**
	 *
	 * @return SDK Error Code
	 */
	DEErrorCode getErrorCode();

	/**
	 *
	 * @return Error message
	 */
	String getErrorMessage();

	/**
	 *
	 * @return Motif Error Code
	 */
	String getMotifInternalError();

	/**
	 * Return Motif error info, contains Motif error code and Motif error message.
	 */
	DEMotifResponse getMotifError();

	/**
	 * Motif error codes that DEError maps to their own DEErrorCode. Any other code becomes
	 * MotifError.
	 */
	public static final String MOTIF_SESSION_ID_NOT_FOUND = "E:V_SESSIONID_NOTFOUND";
	public static final String MOTIF_INTERNAL_ERROR = "E:V_INTERNAL";
	public static final String MOTIF_PROPERTY_NOT_FOUND = "E:V_PROPERTY_NOTFOUND";
}
