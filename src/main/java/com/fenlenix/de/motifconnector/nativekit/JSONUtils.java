/*
 * Null-tolerant lookups on JSONObject that return null for a null object, a missing key, or a
 * value the org.json getter rejects, instead of throwing JSONException. This lets callers chain
 * lookups, as DEMotifResponse.getHeader does.
 */
package com.fenlenix.de.motifconnector.nativekit;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	private JSONUtils () {}

	public static String getOptString(JSONObject obj, String key) {
		if (obj != null && obj.has(key)) {
			try {
				return obj.getString(key);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}
	
	public static JSONObject getOptJSONObject(JSONObject obj, String key) {
		if (obj != null && obj.has(key)) {
			try {
				return obj.getJSONObject(key);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

}
