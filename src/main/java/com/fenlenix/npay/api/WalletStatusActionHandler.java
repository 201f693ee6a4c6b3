/*
 * Reports the status of one wallet provider. The provider id is parsed from the arguments in the
 * constructor, and doAction passes it to the SDK's getWalletStatus. The status that comes back is
 * converted to a JSON object and sent through the callback context. A conversion failure or an SDK
 * error goes to the plugin's shared error helpers.
 */
package com.fenlenix.npay.api;

import com.fenlenix.nexi.pay.sdk.NPayApiClient;
import com.fenlenix.nexi.pay.sdk.NPayApiResultListener;
import com.fenlenix.nexi.pay.sdk.NPayError;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;
import com.fenlenix.nexi.pay.sdk.models.response.WalletProviderStatus;
import com.fenlenix.npay.NPayPlugin;
import com.fenlenix.npay.exceptions.PluginException;
import com.fenlenix.npay.json.JSONParamsReader;
import com.fenlenix.npay.json.JSONResponseWriter;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletStatusActionHandler extends AbstractActionHandler {

    private WalletProviderId walletProviderId;

    public WalletStatusActionHandler(CallbackContext callbackContext, JSONObject args) throws PluginException {
        super(callbackContext, args);
    }

    @Override
    public void readParams(JSONObject args) throws PluginException {
        // Uses the required getProviderId rather than the optional reader used by the card
        // handlers, so doAction has no null branch and always asks about this single provider.
        walletProviderId = JSONParamsReader.getProviderId(args, "walletProviderId");
    }

    @Override
    public void doAction(NPayApiClient client) {
        client.getWalletStatus(walletProviderId, getApiListener());
    }

    /**
     * A new listener is built on each call, and it answers only through this handler's callback
     * context.
     */
    private NPayApiResultListener<WalletProviderStatus> getApiListener() {
        return new NPayApiResultListener<WalletProviderStatus>() {
            @Override
            public void onSuccess(WalletProviderStatus walletProviderStatus) {
                try {
                    JSONObject json = JSONResponseWriter.toJSON(walletProviderStatus);
                    getCallbackContext().success(json);
                } catch (JSONException e) {
                    NPayPlugin.sendJSONErrorToCallback(getCallbackContext(), e);
                }
            }

            @Override
            public void onError(NPayError error) {
                NPayPlugin.sendNPayErrorToCallback(getCallbackContext(), error);
            }
        };
    }
}
