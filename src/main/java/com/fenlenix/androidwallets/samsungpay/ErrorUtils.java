package com.fenlenix.androidwallets.samsungpay;

import android.os.Bundle;
import android.util.SparseArray;

import com.fenlenix.androidwallets.AndroidWalletsError;

/**
 * Turns Samsung Pay status codes into AndroidWalletsError codes.
 */
public class ErrorUtils {

    /**
     * Sentinel for no reason given. It sits outside the range of reasons mapped below.
     */
    private static final int NO_ERROR_REASON_VALUE = -100000;
    // Maps Samsung Pay error reasons to AndroidWalletsError codes
    private static final SparseArray<Integer> errorCodeMap = new SparseArray<>();

    static {
        errorCodeMap.put(-350, 3);
        errorCodeMap.put(-351, 5);
        errorCodeMap.put(-352, 5);
        errorCodeMap.put(-353, 8);
        errorCodeMap.put(-360, 8);
        errorCodeMap.put(-361, 8);
        errorCodeMap.put(-604, 8);
        errorCodeMap.put(-356, 14);
        errorCodeMap.put(-357, 11);
        errorCodeMap.put(-311, 4);
        errorCodeMap.put(-604, 8);
        errorCodeMap.put(-300, 6);
        errorCodeMap.put(-301, 2);
        errorCodeMap.put(-302, 6);
        errorCodeMap.put(-303, 2);
        errorCodeMap.put(-304, 3);
        errorCodeMap.put(-305, 6);
        errorCodeMap.put(-306, 2);
        errorCodeMap.put(-307, 2);
        errorCodeMap.put(-308, 2);
        errorCodeMap.put(-309, 6);
        errorCodeMap.put(-310, 2);
        errorCodeMap.put(-354, 2);
        errorCodeMap.put(-359, 12);
    }

    /**
     * The status number picks a base code, and anything unlisted becomes 13. A known errorReason
     * in details then overrides that base code. Null details keeps the base code. The details are
     * passed on unchanged.
     */
    public static AndroidWalletsError fromCommonStatusSDKError(int errorNo, Bundle details) {
        int errorReason = NO_ERROR_REASON_VALUE;
        if (details != null) {
            // A missing "errorReason" key yields the sentinel, so the override below is skipped.
            errorReason = details.getInt("errorReason", NO_ERROR_REASON_VALUE);
        }
        int androidWalletsError;
        switch (errorNo) {
            case -103:
                androidWalletsError = 13;
                break;
            case -99:
                androidWalletsError = 2;
                break;
            case -12:
                androidWalletsError = 15;
                break;
            case -6:
                androidWalletsError = 6;
                break;
            case -22:
                androidWalletsError = 13;
                break;
            case -21:
                androidWalletsError = 1;
                break;
            case -1:
                androidWalletsError = 4;
                break;
            case 0:
                androidWalletsError = 3;
                break;
            case 1:
                androidWalletsError = 14;
                break;
            default:
                androidWalletsError = 13;
                break;
        }
        // A known error reason overrides the status-based code
        if (errorReason != NO_ERROR_REASON_VALUE) {
            // A reason that is not in the map also yields the sentinel. For example, errorNo -1
            // with reason -311 gives 4, while the same errorNo with an unmapped reason stays 4
            // through the switch.
            int methodSpecificErrorCode = errorCodeMap.get(errorReason, NO_ERROR_REASON_VALUE);
            if (methodSpecificErrorCode != NO_ERROR_REASON_VALUE) {
                androidWalletsError = methodSpecificErrorCode;
            }
        }
        // The text label is taken from the final code, after any override.
        String codeAsString = AndroidWalletsError.codeAsString(androidWalletsError);
        return new AndroidWalletsError(androidWalletsError, codeAsString, details);
    }
}
