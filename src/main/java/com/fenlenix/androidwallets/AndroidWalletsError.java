/*
 * Carries a numeric wallet error code, a message and an optional extras bundle, and can flatten
 * all of them into a single Bundle. The static codeAsString gives each code a readable name, and
 * asCompleteBundle uses it so a receiver gets both the number and its name.
 */
package com.fenlenix.androidwallets;

import android.os.Bundle;

public class AndroidWalletsError {

    /**
     * Codes run from 1 to 15; codeAsString needs a case for each new code, or the code is reported
     * as "GENERIC_ERROR".
     */
    public static final int NETWORK_ERROR = 1;
    public static final int MISCONFIGURATION_ERROR = 2;
    public static final int NOT_SUPPORTED = 3;
    public static final int INTERNAL_ERROR = 4;
    public static final int WP_APP_OR_COMPONENTS_NOT_AVAILABLE = 5;
    public static final int UNAUTHORIZED = 6;
    public static final int CANCELED = 7;
    public static final int SECURITY_CHECKS_FAIL = 8;
    public static final int INVALID_ACCOUNT = 9;
    public static final int RESOLUTION_REQUIRED = 10;
    public static final int WP_APP_OR_COMPONENT_UPDATE_REQUIRED = 11;
    public static final int TEMPORARY_NOT_AVAILABLE = 12;
    public static final int GENERIC_ERROR = 13;
    public static final int NOT_READY = 14;
    public static final int INVALID_PARAMETER = 15;

    private int errorCode;
    private String errorMessage;
    /**
     * Null when the two-argument constructor is used or when the source intent carried no extras.
     */
    private Bundle data;

    /**
     * With this constructor, data stays null, and asCompleteBundle then stores null under
     * "wp_data".
     */
    public AndroidWalletsError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * The bundle is kept as the same reference that was passed in, so later changes to it show up
     * in getData and asCompleteBundle.
     */
    public AndroidWalletsError(int errorCode, String errorMessage, Bundle data) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Bundle getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AndroidWalletsError{" +
                "errorCode='" + errorCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Always writes all four keys; wp_code_str comes from codeAsString, so an unknown code such as
     * 99 appears as 99 under wp_code but as "GENERIC_ERROR" under wp_code_str.
     */
    public Bundle asCompleteBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("wp_code", errorCode);
        bundle.putString("wp_code_str", codeAsString(errorCode));
        bundle.putString("wp_message", errorMessage);
        bundle.putBundle("wp_data", data);
        return bundle;
    }

    /**
     * Any value outside the listed cases, including negative ones such as -1, falls to the default
     * branch.
     */
    public static String codeAsString(int errorCode) {
        switch (errorCode) {
            case NETWORK_ERROR:
                return "NETWORK_ERROR";
            case MISCONFIGURATION_ERROR:
                return "MISCONFIGURATION_ERROR";
            case NOT_SUPPORTED:
                return "NOT_SUPPORTED";
            case INTERNAL_ERROR:
                return "INTERNAL_ERROR";
            case WP_APP_OR_COMPONENTS_NOT_AVAILABLE:
                return "WP_APP_OR_COMPONENTS_NOT_AVAILABLE";
            case UNAUTHORIZED:
                return "UNAUTHORIZED";
            case CANCELED:
                return "CANCELED";
            case SECURITY_CHECKS_FAIL:
                return "SECURITY_CHECKS_FAIL";
            case INVALID_ACCOUNT:
                return "INVALID_ACCOUNT";
            case RESOLUTION_REQUIRED:
                return "RESOLUTION_REQUIRED";
            case WP_APP_OR_COMPONENT_UPDATE_REQUIRED:
                return "WP_APP_OR_COMPONENT_UPDATE_REQUIRED";
            case TEMPORARY_NOT_AVAILABLE:
                return "TEMPORARY_NOT_AVAILABLE";
            //GENERIC_ERROR can be ignored because it is the default value
            case NOT_READY:
                return "NOT_READY";
            case INVALID_PARAMETER:
                return "INVALID_PARAMETER";
            default:
                return "GENERIC_ERROR";
        }
    }
}
