/*
 * Serializes SDK result objects into org.json structures for plugin responses. The public toJSON
 * overloads for wallet status, card info, errors and provisioning results delegate the nested
 * parts to helper overloads: wallet status, Bundle and token status. Those helpers return null for
 * null input, and putting null into a JSONObject removes the key, so absent parts simply do not
 * appear in the output. Lists are turned into arrays by appending one converted element per item
 * in list order.
 */
package com.fenlenix.npay.json;

import android.os.Bundle;

import com.fenlenix.androidwallets.models.WalletStatus;
import com.fenlenix.androidwallets.models.common.TokenStatusResult;
import com.fenlenix.nexi.pay.sdk.NPayError;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;
import com.fenlenix.nexi.pay.sdk.models.cardInfo.CardInfo;
import com.fenlenix.nexi.pay.sdk.models.cardInfo.WalletCardInfo;
import com.fenlenix.nexi.pay.sdk.models.provision.ProvisionResult;
import com.fenlenix.nexi.pay.sdk.models.response.WalletProviderStatus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONResponseWriter {

    /**
     * walletProviderId is always written; walletStatus and the three flags appear only when an
     * internal status exists, so clients must treat them as optional.
     */
    public static JSONObject toJSON(WalletProviderStatus wps) throws JSONException {
        JSONObject res = new JSONObject();

        WalletStatus ws = wps.getInternalStatus();
        res.put("walletProviderId",wps.getWalletProviderId().getName());
        res.put("walletStatus", toJSON(ws));

        if (ws != null) {
            res.put("isReady",ws.isReady());
            res.put("requireActivation",ws.requireActivation());
            res.put("isNotSupported",ws.isNotSupported());
        }
        return res;
    }



    /**
     * Returns null for a null status; wpData holds the provider bundle as converted by the Bundle
     * overload.
     */
    private static JSONObject toJSON(WalletStatus ws) throws JSONException {
        if (ws==null){
            return null;
        }
        JSONObject res = new JSONObject();
        res.put("status",ws.getStatus().name());
        res.put("wpCode", ws.getProviderCode());
        res.put("wpData", toJSON(ws.getProviderData()));
        return res;
    }

    /**
     * Converts each entry with JSONObject.wrap, which turns collections, arrays and maps into JSON
     * types; a value that wrap cannot convert becomes null, and its key is dropped.
     */
    private static JSONObject toJSON(Bundle b) throws JSONException {
        if (b==null){
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : b.keySet()) {
            jsonObject.put(key, JSONObject.wrap(b.get(key)));
        }
        return jsonObject;
    }

    public static JSONObject toJSON(NPayError nPayError) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("category", nPayError.getCategory().name());
        jsonObject.put("code", nPayError.getErrorCode());
        jsonObject.put("message", nPayError.getErrorMessage());
        // details is left out when the error carries no bundle.
        jsonObject.put("details", toJSON(nPayError.getDetails()));
        return jsonObject;
    }

    /**
     * Wraps the per-wallet objects in a wallets array that keeps the list order; an empty list
     * gives an empty array.
     */
    public static JSONObject toJSON(List<WalletProviderStatus> items) throws JSONException {
        JSONObject res = new JSONObject();
        JSONArray sarr = new JSONArray();
        for (WalletProviderStatus wps: items){
            JSONObject wObj = toJSON(wps);
            // Putting at index length() appends to the end of the array.
            sarr.put(sarr.length(), wObj);
        }
        res.put("wallets",sarr);
        return res;
    }

    public static JSONArray toJSONArray(List<CardInfo> cards) throws JSONException {
        JSONArray arr = new JSONArray();
        for (CardInfo item: cards){
            arr.put(arr.length(),toJSON(item));
        }
        return arr;
    }

    /**
     * Adds one providers entry per id returned by getProviderIds, each built from that id's
     * WalletCardInfo.
     */
    public static JSONObject toJSON(CardInfo card) throws JSONException{
        JSONObject res = new JSONObject();
        res.put("cardId", card.getCardId());
        res.put("cardScheme", card.getCardScheme().name());
        JSONArray wpCards = new JSONArray();
        for (WalletProviderId wpId : card.getProviderIds()){
            WalletCardInfo wci = card.getWalletCardInfo(wpId);
            JSONObject wciJson = toJSON(wci,wpId);
            wpCards.put(wpCards.length(),wciJson);
        }
        res.put("providers",wpCards);

        return res;
    }

    public static JSONObject toJSON(WalletCardInfo wci, WalletProviderId wpId) throws JSONException {
        JSONObject res = new JSONObject();
        res.put("walletProviderId",wpId.getName());
        res.put("eligibleByService", wci.isEligibleByService());
        res.put("alreadyProvisioned", wci.isAlreadyProvisioned());
        res.put("token", toJSON(wci.getTokenStatus()));
        return res;
    }


    /**
     * A null token status yields null, so the caller's token key is dropped; tokenReferenceId and
     * tsp are added only when a token reference is present.
     */
    public static JSONObject toJSON(TokenStatusResult tokenStatus) throws JSONException {
        if (tokenStatus!=null) {
            JSONObject res = new JSONObject();
            res.put("status", tokenStatus.getStatus().getValue());
            if (tokenStatus.getTokenReference() != null) {
                res.put("tokenReferenceId", tokenStatus.getTokenReference().getTokenReferenceId());
                res.put("tsp", tokenStatus.getTokenReference().getTsp().getValue());
            }
            return res;
        }
        return null;
    }

    public static JSONObject toJSON(ProvisionResult result) throws JSONException {
        JSONObject res = new JSONObject();
        res.put("result",result.getStatus().getValue()); //its a string
        return res;
    }

    /**
     * Builds a single-key object; for example, createDefaultBooleanResult(true, "done") gives
     * {"done":true}.
     */
    public static JSONObject createDefaultBooleanResult(boolean res, String paramName) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(paramName,res);
        return jsonObject;
    }



}
