package com.fenlenix.androidwallets.gpay;

import android.app.PendingIntent;
import android.os.Bundle;
import android.util.SparseArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.fenlenix.androidwallets.AndroidWalletsError;

class ErrorUtils {


    /**
     * These tables turn platform codes into AndroidWalletsError codes. Several source codes share
     * one target, and any unlisted code falls back to 13.
     */
    private static final SparseArray<Integer> connectionResultMap;
    private static final SparseArray<Integer> statusCodesMap;

    static {
        connectionResultMap = new SparseArray<Integer>();
        connectionResultMap.put(7, 1);
        connectionResultMap.put(14, 1);
        connectionResultMap.put(10, 2);
        connectionResultMap.put(8, 4);
        connectionResultMap.put(16, 5);
        connectionResultMap.put(3, 5);
        connectionResultMap.put(1, 5);
        connectionResultMap.put(13, 7);
        connectionResultMap.put(11, 8);
        connectionResultMap.put(5, 8);
        connectionResultMap.put(9, 8);
        connectionResultMap.put(19, 8);
        connectionResultMap.put(17, 9);
        connectionResultMap.put(4, 9);
        connectionResultMap.put(20, 9);
        connectionResultMap.put(6, 10);
        connectionResultMap.put(2, 11);
        connectionResultMap.put(18, 12);
        // Both fromStatus and fromException read this table, keyed by the status code.
        statusCodesMap = new SparseArray<Integer>();
        statusCodesMap.put(17, 12);
        statusCodesMap.put(4, 9);
        statusCodesMap.put(5, 9);
        statusCodesMap.put(6, 10);
        statusCodesMap.put(7, 1);
        statusCodesMap.put(8, 4);
        statusCodesMap.put(10, 2);
        statusCodesMap.put(13, 13);
        statusCodesMap.put(14, 13);
        statusCodesMap.put(15, 1);
        statusCodesMap.put(16, 7);
    }

    @Deprecated
    public static AndroidWalletsError fromConnectionResult(ConnectionResult connectionResult) {
        Bundle resultInfo = new Bundle();
        boolean hasResolution = connectionResult.hasResolution();
        resultInfo.putBoolean("hasResolution", hasResolution);
        if(hasResolution) {
            // The ConnectionResult itself is stored under "resolutionHandler" so the caller can
            // start its resolution.
            resultInfo.putParcelable("resolutionHandler", connectionResult);
        }

        String diagnosis = connectionResult.getErrorMessage();
        Integer semanticError = connectionResultMap.get(connectionResult.getErrorCode());
        if(semanticError == null) {
            semanticError = Integer.valueOf(13);
        }

        return new AndroidWalletsError(semanticError.intValue(), diagnosis, resultInfo);
    }

    @Deprecated
    public static AndroidWalletsError fromStatus(Status status) {
        Bundle resultInfo = new Bundle();
        boolean hasResolution = status.hasResolution();
        resultInfo.putBoolean("hasResolution", hasResolution);
        if(hasResolution) {
            // The Status itself is stored under "resolutionHandler", the same key the
            // ConnectionResult path uses.
            resultInfo.putParcelable("resolutionHandler", status);
        }

        String diagnosis = status.getStatusMessage();
        Integer semanticError = statusCodesMap.get(status.getStatusCode());
        if(semanticError == null) {
            semanticError = Integer.valueOf(13);
        }

        return new AndroidWalletsError(semanticError.intValue(), diagnosis, resultInfo);
    }

    public static AndroidWalletsError fromException(Exception ex) {
        // The code is 13 unless an ApiException's status code is mapped. The diagnosis is null
        // when the exception has no message.
        int errCode = 13;
        String diagnosis = ex.getMessage();
        Bundle resultInfo = new Bundle();
        // For an exception that is not an ApiException the bundle stays empty and has no
        // "hasResolution" key.
        if(ex instanceof ApiException) {
            ApiException aex = (ApiException)ex;
            // This path stores a PendingIntent under "resolution", not "resolutionHandler" as the
            // deprecated methods do, so callers must read the key that matches their path.
            fillWithOptResolution(ex, resultInfo);
            int code = aex.getStatusCode();
            Integer sdkErrCode = statusCodesMap.get(code);
            if(sdkErrCode != null) {
                errCode = sdkErrCode.intValue();
            }
        }

        return new AndroidWalletsError(errCode, diagnosis, resultInfo);
    }

    /**
     * This always sets "hasResolution", but only a ResolvableApiException adds a PendingIntent.
     */
    private static void fillWithOptResolution(Exception aex, Bundle resultInfo) {
        boolean hasResolution = aex instanceof ResolvableApiException;
        if(hasResolution) {
            resultInfo.putBoolean("hasResolution", true);
            PendingIntent resolution = ((ResolvableApiException)aex).getResolution();
            resultInfo.putParcelable("resolution", resolution);
        } else {
            resultInfo.putBoolean("hasResolution", false);
        }

    }

}
