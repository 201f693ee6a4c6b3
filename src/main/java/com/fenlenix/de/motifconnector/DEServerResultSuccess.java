package com.fenlenix.de.motifconnector;

import org.json.JSONObject;

/**
 * Contains detailed information describing the result of a server request execution.
 */
public interface DEServerResultSuccess {

    /**
     * Returns the response as a JSON object.
     *
     * @return The response as a JSON object.<br><b>Note</b>: returns <code>null</code> if an exception occurs
     * (e.g. bad format of the response).
     * @see #asString()
     * @see #getRawData()
     */
    JSONObject asJSONObject();

    /**
     * Returns the response as a string in the form of the UTF-8 charset.
     *
     * @return The response as a string in the form of the UTF-8 charset.<br><b>Note</b>: returns <code>null</code>
     * if an exception occurs (e.g. invalid charset).
     * @see #getRawData()
     * @see #asJSONObject()
     */
    String asString();

    /**
     * Returns the result as a raw binary data array.
     *
     * @return The server response as a raw binary data array.<br><b>Note</b>: returns <code>null</code> if an
     * exception occurs.
     * @see #asJSONObject()
     * @see #asString()
     */
    byte[] getRawData();

    /**
     * Returns a boolean value indicating if the server response indicates an error occurred on the server-side.
     *
     * @return <code>true</code> if an error occurred on the server-side.
     */
    boolean isMotifError();
}
