/*
 * Sends Cordova error results as a JSON object with ERROR_CODE and ERROR_MESSAGE keys, built by
 * buildErrorResponse and passed to the callback's error path.
 */
package com.ralvimex.iubenda.error;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * Simple Object responsible for providing the `sendError` convenience function
 */
public class ErrorHelper
{
    //region private variables ---------------------------------------------------------------------
    private static final String ERROR_CODE_TAG = "ERROR_CODE";
    private static final String ERROR_MESSAGE_TAG = "ERROR_MESSAGE";
    //endregion private variables ------------------------------------------------------------------

    //region public api ----------------------------------------------------------------------------
    public static void sendError(CallbackContext callback, String errorCode, String errorMessage)
    {
        // For example, code "CANNOT_FIND_ACTIVITY" with message "Activity is null" becomes
        // {"ERROR_CODE":"CANNOT_FIND_ACTIVITY","ERROR_MESSAGE":"Activity is null"}.
        callback.error(buildErrorResponse(errorCode, errorMessage));
    }
    //endregion public api -------------------------------------------------------------------------

    //region helper --------------------------------------------------------------------------------
    public static JSONObject buildErrorResponse(String errorCode, String errorMsg)
    {
        // If either put fails, the exception is printed and the partly filled object is still
        // returned, so sendError always delivers some error result.
        JSONObject response = new JSONObject();
        try {
            response.put(ERROR_CODE_TAG, errorCode);
            response.put(ERROR_MESSAGE_TAG, errorMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
    //endregion helper -----------------------------------------------------------------------------

}
