/*
 * Checked exception that wraps another exception; NPayErrorUtils maps it to
 * REQUEST_RESPONSE_PARSE.
 */
package com.fenlenix.nexi.pay.sdk.error;

public class JSONParseException extends Exception {
	public JSONParseException(Exception e) {
		super(e);
	}
}
