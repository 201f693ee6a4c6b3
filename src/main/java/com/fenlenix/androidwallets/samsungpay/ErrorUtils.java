/*
 * Converts a Samsung Pay status number plus an optional details Bundle into an
 * AndroidWalletsError. The static table, filled once when the class loads, maps error reason codes
 * to library codes and is only read afterwards. One sentinel value marks both a missing reason in
 * details and a reason absent from the table.
 */
package com.fenlenix.androidwallets.samsungpay;

import android.os.Bundle;
import android.util.SparseArray;

import com.fenlenix.androidwallets.AndroidWalletsError;

public class ErrorUtils {

    /**
     * The sentinel must differ from every real reason and every AndroidWalletsError code: a reason
     * equal to it is treated as absent, and a mapped code equal to it would be ignored.
     */
    private static final int NO_ERROR_REASON_VALUE = -100000;
    // Maps Samsung Pay error reasons to AndroidWalletsError codes
    private static final SparseArray<Integer> errorCodeMap = new SparseArray<>();

    static {
        // Several reasons share one target, such as -353, -360, -361 and -604 all becoming
        // SECURITY_CHECKS_FAIL; each key appears once, since a repeated put would replace the
        // earlier entry.
        errorCodeMap.put(-350, AndroidWalletsError.NOT_SUPPORTED);
        errorCodeMap.put(-351, AndroidWalletsError.WP_APP_OR_COMPONENTS_NOT_AVAILABLE);
        errorCodeMap.put(-352, AndroidWalletsError.WP_APP_OR_COMPONENTS_NOT_AVAILABLE);
        errorCodeMap.put(-353, AndroidWalletsError.SECURITY_CHECKS_FAIL);
        errorCodeMap.put(-360, AndroidWalletsError.SECURITY_CHECKS_FAIL);
        errorCodeMap.put(-361, AndroidWalletsError.SECURITY_CHECKS_FAIL);
        errorCodeMap.put(-604, AndroidWalletsError.SECURITY_CHECKS_FAIL);
        errorCodeMap.put(-356, AndroidWalletsError.NOT_READY);
        errorCodeMap.put(-357, AndroidWalletsError.WP_APP_OR_COMPONENT_UPDATE_REQUIRED);
        errorCodeMap.put(-311, AndroidWalletsError.INTERNAL_ERROR);
        errorCodeMap.put(-300, AndroidWalletsError.UNAUTHORIZED);
        errorCodeMap.put(-301, AndroidWalletsError.MISCONFIGURATION_ERROR);
        errorCodeMap.put(-302, AndroidWalletsError.UNAUTHORIZED);
        errorCodeMap.put(-303, AndroidWalletsError.MISCONFIGURATION_ERROR);
        errorCodeMap.put(-304, AndroidWalletsError.NOT_SUPPORTED);
        errorCodeMap.put(-305, AndroidWalletsError.UNAUTHORIZED);
        errorCodeMap.put(-306, AndroidWalletsError.MISCONFIGURATION_ERROR);
        errorCodeMap.put(-307, AndroidWalletsError.MISCONFIGURATION_ERROR);
        errorCodeMap.put(-308, AndroidWalletsError.MISCONFIGURATION_ERROR);
        errorCodeMap.put(-309, AndroidWalletsError.UNAUTHORIZED);
        errorCodeMap.put(-310, AndroidWalletsError.MISCONFIGURATION_ERROR);
        errorCodeMap.put(-354, AndroidWalletsError.MISCONFIGURATION_ERROR);
        errorCodeMap.put(-359, AndroidWalletsError.TEMPORARY_NOT_AVAILABLE);
    }

    /**
     * The status number picks a base code, and anything unlisted becomes GENERIC_ERROR. A known
     * errorReason in details then overrides that base code. Null details keeps the base code. The
     * details are passed on unchanged.
     */
    public static AndroidWalletsError fromCommonStatusSDKError(int errorNo, Bundle details) {
        // Starting at the sentinel makes null details and a Bundle without an errorReason int
        // behave alike; getInt also falls back to the default when the key holds a non-int value.
        int errorReason = NO_ERROR_REASON_VALUE;
        if (details != null) {
            errorReason = details.getInt("errorReason", NO_ERROR_REASON_VALUE);
        }
        // Cases -103 and -22 give GENERIC_ERROR, the same as the default branch, so any status
        // outside these nine values also ends as GENERIC_ERROR.
        int androidWalletsError;
        switch (errorNo) {
            case -103:
                androidWalletsError = AndroidWalletsError.GENERIC_ERROR;
                break;
            case -99:
                androidWalletsError = AndroidWalletsError.MISCONFIGURATION_ERROR;
                break;
            case -12:
                androidWalletsError = AndroidWalletsError.INVALID_PARAMETER;
                break;
            case -6:
                androidWalletsError = AndroidWalletsError.UNAUTHORIZED;
                break;
            case -22:
                androidWalletsError = AndroidWalletsError.GENERIC_ERROR;
                break;
            case -21:
                androidWalletsError = AndroidWalletsError.NETWORK_ERROR;
                break;
            case -1:
                androidWalletsError = AndroidWalletsError.INTERNAL_ERROR;
                break;
            case 0:
                androidWalletsError = AndroidWalletsError.NOT_SUPPORTED;
                break;
            case 1:
                androidWalletsError = AndroidWalletsError.NOT_READY;
                break;
            default:
                androidWalletsError = AndroidWalletsError.GENERIC_ERROR;
                break;
        }
        // A known error reason overrides the status-based code
        if (errorReason != NO_ERROR_REASON_VALUE) {
            // A reason that is not in the map also yields the sentinel. For example, errorNo -1
            // with reason -311 gives INTERNAL_ERROR, while the same errorNo with an unmapped
            // reason stays INTERNAL_ERROR through the switch.
            int methodSpecificErrorCode = errorCodeMap.get(errorReason, NO_ERROR_REASON_VALUE);
            // Worked case: errorNo 1 sets NOT_READY, and an errorReason of -357 in details
            // replaces it with WP_APP_OR_COMPONENT_UPDATE_REQUIRED.
            if (methodSpecificErrorCode != NO_ERROR_REASON_VALUE) {
                androidWalletsError = methodSpecificErrorCode;
            }
        }
        // Builds the text label for the final code, after any override, so label and number always
        // agree.
        String codeAsString = AndroidWalletsError.codeAsString(androidWalletsError);
        return new AndroidWalletsError(androidWalletsError, codeAsString, details);
    }
}
