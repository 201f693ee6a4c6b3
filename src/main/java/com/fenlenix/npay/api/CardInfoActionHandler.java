/*
 * Fetches information for a single card and returns it as a JSON object. The arguments are parsed
 * once, in the constructor, through readParams. doAction then picks the SDK's per-provider lookup
 * or its complete lookup, depending on whether a provider id was given. A new listener converts
 * the result to JSON or passes the SDK error on.
 */
package com.fenlenix.npay.api;

import com.fenlenix.nexi.pay.sdk.NPayApiClient;
import com.fenlenix.nexi.pay.sdk.NPayApiResultListener;
import com.fenlenix.nexi.pay.sdk.NPayError;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;
import com.fenlenix.nexi.pay.sdk.models.InputCardData;
import com.fenlenix.nexi.pay.sdk.models.cardInfo.CardInfo;
import com.fenlenix.npay.NPayPlugin;
import com.fenlenix.npay.exceptions.PluginException;
import com.fenlenix.npay.json.JSONParamsReader;
import com.fenlenix.npay.json.JSONResponseWriter;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class CardInfoActionHandler extends AbstractActionHandler {

    private WalletProviderId walletProviderId;
    private InputCardData cardData;

    public CardInfoActionHandler(CallbackContext callbackContext, JSONObject args) throws PluginException {
        super(callbackContext, args);
    }

    @Override
    public void readParams(JSONObject args) throws PluginException {
        // The provider id is read with the optional variant, so a missing id gives null and
        // selects the complete lookup in doAction; the card data is read with the get variant.
        walletProviderId = JSONParamsReader.optProviderId(args, "walletProviderId");
        cardData = JSONParamsReader.getInputCardData(args, "cardData");
    }

    @Override
    public void doAction(NPayApiClient client) {
        // Null means no provider was given, so getCompleteCardInfo is used; any other id goes to
        // getCardInfo together with the card data.
        if (walletProviderId == null) {
            client.getCompleteCardInfo(cardData, createCallbackAdapter());
        } else {
            client.getCardInfo(cardData, walletProviderId, createCallbackAdapter());
        }
    }

    /**
     * Each call builds a new listener bound to this handler's callback context.
     */
    private NPayApiResultListener<CardInfo> createCallbackAdapter() {
        return new NPayApiResultListener<CardInfo>() {
            @Override
            public void onSuccess(CardInfo cardInfo) {
                try {
                    JSONObject json = JSONResponseWriter.toJSON(cardInfo);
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
