/*
 * Signals an absent required parameter, tagged with the error code MISSING_PARAMETER.
 */
package com.fenlenix.npay.exceptions;

public class MissingParameterException extends PluginException {

    public MissingParameterException(String paramName){
        super("MISSING_PARAMETER", "Missing parameter "+paramName);
    }
}
