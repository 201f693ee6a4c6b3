/*
 * Exposes a payment wallet SDK client to JavaScript. initialize makes sure the shared NPayModule
 * singleton exists, which builds and configures the client from Cordova preferences, and keeps its
 * client. execute reads the first argument as a JSON object. Every operation except init is put on
 * Cordova's thread pool, so execute returns before the work ends and the result arrives later
 * through the callback. Handlers either call the client directly or hand off to action handler
 * classes, and they turn failures into JSON through ErrorBuilder. Activity results come back to
 * the client through onActivityResult after setActivityResultCallback registers this plugin.
 */
package com.fenlenix.npay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenlenix.nexi.pay.sdk.NPayApiClient;
import com.fenlenix.nexi.pay.sdk.NPayApiResultListener;
import com.fenlenix.nexi.pay.sdk.NPayError;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;
import com.fenlenix.npay.api.AllWalletsStatusActionHandler;
import com.fenlenix.npay.api.CardInfoActionHandler;
import com.fenlenix.npay.api.CardListInfoActionHandler;
import com.fenlenix.npay.api.ProvisionActionHandler;
import com.fenlenix.npay.api.WalletStatusActionHandler;
import com.fenlenix.npay.exceptions.PluginException;
import com.fenlenix.npay.json.JSONParamsReader;
import com.fenlenix.npay.json.JSONResponseWriter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the NPay API Cordova plugin implementation.
 *
 */
public class NPayPlugin extends CordovaPlugin {

    private static final String LOG_TAG = "NPayPlugin";

    // constants
    private static final String OP_INIT = "init";
    /**
     * Must match the operation names JavaScript passes to exec, because the switch in execute
     * compares them exactly.
     */
    private static final String OP_SET_SESSION_ID = "setSessionId";
    private static final String OP_CLEAR_SESSION_ID = "clearSessionId";
    private static final String OP_IS_SESSION_AVAILABLE = "isSessionAvailable";
    private static final String OP_GET_WALLET_STATUS = "getWalletStatus";
    private static final String OP_GET_ALL_WALLET_STATUS = "getAllWalletStatus";
    private static final String OP_INITIALIZE_WALLET = "initializeWallet";
    private static final String OP_GET_CARD_INFO = "getCardInfo";
    private static final String OP_GET_CARD_LIST_INFO = "getCardListInfo";
    private static final String OP_PROVISION_CARD = "provisionCard";
    
    // JSON parameters
    public static final String RESULT_TAG = "result";
    /**
     * Of these keys, only SESSION_ID and WALLET_PROVIDER_ID_KEY are read in this class. RESULT_TAG
     * names the boolean result of isSessionAvailable.
     */
    public static final String SESSION_ID = "sid";
    public static final String WALLET_PROVIDER_ID_KEY = "walletProviderId";
    public static final String CARD_TYPE = "cardType";
    public static final String INPUT_CARD_DATA = "cardData";
    public static final String INPUT_CARD_DATA_LIST = "cardDataList";
    public static final String CARD_ID = "cardId";
    public static final String LAST_4_DIGITS = "last4Digits";
    public static final String EXTRA = "extra";
    public static final String TSP = "tsp";
    public static final String CARD_SCHEME = "cardScheme";
    public static final String DISPLAY_NAME = "displayName";

