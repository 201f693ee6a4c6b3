package com.fenlenix.de.motifconnector;

/**
 * Exception thrown when a DE server call is attempted while there is no data connection available
 */
public class NoDataConnectionException extends Exception {
	
	/**
	 * Package-private, so only code in this package can create it.
	 */
	NoDataConnectionException(String message) {
        super(message);
    }
}
