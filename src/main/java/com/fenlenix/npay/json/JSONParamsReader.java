/*
 * Reads typed values out of org.json request objects and turns every lookup or conversion failure
 * into a PluginException with an error code. Mandatory getters first check that the key is
 * present, which yields MISSING_PARAMETER, and then convert the value, mapping JSON or enum lookup
 * failures to INVALID_PARAMETER. Optional getters return null when the object or key is absent.
 * Card parsing is shared by the single-object and array readers, and getProvisionRequest chains
 * several getters to fill a ProvisionRequest builder.
 */
package com.fenlenix.npay.json;

import android.os.Bundle;

import com.fenlenix.androidwallets.models.common.CardType;
import com.fenlenix.androidwallets.models.common.TSP;
import com.fenlenix.nexi.pay.sdk.CardScheme;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;
import com.fenlenix.nexi.pay.sdk.models.InputCardData;
import com.fenlenix.nexi.pay.sdk.models.provision.ProvisionRequest;
import com.fenlenix.npay.exceptions.InvalidParameterException;
import com.fenlenix.npay.exceptions.MissingParameterException;
import com.fenlenix.npay.exceptions.PluginException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParamsReader {


    /**
     * Throws MISSING_PARAMETER when the object is null or lacks the key, and INVALID_PARAMETER
     * when getString fails on the present value.
     */
    public static String getStringValue(JSONObject jsonObject, String param) throws PluginException {
        checkMandatoryFieldPresent(jsonObject, param);
        try{
            return jsonObject.getString(param);
        }catch (JSONException ex){
            throw new InvalidParameterException(param);
        }
    }

    /**
     * Returns null for a null object or an absent key instead of throwing; callers such as
     * optProviderId rely on this null to mean the value was not sent.
     */
    public static String optStringValue(JSONObject jsonObject, String param) throws PluginException {
        if (jsonObject == null){
            return null;
        }
        try{
            return jsonObject.optString(param, null);
        }catch (Exception ex){
            throw new InvalidParameterException(param);
        }
    }

    public static WalletProviderId getProviderId(JSONObject jsonObject, String param) throws PluginException {
        String val = getStringValue(jsonObject, param);
        try {
            // Upper-cases the input before lookup, so the match ignores the case the client used;
            // an unknown name raises IllegalArgumentException, which becomes INVALID_PARAMETER.
            return WalletProviderId.fromName(val.toUpperCase());
        }catch (IllegalArgumentException ex){
            throw new InvalidParameterException(param);
        }
    }

    /**
     * Optional variant: an absent value yields null, but a present value that names no provider
     * still throws INVALID_PARAMETER.
     */
    public static WalletProviderId optProviderId(JSONObject jsonObject, String param) throws PluginException {
        String val = optStringValue(jsonObject, param);
        if (val==null){
            return null;
        }
        try {
            return WalletProviderId.fromName(val.toUpperCase());
        }catch (IllegalArgumentException ex){
            throw new InvalidParameterException(param);
        }
    }


    /**
     * The card object is mandatory; any error inside it names the inner key, such as cardId, not
     * this param.
     */
    public static InputCardData getInputCardData(JSONObject jsonObject, String param) throws PluginException {
        JSONObject cardDetails = getJSONObject(jsonObject, param);
        return parseInputCardDataJSON(cardDetails);

    }

    /**
     * cardId and cardScheme are required in the card object; last4Digits is optional and is set to
     * null when absent.
     */
    private static InputCardData parseInputCardDataJSON(JSONObject jsonObject) throws PluginException {
        String cardId = getStringValue(jsonObject, "cardId");
        CardScheme cs =  getCardScheme(jsonObject,"cardScheme");
        String last4 = optStringValue(jsonObject,"last4Digits");
        InputCardData icd = new InputCardData(cardId, cs);
        icd.setLast4Digits(last4);
        return icd;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String param) throws PluginException {
        checkMandatoryFieldPresent(jsonObject, param);
        try{
            return jsonObject.getJSONObject(param);
        }catch (JSONException ex){
            throw new InvalidParameterException(param);
        }
    }

    public static CardScheme getCardScheme(JSONObject jsonObject, String param) throws PluginException {
        checkMandatoryFieldPresent(jsonObject, param);
        String s = getStringValue(jsonObject, param);
        try {
            // valueOf is case-sensitive, unlike the provider lookup, so the string must match the
            // constant name exactly; a non-matching name becomes INVALID_PARAMETER.
            return CardScheme.valueOf(s);
        }catch (Exception ex){
            throw new InvalidParameterException(param);
        }
    }

    /**
     * Builds the list in array order; a single non-object element or bad card fails the whole
     * call, so no partial list is ever returned.
     */
    public static List<InputCardData> getInputCardDataList(JSONObject jsonObject, String param) throws PluginException {
        checkMandatoryFieldPresent(jsonObject, param);
        try {
            List<InputCardData> cards = new ArrayList<>();
            JSONArray array = jsonObject.getJSONArray(param);
            // An empty array is rejected as INVALID_PARAMETER rather than returning an empty list.
            if (array.length() == 0) {
                throw new PluginException("INVALID_PARAMETER", String.format("%s jsonArray is empty", param));
            }
            for (int i = 0; i < array.length(); i++){
                cards.add(parseInputCardDataJSON(array.getJSONObject(i)));
            }
            return cards;
        }catch (JSONException ex){
            throw new InvalidParameterException(param);
        }
    }

    /**
     * Checks only that the key exists; whether the value has the right type is left to the getter
     * that calls it.
     */
    private static void checkMandatoryFieldPresent(JSONObject jsonObject, String param) throws MissingParameterException {
        if (jsonObject == null || !jsonObject.has(param)) {
            throw new MissingParameterException(param);
        }
    }

    /**
     * Every field except extra is mandatory; fields are read in the order shown and reading stops
     * at the first failure, so the exception names that field.
     */
    public static ProvisionRequest getProvisionRequest(JSONObject params) throws PluginException {
        WalletProviderId wpId = getProviderId(params, "walletProviderId");
        String cardId = getStringValue(params, "cardId");
        TSP tsp = getTSP(params, "tsp");
        CardType cardType = getCardType(params, "cardType");
        String last4 = getStringValue(params, "last4Digits");
        String displayName = getStringValue(params, "displayName");
        Bundle extra = optBundle(params,"extra");

        ProvisionRequest.Builder builder =
                ProvisionRequest.newBuilder(cardId, wpId)
                        .setTokenServiceProvider(tsp)
                        .setCardType(cardType)
                        .setLast4(last4)
                        .setDisplayName(displayName);
        // Extra is passed to the builder only when sent, leaving the builder's own default
        // otherwise.
        if (extra!=null) {
            builder.setExtra(extra);
        }
        return builder.build();
    }


    /**
     * An absent key gives null, and a present value that is not an object gives INVALID_PARAMETER;
     * each member is read with getString and stored as a Bundle string under the same key.
     */
    public static Bundle optBundle(JSONObject jsonObject, String param) throws InvalidParameterException {
        if (jsonObject==null || !jsonObject.has(param)){
            return null;
        }
        try {
            JSONObject jsonObjectValue = jsonObject.getJSONObject(param);
            Bundle b = new Bundle();
            Iterator<String> iter = jsonObjectValue.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = jsonObjectValue.getString(key);
                b.putString(key, value);
            }
            return b;
        } catch (JSONException ex){
            throw new InvalidParameterException(param);
        }
    }

    /**
     * Compares case-insensitively against each constant's getValue(), not its enum name; if no
     * constant matches, it throws INVALID_PARAMETER.
     */
    private static CardType getCardType(JSONObject jsonObject, String param) throws PluginException {
        String strValue = getStringValue(jsonObject, param);
        for (CardType cardType : CardType.values()) {
            if (cardType.getValue().equalsIgnoreCase(strValue)) {
                return cardType;
            }
        }
        throw new InvalidParameterException(param);
    }


    private static TSP getTSP(JSONObject jsonObject, String param) throws PluginException {
        String strValue = getStringValue(jsonObject, param);
        try {
            // Any exception from fromString, whatever its type, is reported as INVALID_PARAMETER.
            return TSP.fromString(strValue);
        } catch (Exception e) {
            throw new InvalidParameterException(param);
        }
    }

}
