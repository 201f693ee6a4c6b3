/*
 * Holds a raw response body and lazily derives a UTF-8 string and a JSON object from it, caching
 * each one. isMotifError reports whether the parsed body carries an error entry in its res.header
 * object.
 */
package com.fenlenix.de.motifconnector;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultResultSuccess implements DEServerResultSuccess {

    /**
     * Each cache stays null until first requested.
     */
    private String string;
    private JSONObject jsonObject;
    private byte[] rawData;

    public DefaultResultSuccess(byte[] rawData) {
        // The array is kept as passed in, and getRawData returns that same array.
        this.rawData = rawData;
        string = null;
    }

    @Override
    public String asString() {
        if (string == null) {
            // The bytes are decoded as UTF-8 and cached. A null rawData throws here.
            string = new String(rawData, StandardCharsets.UTF_8);
        }
        return string;
    }

    @Override
    public JSONObject asJSONObject() {
        // A body that fails to parse leaves the cache null, so every later call parses it again
        // and returns null again.
        if (jsonObject == null) {
            String string = asString();
            if (string != null) {
                try {
                    jsonObject = new JSONObject(string);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    @Override
    public byte[] getRawData() {
        return rawData;
    }

    @Override
    public boolean isMotifError() {
        // Returns true only when the body parses and res.header contains "err", as in
        // {"res":{"header":{"err":1}}}. A missing res or header object is caught and yields false.
        JSONObject jsonObject = asJSONObject();
        if (jsonObject != null) {
            try {
                JSONObject resJson = jsonObject.getJSONObject("res");
                JSONObject headerJson = resJson.getJSONObject("header");
                return headerJson.has("err");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
