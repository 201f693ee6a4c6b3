/*
 * Declares one method that turns a raw response body, any exception and the headers into
 * ResponseData.
 */
package com.fenlenix.de.motifconnector.response;

import com.fenlenix.de.motifconnector.ResponseData;

import org.apache.http.Header;

public interface ResponseParser {
    ResponseData parse(byte[] buffer, Exception exception, Header[] headers);
}
