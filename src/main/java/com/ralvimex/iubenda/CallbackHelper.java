package com.ralvimex.iubenda;

import com.ralvimex.iubenda.error.ErrorHelper;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple Class helping putting together a JSON to send as response.
 * Checks for exception when setting the key/value pair and eventually
 * sends an error response
 */
public class CallbackHelper
{
    //region private variables ---------------------------------------------------------------------
    private static final String JSON_EXCEPTION_CODE = "JSON_EXCEPTION";
    //endregion
    //region public 'doer' client api --------------------------------------------------------------

    /**
     * Single key/value pair.
     *
     * @param callback CallbackContext to respond on
     * @param key      the key of the response
     * @param value    the object to be put in a JSON Object via [JSONObject.put]
     */
    public static <T> void sendResponse (CallbackContext callback, String key, T value)
    {
        // value is boxed to Object, so JSONObject.put(String, Object) is used; a boolean arrives
        // as Boolean. A null value leaves the key out, and an empty object is still sent as
        // success.
        try {
            JSONObject json = new JSONObject();
            json.put(key, value);
            callback.success(json);
        } catch (JSONException jsonException) {
            // Only failures while building the JSON land here, and the caller then sees code
            // JSON_EXCEPTION instead of a success.
            ErrorHelper.sendError(callback, JSON_EXCEPTION_CODE, jsonException.getMessage());
        }
    }
    //endregion public 'doer' client api -----------------------------------------------------------
}
