/*
 * Provides a Cordova plugin action, serverRequest, that passes a JSON object from the web layer to
 * a shared server manager and reports the outcome back through the Cordova callback. initialize
 * configures the connector provider from the plugin preferences and caches the shared manager, so
 * it must run before execute sends any request. execute hands the work to Cordova's thread pool
 * and returns at once. The delegate later completes the callback with the result JSON on success,
 * or with an ERROR_CODE and ERROR_MESSAGE object on failure.
 */
package com.fenlenix.motifconnector;

import android.util.Log;

import com.fenlenix.de.motifconnector.DEServerDelegate;
import com.fenlenix.de.motifconnector.DEServerRequest;
import com.fenlenix.de.motifconnector.DEServerResultFailure;
import com.fenlenix.de.motifconnector.DEServerResultSuccess;
import com.fenlenix.de.motifconnector.IDEServerManager;
import com.fenlenix.de.motifconnector.config.DEConnectorProvider;
import com.fenlenix.de.utility.preferences.ConfigPreferences;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotifConnector extends CordovaPlugin {

    private IDEServerManager serverManager;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        ConfigPreferences configPrefs = new ConfigPreferences(preferences.getAll());
        DEConnectorProvider.initialize(cordova.getActivity().getApplicationContext(), configPrefs);
        serverManager = DEConnectorProvider.getSharedInstance();
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("serverRequest")) {
            // Throws JSONException if args is empty or its first element is not an object; the
            // exception leaves execute before any work is queued.
            final JSONObject request = args.getJSONObject(0);
            // Running on the thread pool keeps the request off the WebView thread, and the
            // callback is completed later from the delegate.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    serverRequest(request, callbackContext);
                }
            });
            return true;
        }
        return false;
    }

    private void serverRequest(final JSONObject data, final CallbackContext callbackContext) {
        // A null object, or one with no keys, is rejected with a plain string error and never
        // reaches the server manager.
        if (data != null && data.length() > 0) {
            DEServerRequest request = serverManager.buildServerRequest(data);
            serverManager.Request(request, new DEServerDelegate() {
                @Override
                public void HandleSuccessResult(DEServerResultSuccess result, DEServerRequest originalRequest) {
                    callbackContext.success(result.asJSONObject());
                }

                @Override
                public void HandleErrorResult(DEServerResultFailure result, DEServerRequest originalRequest) {
                    JSONObject errorResponse = createFailResponse(result);
                    callbackContext.error(errorResponse);
                }

                // Retry notifications are ignored, so JavaScript sees nothing until the success or
                // error handler runs.
                @Override
                public void onBeforeRetry(DEServerResultFailure failResponse, DEServerRequest originalRequest, int retryCount, int maxRetries) {
                    // NOOP
                }
            });
        } else {
            callbackContext.error("Expected one non-empty JSONObject");
        }
    }

    private JSONObject createFailResponse(DEServerResultFailure result) {
        JSONObject responseObject = new JSONObject();
        try {
            responseObject.put("ERROR_CODE", result.getErrorCode());
            responseObject.put("ERROR_MESSAGE", result.getFailureDescription());
            return responseObject;
        } catch (JSONException e) {
            Log.e(MotifConnector.class.getName(), "JSON_EXCEPTION", e);
            return createGenericError();
        }
    }

    private JSONObject createGenericError() {
        // Built without reading any failure result, so it still works when that result could not
        // be turned into JSON.
        JSONObject responseObject = new JSONObject();
        try {
            responseObject.put("ERROR_CODE", "GENERIC_ERROR");
            responseObject.put("ERROR_CODE", "GENERIC_ERROR");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseObject;
    }
}
