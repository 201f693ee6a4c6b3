package com.ralvimex.iubenda;

import com.ralvimex.iubenda.action.FbkIubendaAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulates the dialog lifecycle reported by the iubenda consent dialogs / iubenda library.
 * Once activated, the plugin initialises the iubenda library and registers a callback with the library.
 * Whenever a callback from iubenda is received, it forwards arguments to an implicitly registered callback.
 * This implicit callback is expected to be set by the plugin's client, ergo cordova environment
 */
public class FbkIubendaPlugin extends CordovaPlugin
{
    //region private constants ---------------------------------------------------------------------
    private static final String OPEN_EVENT_CHANNEL = "openEventChannel";
    //endregion private constants ------------------------------------------------------------------

    //region properties ----------------------------------------------------------------------------
    private FbkIubendaApis fbkIubendaApis;
    //endregion properties -------------------------------------------------------------------------

    //region initialisation ------------------------------------------------------------------------
    @Override
    public void initialize(CordovaInterface cordovaInterface, CordovaWebView webView)
    {
        super.initialize(cordovaInterface, webView);
        // The module must exist before getInstance(), which throws otherwise. The listener is
        // attached once per plugin start.
        FbkIubendaModule.initialize(cordovaInterface.getActivity());
        FbkIubendaModule.getInstance().attachConsentListener();

        fbkIubendaApis = new FbkIubendaApis(cordovaInterface.getActivity());
    }

    /**
     * Detaches from whatever instance getInstance() returns at destroy time, before Cordova tears
     * the plugin down.
     */
    @Override
    public void onDestroy()
    {
        FbkIubendaModule.getInstance().detachConsentListener();
        super.onDestroy();
    }

    //region channel opening
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callback) throws JSONException
    {
        if (action.equals(OPEN_EVENT_CHANNEL)) {
            // The callback is kept for events, so openEventChannel gets no immediate success or
            // error. Its first message is NATIVE_BRIDGE_OPEN.
            FbkIubendaModule.getInstance().attachEventChannel(callback);
            return true;
        } else {
            // Null when args is empty or its first entry is not a JSON object.
            JSONObject data = args.optJSONObject(0);
            FbkIubendaAction act = fbkIubendaApis.resolveAction(action);
            if (act != null) {
                runAction(act, data, callback);
                return true;
            } else {
                // Returning false makes Cordova report the action as invalid to JS.
                return false;
            }
        }
    }
    //endregion channel opening

    private void runAction(FbkIubendaAction action, JSONObject data, CallbackContext callback)
    {
        // Runs off the calling thread so library calls do not block execute().
        cordova.getThreadPool().execute(() -> action.doAction(data, callback));
    }
    //endregion initialisation ---------------------------------------------------------------------
}
