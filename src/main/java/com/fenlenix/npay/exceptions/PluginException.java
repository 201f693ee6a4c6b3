/*
 * Base checked exception that pairs a message with a short, machine-readable error code.
 */
package com.fenlenix.npay.exceptions;

public class PluginException extends Exception {
    private final String errorCode;

    public PluginException(String code, String message){
        super(message);
        this.errorCode = code;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
