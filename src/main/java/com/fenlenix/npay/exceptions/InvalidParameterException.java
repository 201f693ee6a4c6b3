/*
 * Signals a present but unusable parameter, tagged with the error code INVALID_PARAMETER.
 */
package com.fenlenix.npay.exceptions;

public class InvalidParameterException extends PluginException {

    public InvalidParameterException(String paramName){
        super("INVALID_PARAMETER", "invalid parameter "+paramName);
    }
}
