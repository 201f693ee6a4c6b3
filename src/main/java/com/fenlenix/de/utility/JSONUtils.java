package com.fenlenix.de.utility;

import it.jalritix.bcl.diagnostic.AssertionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides utility methods for manipulating JSON objects and arrays.
 */
public class JSONUtils {

	/**
	 * Utility method to check whether a JSON array is valid and if the supplied index represents a valid position in it.
	 * Throws the assertion handler's argument exceptions.
	 * 
	 * @param array
	 *            JSON array to check.
	 * @param index
	 *            Index representing the position inside the array that we would like to check.
	 */
	private static void assertArrayCorrectness(JSONArray array, int index) {
		// The null check has to come first because the bounds check below calls array.length().
		AssertionHandler.assertIllegalArgument(array != null, "The array cannot be null");
		// Accepted range is 0 to length - 1. For example, a 3-element array accepts indexes 0, 1
		// and 2.
		AssertionHandler.assertIllegalArgument(index >= 0 && index < array.length(), "The passed index is out of bounds");
	}

	/**
	 * Retrieves a mandatory string value from the specified JSONArray.
	 * 
	 * @param array
	 *            The array containing the value.
	 * @param index
	 *            The position inside the array of the wanted value.
	 * @return The value of the retrieved string.
	 */
	public static String getRequiredString(JSONArray array, int index) {
		// Bounds are checked before the try, so a bad index fails with the assertion handler's
		// exception rather than the UnsupportedOperationException below.
		assertArrayCorrectness(array, index);

		try {
			return array.getString(index);
		} catch (JSONException e) {
			// A missing value or one of the wrong type surfaces as an unchecked
			// UnsupportedOperationException. The JSONException is not passed on as its cause.
			throw new UnsupportedOperationException("CRITICAL EXCEPTION: failed to get a mandatory string.");
		}
	}

	/**
	 * Retrieves a mandatory int value from the specified JSONArray.
	 * 
	 * @param array
	 *            The array containing the value.
	 * @param index
	 *            The position inside the array of the wanted value.
	 * @return The value of the retrieved int.
	 */
	public static int getRequiredInt(JSONArray array, int index) {
		assertArrayCorrectness(array, index);

		try {
			return array.getInt(index);
		} catch (JSONException e) {
			throw new UnsupportedOperationException("CRITICAL EXCEPTION: failed to get a mandatory int.");
		}
	}

	/**
	 * Retrieves a mandatory string value from the specified JSONObject.
	 * 
	 * @param object
	 *            JSONObject to get the value from.
	 * @param key
	 *            Key of the value to get.
	 * @return The value of the retrieved string.
	 */
	public static String getRequiredString(JSONObject object, String key) {
		AssertionHandler.assertIllegalArgument(object != null, "The array cannot be null");
		AssertionHandler.assertNonNullArgument(key, "key");
		try {
			return object.getString(key);
		} catch (JSONException e) {
			throw new UnsupportedOperationException("CRITICAL EXCEPTION: failed to get a mandatory string.");
		}
	}

	/**
	 * Retrieves a mandatory double value from the specified JSONObject.
	 * 
	 * @param object
	 *            JSONObject to get the value from.
	 * @param key
	 *            Key of the value to get.
	 * @return The value of the retrieved double.
	 */
	public static double getRequiredDouble(JSONObject object, String key) {
		AssertionHandler.assertIllegalArgument(object != null, "The array cannot be null");
		AssertionHandler.assertNonNullArgument(key, "key");
		try {
			// Only this getter also turns a NullPointerException into the same mandatory-value
			// failure.
			return object.getDouble(key);
		} catch (JSONException e) {
			throw new UnsupportedOperationException("CRITICAL EXCEPTION: failed to get a mandatory double.");
		} catch (NullPointerException e) {
			throw new UnsupportedOperationException("CRITICAL EXCEPTION: failed to get a mandatory double.");
		}
	}

	/**
	 * Retrieves a mandatory int value from the specified JSONObject.
	 * 
	 * @param object
	 *            JSONObject to get the value from.
	 * @param key
	 *            The key of the value to get.
	 * @return The value of the retrieved int.
	 */
	public static int getRequiredInt(JSONObject object, String key) {
		AssertionHandler.assertIllegalArgument(object != null, "The array cannot be null");
		AssertionHandler.assertNonNullArgument(key, "key");
		try {
			return object.getInt(key);
		} catch (JSONException e) {
			throw new UnsupportedOperationException("CRITICAL EXCEPTION: failed to get a mandatory int.");
		}
	}

