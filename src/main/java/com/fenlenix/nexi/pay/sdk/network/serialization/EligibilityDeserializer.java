/*
 * Turns a JSON value into a WalletProviderCardData.Eligibility by reading it as a string and
 * passing it to Eligibility.fromValue; JSONSerializer registers it for that type.
 */
package com.fenlenix.nexi.pay.sdk.network.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.fenlenix.nexi.pay.sdk.network.dto.WalletProviderCardData;

import java.lang.reflect.Type;

/**
* This is a deserializer for the {@link WalletProviderCardData.Eligibility} enum.
*/
public class EligibilityDeserializer implements JsonDeserializer<WalletProviderCardData.Eligibility> {

    @Override
    public WalletProviderCardData.Eligibility deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null) {
            return null;
        }
        // The lookup is by value text, not enum constant name; any exception it throws reaches
        // JSONSerializer.fromJson callers as JSONParseException.
        return WalletProviderCardData.Eligibility.fromValue(json.getAsString());
    }
}
