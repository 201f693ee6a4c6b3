/*
 * Maps WalletProviderId to and from JSON. Writing emits the provider's name as a JSON string, and
 * reading looks the string up with WalletProviderId.fromServiceId. JSONSerializer registers it for
 * both directions.
 */
package com.fenlenix.nexi.pay.sdk.network.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;

import java.lang.reflect.Type;

/**
 * This is a serializer for the {@link WalletProviderId} enum
 */
public class SupportedWalletSerializer implements JsonSerializer<WalletProviderId>, JsonDeserializer<WalletProviderId> {

	@Override
	public JsonElement serialize(WalletProviderId src, Type typeOfSrc, JsonSerializationContext context) {
		if (src != null) {
			return new JsonPrimitive(src.getName());
		}
		// A null provider produces no element here.
		return null;
	}

	@Override
	public WalletProviderId deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json == null) {
			return null;
		}
		// Reading uses fromServiceId while writing uses getName, so a value survives a round trip
		// only if those two agree.
		return WalletProviderId.fromServiceId(json.getAsString());
	}

}
