package com.fenlenix.npay;

import com.fenlenix.nexi.pay.sdk.NPayError;
import com.fenlenix.npay.json.JSONResponseWriter;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This utility class provides methods to build errors to be passed to the callback context.
 *
 */
public class ErrorBuilder {

    /** Property name for the error code. */
    public static final String ERROR_CODE_TAG = "errorCode";

    /** Property name for the error message. */
    public static final String ERROR_MESSAGE_TAG = "errorMessage";

    /**
     * Builds a JSONObject with the given error code and message.
     *
     * @param errorCode String code
     * @param errorMessage String message
     * @return the JSON object
     */
    public static JSONObject buildErrorResponse(String errorCode, String errorMessage) {
        // Always returns an object, even when a put fails; the failure is only logged. A null code
        // or message leaves that key out.
        JSONObject json = new JSONObject();
        try {
            json.put(ERROR_CODE_TAG, errorCode);
            json.put(ERROR_MESSAGE_TAG, errorMessage);
        } catch (Exception e) {
            LOG.e("ErrorBuilder", e.getMessage(), e);
        }
        return json;
    }

    /**
     * Builds a JSONObject with the given NPayError.
     *
     * @param error the NPayError
     * @return the JSON object
     */
    public static JSONObject buildErrorResponse(NPayError error) {
        // errorCode is the name of the category enum constant. The full error is nested under
        // "error"; if that serialization fails, the code and message are still returned.
        JSONObject json = buildErrorResponse(error.getCategory().name(), error.getErrorMessage());
        try {
            // serialize the whole error object using a property name to describe the object
            json.put("error", JSONResponseWriter.toJSON(error));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }
}
