/*
 * Asks the SDK for the status of every wallet provider and answers JavaScript once. On success the
 * list is converted into one JSON object and sent through the callback context. A conversion
 * failure or an SDK error goes to the plugin's shared error helpers instead.
 */
package com.fenlenix.npay.api;

import com.fenlenix.nexi.pay.sdk.NPayApiClient;
import com.fenlenix.nexi.pay.sdk.NPayApiResultListener;
import com.fenlenix.nexi.pay.sdk.NPayError;
import com.fenlenix.nexi.pay.sdk.models.response.WalletProviderStatus;
import com.fenlenix.npay.NPayPlugin;
import com.fenlenix.npay.exceptions.PluginException;
import com.fenlenix.npay.json.JSONResponseWriter;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AllWalletsStatusActionHandler extends AbstractActionHandler {

    /**
     * Uses the argument-less base constructor, so readParams is never called during construction
     * and no arguments are parsed.
     */
    public AllWalletsStatusActionHandler(CallbackContext callbackContext) {
        super(callbackContext);
    }

    @Override
    public void doAction(NPayApiClient client) {
        client.getAllWalletsStatus(new NPayApiResultListener<List<WalletProviderStatus>>() {
            @Override
            public void onSuccess(List<WalletProviderStatus> walletProviderStatuses) {
                // The JSONException is caught here so the callback still gets an error reply
                // instead of going unanswered.
                try {
                    JSONObject json = JSONResponseWriter.toJSON(walletProviderStatuses);
                    getCallbackContext().success(json);
                } catch (JSONException e) {
                    NPayPlugin.sendJSONErrorToCallback(getCallbackContext(), e);
                }
            }

            @Override
            public void onError(NPayError error) {
                NPayPlugin.sendNPayErrorToCallback(getCallbackContext(), error);
            }
        });
    }

    @Override
    public void readParams(JSONObject args) throws PluginException {
        /* do nothing */
    }
}
