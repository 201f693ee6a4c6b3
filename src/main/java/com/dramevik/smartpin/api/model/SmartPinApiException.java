/*
 * Exception carrying a numeric SmartPin error code alongside its message. The code-only
 * constructor derives the message from a fixed code table, while the two-argument constructor
 * keeps a message supplied by the caller; getDefaultException builds the generic code 106 case.
 */
package com.dramevik.smartpin.api.model;

public class SmartPinApiException extends Exception {
    /**
     * Generic failure code; getPin in SmartPinApiManager maps any exception that is not a
     * SmartPinApiException to this value.
     */
    public static final int DEFAULT_ERROR_CODE = 106;

    public static final int ERROR_CODE_NETWORK = -1;

    private int code;

    public SmartPinApiException(int code) {
        super(getErrorDescriptionFromCode(code));
        this.code = code;
    }

    public SmartPinApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return super.getMessage();
    }

    public static SmartPinApiException getDefaultException() {
        return new SmartPinApiException(DEFAULT_ERROR_CODE);
    }

    /**
     * Unlisted codes, including 105 and 106, fall through to "Technical Error"; for example, code
     * 103 yields "Wrong MAC".
     */
    private static String getErrorDescriptionFromCode(int code) {
        switch (code) {
            case ERROR_CODE_NETWORK:
                return "Network issues";
            case 100:
                return "No request";
            case 101:
                return "Wrong Issuer";
            case 102:
                return "Expired request";
            case 103:
                return "Wrong MAC";
            case 104:
                return "Wrong Time";
            case 107:
                return "Missing Parameters";
            case 108:
                return "Wrong Keyword Final";
            case 109:
                return "User did not see PIN";
            case 110:
                return "Request Completed";
            case 111:
                return "Unsupported browser";
            case DEFAULT_ERROR_CODE:
            default:
                return "Technical Error";
        }
    }

}
