/*
 * Holds a JSON request string with an optional per-request configuration. It can return a copy of
 * the request with a request id added to its "req" object, or read the session id from that
 * object.
 */
package com.fenlenix.de.motifconnector;

import com.fenlenix.de.motifconnector.config.DERequestConfig;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

public class JsonServerRequest implements DEServerRequest {
    private static final Logger LOG = DELoggerFactory.getLogger(JsonServerRequest.class);
    private String request;
    /**
     * Null when no configuration was given, which makes HttpServerManager fall back to its global
     * settings.
     */
    private DERequestConfig config = null;

    public JsonServerRequest(String request) {
        this.request = request;
    }

    public JsonServerRequest(String request, DERequestConfig config) {
        this.request = request;
        this.config = config;
    }

    @Override
    public DERequestConfig getConfiguration(){
        return config;
    }

    @Override
    public String getRequest() {
        return request;
    }

    @Override
    public String getRequest(long rid) {
        // Parses the stored string on every call and never changes it. A rid of 42 becomes
        // "rid":"42" inside "req", replacing any earlier value. A request with no "req" object, or
        // text that is not JSON, is returned unchanged.
        try {
            JSONObject jObj = new JSONObject(request);
            JSONObject reqObj = jObj.optJSONObject("req");
            if (reqObj == null) {
                return request;
            }
            reqObj.put("rid", String.valueOf(rid));
            return jObj.toString();
        } catch (JSONException e) {
            LOG.error("The request could not be parsed: {}", e.getMessage(), e);
        }

        return request;
    }

    @Override
    public String getSid() {
        // Returns null when the text is not JSON, has no "req" object, or has no "sid" inside it.
        try {
            JSONObject jRequest = new JSONObject(request);
            JSONObject reqJson = jRequest.optJSONObject("req");
            if (reqJson == null) {
                return null;
            }
            return reqJson.optString("sid", null);
        } catch (Exception e) {
            LOG.debug("Unable to retrieve sid: {}", e.getMessage(), e);
        }

        return null;
    }

}