    /**
     * Taken from the NPayModule singleton, so every plugin instance works on the same client and
     * its session.
     */
    private NPayApiClient npayApiClient;
    private boolean pendingIdVerification;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        LOG.d(LOG_TAG, "initialize start");
        super.initialize(cordova, webView);
        // Must follow super.initialize, which sets the inherited preferences field used here.
        // NPayModule.initialize is synchronized and builds the module only on the first call, so
        // later calls reuse the existing client.
        NPayModule.initialize(getApplication(), preferences);
        // getInstance throws if the module was never built. The call just above guarantees it was.
        npayApiClient = NPayModule.getInstance().getNpayApiClient();
        LOG.d(LOG_TAG, "initialize end");
    }

    /**
     * Returns the current application.
     * @return the Cordova application
     */
    private Application getApplication() {
        return this.cordova.getActivity().getApplication();
    }

    @Override
    public boolean execute(String operation, JSONArray data, CallbackContext callbackContext) throws JSONException {
        LOG.d(LOG_TAG, "receive action: " + operation);

        // reads the first parameter as JSONObject
        JSONObject args = data.optJSONObject(0);

        switch (operation) {
            case OP_INIT:
                // init has nothing to do beyond initialize, and answers success at once.
                callbackContext.success();
                break;

            case OP_SET_SESSION_ID:
                // Runs on a worker thread, and the lambda captures args and callbackContext, so
                // the callback is answered from that thread.
                this.schedule(() -> handleSetSessionId(args, callbackContext));
                break;
            
            case OP_CLEAR_SESSION_ID:
                this.schedule(() -> handleClearSessionId(callbackContext));
                break;

            case OP_IS_SESSION_AVAILABLE:
                this.schedule(() -> handleIsSessionAvailable(callbackContext));
                break;
                
            case OP_GET_WALLET_STATUS:
                this.schedule(() -> handleGetWalletStatus(args, callbackContext));
                break; 
            
            case OP_GET_ALL_WALLET_STATUS:
                this.schedule(() -> handleGetAllWalletStatus(callbackContext));
                break;

            case OP_INITIALIZE_WALLET:
                this.schedule(() -> handleInitializeWallet(args, callbackContext));
                break;

            case OP_GET_CARD_INFO:
                this.schedule(() -> handleGetCardInfo(args, callbackContext));
                break;

            case OP_GET_CARD_LIST_INFO:
                this.schedule(() -> handleGetCardListInfo(args, callbackContext));
                break;

            case OP_PROVISION_CARD:
                this.schedule(() -> handleProvisionCard(args, callbackContext));
                break;
           
            default:
                return false;
        }

        // true only means the operation was accepted. Success or error reaches JavaScript later,
        // from the scheduled task.
        return true;
    }

    private void handleClearSessionId(CallbackContext callbackContext) {
        // This path has no error branch and always answers success.
        npayApiClient.clearSession();
        callbackContext.success();
    }

    private void handleSetSessionId(JSONObject args, CallbackContext callbackContext) {
        try {
            // reads the sessionID parameter
            String sessionId = JSONParamsReader.getStringValue(args, SESSION_ID);
            npayApiClient.setSessionId(sessionId);
            callbackContext.success();
        } catch (PluginException pe) {
            sendErrorToCallback(callbackContext, pe);
        }
    }

    private void handleIsSessionAvailable(CallbackContext callbackContext) {
        try {
            // A JSONException while building the result is sent with the code JSON_PARSE_ERROR.
            JSONObject result = JSONResponseWriter.createDefaultBooleanResult(npayApiClient.isSessionAvailable(), RESULT_TAG);
            callbackContext.success(result);
        } catch (JSONException jsonException) {
            sendJSONErrorToCallback(callbackContext, jsonException);
        }
    }

    private void handleGetWalletStatus(JSONObject args, CallbackContext callbackContext) {
        try {
            WalletStatusActionHandler handler = new WalletStatusActionHandler(callbackContext, args);
            handler.doAction(npayApiClient);
        } catch (PluginException exception) {
            sendErrorToCallback(callbackContext, exception);
        }
    }
    
    private void handleGetAllWalletStatus(CallbackContext callbackContext) {
        // Has no parameters to read and no try block, so the handler itself must answer through
        // the callback.
        AllWalletsStatusActionHandler handler = new AllWalletsStatusActionHandler(callbackContext);
        handler.doAction(npayApiClient);
    }

    private void handleInitializeWallet(JSONObject args, CallbackContext callbackContext) {
        try {
            WalletProviderId walletProviderId = JSONParamsReader.getProviderId(args, WALLET_PROVIDER_ID_KEY);

            // register activity result callback in case of Google Pay
            if (walletProviderId == WalletProviderId.GOOGLE_PAY) {
                // Registered before initializeWallet, so that a result returned by the flow the
                // client starts is delivered to this plugin's onActivityResult.
                setActivityResultCallback();
            }

            // The adapter answers success with no payload, or sends the NPayError JSON when the
            // client reports a failure.
            NoResultCallbackAdapter callback = new NoResultCallbackAdapter(callbackContext);
            npayApiClient.initializeWallet(cordova.getActivity(), walletProviderId, callback);

        } catch (PluginException pe) {
            sendErrorToCallback(callbackContext, pe);
        }
    }

    private void handleGetCardInfo(JSONObject args, CallbackContext callbackContext) {
        try {
            CardInfoActionHandler handler = new CardInfoActionHandler(callbackContext, args);
            handler.doAction(npayApiClient);
        } catch (PluginException exception) {
            sendErrorToCallback(callbackContext, exception);
        }
    }

    private void handleGetCardListInfo(JSONObject args, CallbackContext callbackContext) {
        try {
            CardListInfoActionHandler handler = new CardListInfoActionHandler(callbackContext, args);
            handler.doAction(npayApiClient);
        } catch (PluginException exception) {
            sendErrorToCallback(callbackContext, exception);
        }
    }

    private void handleProvisionCard(JSONObject args, CallbackContext callbackContext) {
        try {
            ProvisionActionHandler handler = new ProvisionActionHandler(callbackContext, args, this.cordova.getActivity());
            
            // register activity result callback when the handler requires it
            if (handler.requireActivityResult()) {
                setActivityResultCallback();
            }
            
            handler.doAction(npayApiClient);
        } catch (PluginException exception) {
            sendErrorToCallback(callbackContext, exception);
        }
    }

    private void setActivityResultCallback() {
        // Cordova holds one activity result callback, so this replaces any plugin registered
        // before.
        cordova.setActivityResultCallback(this);
    }

    /**
     * Runs the provided runnable in a thread.
     * @param r the Runnable
     */
    private void schedule(Runnable r) {
        // Keeps SDK calls off the thread that called execute. Each handler answers its callback
        // when done.
        cordova.getThreadPool().execute(r);
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        Activity parentActivity = cordova.getActivity();
        Intent intent = parentActivity.getIntent();
        // Checks the intent that launched the host activity, on every resume.
        if (this.npayApiClient.isIdVerificationIntent(intent, parentActivity)) {
            this.pendingIdVerification = true;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.d(LOG_TAG, "onActivityResult: requestCode " + requestCode + ", resultCode: " + resultCode);
        // The client reports whether the result was one it handles. Results it does not handle are
        // only logged.
        boolean managed = this.npayApiClient.forwardActivityResult(requestCode, resultCode, data);
        if (managed) {
            LOG.d(LOG_TAG, "NPayApiClient process activity result");
        }
    }

    /**
     * Sends the error to the callback context.
     * @param callbackContext the callback context
     * @param errorCode String error code
     * @param errorMessage String error message
     */
    public static void sendErrorToCallback(CallbackContext callbackContext, String errorCode, String errorMessage) {
        // Sends an object with the errorCode and errorMessage keys from ErrorBuilder.
        callbackContext.error(ErrorBuilder.buildErrorResponse(errorCode, errorMessage));
    }

    /**
     * Sends a plugin error to the callback context.
     * @param callbackContext the callback context
     * @param exception the exception to send as error
     */
    public void sendErrorToCallback(CallbackContext callbackContext, PluginException exception) {
        // The code and message come straight from the PluginException.
        sendErrorToCallback(callbackContext, exception.getErrorCode(), exception.getMessage());
    }

    /**
     * Sends a {@link JSONException} to the callback context.
     * @param callbackContext the callback context
     * @param jsonException the exception to send as error
     */
    public static void sendJSONErrorToCallback(CallbackContext callbackContext, JSONException jsonException) {
        // All JSON failures share the fixed code JSON_PARSE_ERROR, with the parser's message.
        sendErrorToCallback(callbackContext, "JSON_PARSE_ERROR", jsonException.getMessage());
    }

    /**
     * Sends a {@link NPayError} to the callback context.
     * @param callbackContext the callback context
     * @param nPayError the NPayError to send as error
     */
    public static void sendNPayErrorToCallback(CallbackContext callbackContext, NPayError nPayError) {
        // errorCode is the NPayError category name, and the whole error is serialized under the
        // "error" key.
        JSONObject errorResponse = ErrorBuilder.buildErrorResponse(nPayError);
        try {
            errorResponse.put("error", JSONResponseWriter.toJSON(nPayError));
        } catch (JSONException e) {
            LOG.e(LOG_TAG, e.getMessage(), e);
        }
        callbackContext.error(errorResponse);
    }


    /**
     * Adapter used to trigger the success/error callback upon callback.
     *
     */
    private static class NoResultCallbackAdapter implements NPayApiResultListener<Void> {
        private CallbackContext callbackContext;

        /**
         * Constructor.
         * @param context the callback context
         */
        NoResultCallbackAdapter(CallbackContext context) {
            this.callbackContext = context;
        }

        @Override
        public void onSuccess(Void result) {
            this.callbackContext.success();
        }

        @Override
        public void onError(NPayError error) {
            sendNPayErrorToCallback(this.callbackContext, error);
        }
    }
}
