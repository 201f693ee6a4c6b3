/*
 * Builds a JSON request body instead of the parent's multipart form. Parameters collect in one
 * JSONObject, which getRequestBody serializes as application/json when the parent submits.
 */
package com.dramevik.smartpin.api.util.network;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpJsonBodyManager extends OkHttpManager {
    // In case of json body
    private JSONObject  jsonBody = new JSONObject();

    public static final MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    public OkHttpJsonBodyManager(String url){
        super(url);
    }

    @Override
    public RequestBody getRequestBody(){
        // Serialized on every call, so later additions appear only in later bodies.
        return RequestBody.create(TYPE_JSON, this.jsonBody.toString());
    }

    @Override
    public void addParameter(String name, String value) {
        // Add json parameter
        try {this.jsonBody.put(name, value);}
        catch (JSONException e) {e.printStackTrace();}
    }
    public void addParameter(String name, Object value) {
        // Add json parameter
        try {
            // Maps become nested objects, and booleans and numbers stay typed. Anything else goes
            // through String.valueOf, so null is stored as "null".
            if (value instanceof Map){
                JSONObject child = JsonUtil.mapToJson((Map)value);
                this.jsonBody.put(name, child);
            }
            else if (value instanceof Boolean || value instanceof Number){
                this.jsonBody.put(name, value);
            }
            else{
                this.jsonBody.put(name, String.valueOf(value));
            }
        } catch (JSONException e) {e.printStackTrace();}
    }
    public void addParameters(Map<String, Object> parameters){
        // Replaces the whole body, dropping earlier parameters.
        this.jsonBody = JsonUtil.mapToJson(parameters);
    }
}