	/**
	 * Retrieves an optional JSONArray value from the specified JSONObject.
	 * 
	 * @param object
	 *            JSONObject to get the value from.
	 * @param key
	 *            The key of the value to get.
	 * @param defaultValue
	 *            Default value to return in case the key is not present.
	 * @return The value of the retrieved JSONArray if found or <code>defaultValue</code> if the value was not found.
	 */
	public static JSONArray getOptJSONArray(JSONObject object, String key, JSONArray defaultValue) {
		AssertionHandler.assertIllegalArgument(object != null, "The object cannot be null");
		AssertionHandler.assertNonNullArgument(key, "key");

		try {
			// Only an absent key yields defaultValue. A key that is present but holds a non-array
			// value still throws.
			return object.has(key) ? object.getJSONArray(key) : defaultValue;
		} catch (JSONException e) {
			throw new UnsupportedOperationException("CRITICAL EXCEPTION: failed to get an optional JSONArray.");
		}
	}

	/**
	 * Retrieves a mandatory JSONArray value from the specified JSONObject.
	 * 
	 * @param object
	 *            JSONObject to get the value from.
	 * @param key
	 *            The key of the value to get.
	 * @return The retrieved JSONArray.
	 */
	public static JSONArray getRequiredJSONArray(JSONObject object, String key) {
		AssertionHandler.assertIllegalArgument(object != null, "The object cannot be null");
		AssertionHandler.assertNonNullArgument(key, "key");

		try {
			return object.getJSONArray(key);
		} catch (JSONException e) {
			throw new UnsupportedOperationException("CRITICAL EXCEPTION: failed to get a mandatory JSONArray.");
		}
	}

	/**
	 * Retrieves an optional JSONArray value from the specified JSONArray.
	 * 
	 * @param array
	 *            JSONArray to get the value from.
	 * @param index
	 *            The index of the value to get.
	 * @param defaultValue
	 *            Default value to return in case the requested value cannot be found.
	 * @return The retrieved JSONArray, or <code>defaultValue</code> if it was not found.
	 */
	public static JSONArray getOptJSONArray(JSONArray array, int index, JSONArray defaultValue) {
		AssertionHandler.assertIllegalArgument(array != null, "The array cannot be null");
		// optJSONArray returns null both for an out-of-range index and for a non-array value, so
		// both cases give defaultValue. The index is not asserted here.
		JSONArray returnArray = array.optJSONArray(index);
		return returnArray != null ? returnArray : defaultValue;
	}

	/**
	 * Retrieves a mandatory JSON object from the specified <code>object</code>.
	 * 
	 * @param object
	 *            JSONObject to get the value from.
	 * @param key
	 *            The key of the wanted object.
	 * @return The retrieved JSON object.
	 */
	public static JSONObject getRequiredJSONObject(JSONObject object, String key) {
		AssertionHandler.assertIllegalArgument(object != null, "The JSON object cannot be null");
		AssertionHandler.assertNonNullArgument(key, "key");
		try {
			return object.getJSONObject(key);
		} catch (JSONException e) {
			throw new UnsupportedOperationException("CRITICAL EXCEPTION: failed to get a mandatory JSON object.");
		}
	}

	/**
	 * Retrieves a mandatory JSON object from the specified <code>jsonArray</code> object.
	 * 
	 * @param jsonArray
	 *            The array containing the object we want to get.
	 * @param index
	 *            The index specifying the position of the wanted object in the array.
	 * @return The retrieved JSON object.
	 */
	public static JSONObject getRequiredJSONObject(JSONArray jsonArray, int index) {
		AssertionHandler.assertIllegalArgument(jsonArray != null, "The JSON object cannot be null");
		try {
			// Unlike getRequiredString and getRequiredInt for arrays, this method does not check
			// the index against the array bounds first.
			return jsonArray.getJSONObject(index);
		} catch (JSONException e) {
			throw new UnsupportedOperationException("CRITICAL EXCEPTION: failed to get a mandatory JSON object.");
		}
	}

}
