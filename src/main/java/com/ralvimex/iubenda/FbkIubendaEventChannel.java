/*
 * Wraps one Cordova callback as a long-lived event stream: each event is sent as a JSON object
 * holding a type and a data payload, and the callback is kept open so further events can follow.
 * Creating the channel immediately emits NATIVE_BRIDGE_OPEN with empty data, which tells the
 * JavaScript side that the channel is live.
 */
package com.ralvimex.iubenda;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class FbkIubendaEventChannel
{
    //region private constants ---------------------------------------------------------------------
    private static final String EVENT_DATA = "data";
    private static final String EVENT_TYPE_KEY = "type";
    private static final String OPEN_BRIDGE_EVENT = "NATIVE_BRIDGE_OPEN";
    //endregion private constants ------------------------------------------------------------------

    //region properties ----------------------------------------------------------------------------
    private final CallbackContext callbackContext;
    //endregion properties -------------------------------------------------------------------------

    //region initialisation ------------------------------------------------------------------------
    public FbkIubendaEventChannel(CallbackContext callback)
    {
        callbackContext = callback;
        fireEvent(OPEN_BRIDGE_EVENT, new JSONObject());
    }
    //endregion initialisation ---------------------------------------------------------------------

    //region public api ----------------------------------------------------------------------------
    public void fireEvent(String type, JSONObject data)
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put(EVENT_TYPE_KEY, type);
            obj.put(EVENT_DATA, data);
            PluginResult result = new PluginResult(PluginResult.Status.OK, obj);
            // Without keep-callback, Cordova treats the first result as final and releases the
            // callback, so later events would not arrive.
            result.setKeepCallback(true);
            this.callbackContext.sendPluginResult(result);
        } catch (JSONException e) {
            // A JSON failure drops the event after printing the stack trace; the caller is not
            // notified.
            e.printStackTrace();
        }
    }
    //endregion public api -------------------------------------------------------------------------
}
