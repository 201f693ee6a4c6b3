/*
 * Turns Google Play services failures into AndroidWalletsError values. The failure can be a
 * ConnectionResult, a Status or an exception, and each result carries a semantic code, the
 * platform message as its diagnosis and a Bundle that records whether a resolution exists. Two
 * lookup tables are built once in the static block; a code with no entry, or an exception that is
 * not an ApiException, gives GENERIC_ERROR. The two deprecated converters store the source object
 * itself under "resolutionHandler", while the exception path stores the resolution PendingIntent
 * under "resolution".
 */
package com.fenlenix.androidwallets.gpay;

import android.app.PendingIntent;
import android.os.Bundle;
import android.util.SparseArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.fenlenix.androidwallets.AndroidWalletsError;

class ErrorUtils {


    /**
     * These tables turn platform codes into AndroidWalletsError codes. Several source codes share
     * one target, and any unlisted code falls back to GENERIC_ERROR.
     */
    private static final SparseArray<Integer> connectionResultMap;
    /**
     * Used by both fromStatus and fromException, so changing an entry here changes the result of
     * both.
     */
    private static final SparseArray<Integer> statusCodesMap;

    static {
        // SparseArray.get returns null for a key with no entry, and each converter checks for that
        // null to fall back to GENERIC_ERROR.
        connectionResultMap = new SparseArray<Integer>();
        connectionResultMap.put(ConnectionResult.NETWORK_ERROR, AndroidWalletsError.NETWORK_ERROR);
        connectionResultMap.put(ConnectionResult.TIMEOUT, AndroidWalletsError.NETWORK_ERROR);
        connectionResultMap.put(ConnectionResult.DEVELOPER_ERROR, AndroidWalletsError.MISCONFIGURATION_ERROR);
        connectionResultMap.put(ConnectionResult.INTERNAL_ERROR, AndroidWalletsError.INTERNAL_ERROR);
        connectionResultMap.put(ConnectionResult.API_UNAVAILABLE, AndroidWalletsError.WP_APP_OR_COMPONENTS_NOT_AVAILABLE);
        connectionResultMap.put(ConnectionResult.SERVICE_DISABLED, AndroidWalletsError.WP_APP_OR_COMPONENTS_NOT_AVAILABLE);
        connectionResultMap.put(ConnectionResult.SERVICE_MISSING, AndroidWalletsError.WP_APP_OR_COMPONENTS_NOT_AVAILABLE);
        connectionResultMap.put(ConnectionResult.CANCELED, AndroidWalletsError.CANCELED);
        connectionResultMap.put(ConnectionResult.LICENSE_CHECK_FAILED, AndroidWalletsError.SECURITY_CHECKS_FAIL);
        connectionResultMap.put(ConnectionResult.INVALID_ACCOUNT, AndroidWalletsError.SECURITY_CHECKS_FAIL);
        connectionResultMap.put(ConnectionResult.SERVICE_INVALID, AndroidWalletsError.SECURITY_CHECKS_FAIL);
        connectionResultMap.put(ConnectionResult.SERVICE_MISSING_PERMISSION, AndroidWalletsError.SECURITY_CHECKS_FAIL);
        connectionResultMap.put(ConnectionResult.SIGN_IN_FAILED, AndroidWalletsError.INVALID_ACCOUNT);
        connectionResultMap.put(ConnectionResult.SIGN_IN_REQUIRED, AndroidWalletsError.INVALID_ACCOUNT);
        connectionResultMap.put(ConnectionResult.RESTRICTED_PROFILE, AndroidWalletsError.INVALID_ACCOUNT);
        connectionResultMap.put(ConnectionResult.RESOLUTION_REQUIRED, AndroidWalletsError.RESOLUTION_REQUIRED);
        connectionResultMap.put(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, AndroidWalletsError.WP_APP_OR_COMPONENT_UPDATE_REQUIRED);
        connectionResultMap.put(ConnectionResult.SERVICE_UPDATING, AndroidWalletsError.TEMPORARY_NOT_AVAILABLE);
        statusCodesMap = new SparseArray<Integer>();
        statusCodesMap.put(CommonStatusCodes.API_NOT_CONNECTED, AndroidWalletsError.TEMPORARY_NOT_AVAILABLE);
        statusCodesMap.put(CommonStatusCodes.SIGN_IN_REQUIRED, AndroidWalletsError.INVALID_ACCOUNT);
        statusCodesMap.put(CommonStatusCodes.INVALID_ACCOUNT, AndroidWalletsError.INVALID_ACCOUNT);
        statusCodesMap.put(CommonStatusCodes.RESOLUTION_REQUIRED, AndroidWalletsError.RESOLUTION_REQUIRED);
        statusCodesMap.put(CommonStatusCodes.NETWORK_ERROR, AndroidWalletsError.NETWORK_ERROR);
        statusCodesMap.put(CommonStatusCodes.INTERNAL_ERROR, AndroidWalletsError.INTERNAL_ERROR);
        statusCodesMap.put(CommonStatusCodes.DEVELOPER_ERROR, AndroidWalletsError.MISCONFIGURATION_ERROR);
        // ERROR and INTERRUPTED are listed explicitly, but they give the same GENERIC_ERROR as the
        // fallback for an unlisted code.
        statusCodesMap.put(CommonStatusCodes.ERROR, AndroidWalletsError.GENERIC_ERROR);
        statusCodesMap.put(CommonStatusCodes.INTERRUPTED, AndroidWalletsError.GENERIC_ERROR);
        statusCodesMap.put(CommonStatusCodes.TIMEOUT, AndroidWalletsError.NETWORK_ERROR);
        statusCodesMap.put(CommonStatusCodes.CANCELED, AndroidWalletsError.CANCELED);
    }

