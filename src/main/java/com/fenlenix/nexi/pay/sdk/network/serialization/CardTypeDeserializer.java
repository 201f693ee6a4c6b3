/*
 * Turns a JSON value into a CardType by reading it as a string and passing it to
 * CardType.fromName; JSONSerializer registers it for every CardType it reads.
 */
package com.fenlenix.nexi.pay.sdk.network.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.fenlenix.nexi.pay.sdk.network.dto.CardType;

import java.lang.reflect.Type;

/**
* This is a deserializer for the {@link CardType} enum.
*/
public class CardTypeDeserializer implements JsonDeserializer<CardType> {

    @Override
    public CardType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null) {
            return null;
        }
        // Any exception thrown here reaches callers of JSONSerializer.fromJson wrapped as
        // JSONParseException.
        return CardType.fromName(json.getAsString());
    }
}
