package com.fenlenix.nexi.pay.sdk.network.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;
import com.fenlenix.nexi.pay.sdk.error.JSONParseException;
import com.fenlenix.nexi.pay.sdk.network.dto.CardType;
import com.fenlenix.nexi.pay.sdk.network.dto.WalletProviderCardData;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON Serializer.
 */
public class JSONSerializer {

    /**
     * One Gson is shared by every caller of the singleton. Gson instances hold no per-call state
     * and may be used from several threads.
     */
    private Gson gson;

    private static JSONSerializer instance;

    private JSONSerializer() {
        gson = createGSONInstance();
    }

    private Gson createGSONInstance() {
        // These adapters apply wherever the type appears in any DTO, at any depth. Changing one
        // changes every request and response that contains the type.
        final GsonBuilder builder = new GsonBuilder();
        // Writes WalletProviderId by name and reads it by service id, in both directions through
        // this one Gson.
        builder.registerTypeAdapter(WalletProviderId.class, new SupportedWalletSerializer());
        builder.registerTypeAdapter(CardType.class, new CardTypeDeserializer());
        builder.registerTypeAdapter(WalletProviderCardData.Eligibility.class, new EligibilityDeserializer());
        return builder.create();
    }

    /**
     * @return the serializer/deserializer instance
     */
    public static synchronized JSONSerializer getInstance() {
        if (instance == null) {
            instance = new JSONSerializer();
        }
        return instance;
    }

    /**
     * Parse the JSONObject to the class method
     *
     * @param jsonObject The JSON to parse
     * @param cls        The class to parse into
     * @param <T>        The type of the data
     * @return The parsed data
     * @throws JSONParseException
     */
    public <T> T fromJson(JSONObject jsonObject, Class<T> cls) throws JSONParseException {
        try {
            // The org.json tree is rendered to text and parsed again by Gson. Any failure is
            // wrapped in JSONParseException, including a NullPointerException from a null
            // jsonObject, so callers handle only one checked type.
            return gson.fromJson(jsonObject.toString(), cls);
        } catch (Exception e) {
            throw new JSONParseException(e);
        }
    }

    /**
     * Parse the JSON String to the class method
     *
     * @param jsonString The JSON String to parse
     * @param cls        The class to parse into
     * @param <T>        The type of the data
     * @return The parsed data
     * @throws JSONParseException
     */
    public <T> T fromJson(String jsonString, Class<T> cls) throws JSONParseException {
        try {
            return gson.fromJson(jsonString, cls);
        } catch (Exception e) {
            throw new JSONParseException(e);
        }
    }

    /**
     * Parse the JSONObject to the class method with extra type information
     *
     * @param jsonObject The JSON to parse
     * @param type       The type information
     * @param <T>        The resultant type
     * @return The parsed data
     * @throws JSONParseException
     */
    public <T> T fromJson(JSONObject jsonObject, TypeToken<T> type) throws JSONParseException {
        try {
            return gson.fromJson(jsonObject.toString(), type.getType());
        } catch (Exception e) {
            throw new JSONParseException(e);
        }
    }

    /**
     * Parse the JSON String to the class method with extra type information
     *
     * @param jsonString The JSON String to parse
     * @param type       The type information
     * @param <T>        The resultant type
     * @return The parsed data
     * @throws JSONParseException
     */
    public <T> T fromJson(String jsonString, TypeToken<T> type) throws JSONParseException {
        try {
            return gson.fromJson(jsonString, type.getType());
        } catch (Exception e) {
            throw new JSONParseException(e);
        }
    }

    /**
     * Parse the JSONArray to the class method
     *
     * @param jsonArray The JSONArray to parse
     * @param cls       The class of the array contents
     * @param <T>       The type of the array contents
     * @return The parsed data
     * @throws JSONParseException
     */
    public <T> List<T> fromJsonArray(JSONArray jsonArray, Class<T> cls) throws JSONParseException {
        try {
            Type listType = TypeToken.getParameterized(List.class, cls).getType();
            return gson.fromJson(jsonArray.toString(), listType);
        } catch (Exception e) {
            throw new JSONParseException(e);
        }
    }


    /**
     * Serializes the object to a JSON object.
     *
     * @param o the object to serialize
     * @return the json object
     */
    public JSONObject toJSON(Object o) throws JSONException {
        // If the object does not serialize to a JSON object, the JSONObject constructor throws
        // JSONException. For example, a null argument makes Gson produce "null".
        return new JSONObject(gson.toJson(o));
    }

    /**
     * Serializes the object to a JSON array.
     *
     * @param o the object to serialize
     * @return the json array
     */
    public JSONArray toJSONArray(Object o) throws JSONException {
        // Same rule for arrays: only input that serializes to a JSON array is accepted.
        return new JSONArray(gson.toJson(o));
    }
}