    @Deprecated
    public static AndroidWalletsError fromConnectionResult(ConnectionResult connectionResult) {
        Bundle resultInfo = new Bundle();
        // The hasResolution flag is written in both cases, so callers can read it without checking
        // whether the key exists.
        boolean hasResolution = connectionResult.hasResolution();
        resultInfo.putBoolean("hasResolution", hasResolution);
        if(hasResolution) {
            // ConnectionResult is Parcelable and is stored whole, under a different key from the
            // one fromException uses.
            resultInfo.putParcelable("resolutionHandler", connectionResult);
        }

        String diagnosis = connectionResult.getErrorMessage();
        // Example: ConnectionResult.TIMEOUT maps to NETWORK_ERROR and SERVICE_DISABLED to
        // WP_APP_OR_COMPONENTS_NOT_AVAILABLE, while a code with no entry returns null and becomes
        // GENERIC_ERROR.
        Integer semanticError = connectionResultMap.get(connectionResult.getErrorCode());
        if(semanticError == null) {
            semanticError = Integer.valueOf(AndroidWalletsError.GENERIC_ERROR);
        }

        return new AndroidWalletsError(semanticError.intValue(), diagnosis, resultInfo);
    }

    @Deprecated
    public static AndroidWalletsError fromStatus(Status status) {
        Bundle resultInfo = new Bundle();
        boolean hasResolution = status.hasResolution();
        resultInfo.putBoolean("hasResolution", hasResolution);
        if(hasResolution) {
            // The Status object is stored whole under "resolutionHandler", in the same way
            // fromConnectionResult stores its ConnectionResult.
            resultInfo.putParcelable("resolutionHandler", status);
        }

        String diagnosis = status.getStatusMessage();
        Integer semanticError = statusCodesMap.get(status.getStatusCode());
        if(semanticError == null) {
            semanticError = Integer.valueOf(AndroidWalletsError.GENERIC_ERROR);
        }

        return new AndroidWalletsError(semanticError.intValue(), diagnosis, resultInfo);
    }

    public static AndroidWalletsError fromException(Exception ex) {
        // The code is GENERIC_ERROR unless an ApiException's status code is mapped. The diagnosis
        // is null when the exception has no message.
        int errCode = AndroidWalletsError.GENERIC_ERROR;
        String diagnosis = ex.getMessage();
        Bundle resultInfo = new Bundle();
        // For an exception that is not an ApiException the bundle stays empty, with no
        // hasResolution key at all, unlike the other two converters.
        if(ex instanceof ApiException) {
            ApiException aex = (ApiException)ex;
            // The resolution details are put into the bundle before the code lookup, and the
            // lookup does not use them.
            fillWithOptResolution(ex, resultInfo);
            int code = aex.getStatusCode();
            // ApiException codes are status codes, so this uses statusCodesMap and not
            // connectionResultMap.
            Integer sdkErrCode = statusCodesMap.get(code);
            if(sdkErrCode != null) {
                errCode = sdkErrCode.intValue();
            }
        }

        return new AndroidWalletsError(errCode, diagnosis, resultInfo);
    }

    private static void fillWithOptResolution(Exception aex, Bundle resultInfo) {
        // ResolvableApiException extends ApiException, so only the resolvable subset of the
        // ApiExceptions passed in from fromException gets a PendingIntent.
        boolean hasResolution = aex instanceof ResolvableApiException;
        if(hasResolution) {
            resultInfo.putBoolean("hasResolution", true);
            PendingIntent resolution = ((ResolvableApiException)aex).getResolution();
            // Stored under "resolution", not the "resolutionHandler" key used by the deprecated
            // converters.
            resultInfo.putParcelable("resolution", resolution);
        } else {
            resultInfo.putBoolean("hasResolution", false);
        }

    }

}
