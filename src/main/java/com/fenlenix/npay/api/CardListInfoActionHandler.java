/*
 * Fetches information for a list of cards and returns it to JavaScript. It parses its arguments in
 * the constructor, as the single-card handler does, and picks the complete or the per-provider SDK
 * call depending on whether a provider id is present. The result list becomes a JSON array wrapped
 * in an object, and SDK or conversion errors go to the plugin's error helpers.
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

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardListInfoActionHandler extends AbstractActionHandler {

    private WalletProviderId walletProviderId;
    private List<InputCardData> cardDataList;

    public CardListInfoActionHandler(CallbackContext callbackContext, JSONObject args) throws PluginException {
        super(callbackContext, args);
    }

    @Override
    public void readParams(JSONObject args) throws PluginException {
        // The optional read lets the provider id be null; that null is what sends doAction to the
        // complete lookup.
        walletProviderId = JSONParamsReader.optProviderId(args, "walletProviderId");
        cardDataList = JSONParamsReader.getInputCardDataList(args, "cardDataList");
    }

    @Override
    public void doAction(NPayApiClient client) {
        // With no provider id the whole list goes to getCompleteCardListInfo; otherwise
        // getCardListInfo receives the list and the id.
        if (walletProviderId == null) {
            client.getCompleteCardListInfo(cardDataList, getApiListener());
        } else {
            client.getCardListInfo(cardDataList, walletProviderId, getApiListener());
        }
    }

    private NPayApiResultListener<List<CardInfo>> getApiListener() {
        return new NPayApiResultListener<List<CardInfo>>() {
            @Override
            public void onSuccess(List<CardInfo> cardInfoList) {
                try {
                    // The array is wrapped in an object because success is given a JSONObject
                    // here, so JavaScript receives an object whose cardInfoList member holds the
                    // converted list.
                    JSONArray cardInfoListJson = JSONResponseWriter.toJSONArray(cardInfoList);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("cardInfoList", cardInfoListJson); // cardInfoList = key
                    getCallbackContext().success(resultJson);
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
