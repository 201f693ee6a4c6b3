package com.fenlenix.de.motifconnector;

import com.fenlenix.de.motifconnector.config.DERequestConfig;

/**
 * Represents a request to be sent to the Motif server.
 *
 */
public interface DEServerRequest {

    /**
     * Retrieves the string representation of the request.
     *
     * @return The string representation of the request.
     * @see IDEServerManager#buildServerRequest(org.json.JSONObject)
     */
    String getRequest();

    /**
     * Retrieves the string representation of the request, hidding certain sensitive information (such as passwords)
     * depending on the <i>logLevel</i> provided as a parameter.
     *
     * @param currentLogLevel The current log level at which the request is produced.
     * @return The string representation of the request.<br><b>Note:</b> May contain less information if the log level
     * is inadequate.
     * @see IDEServerManager#buildServerRequest(org.json.JSONObject)
     */
    String getRequest(long currentLogLevel);

    /**
     * Retrieves the session token.
     *
     * @return The string representing the session token.
     */
    String getSid();

    /**
     * Retrieves the request configuration.
     *
     * @return The request configuration.
     */
    DERequestConfig getConfiguration();
}
