/*
 * Carries either the bytes of a response or the exception that ended it. failure leaves the data
 * null, while of stores both values exactly as given.
 */
package com.fenlenix.de.motifconnector;

public class ResponseData {

    private byte[] data;
    private Exception error;

    private ResponseData(byte[] result, Exception errorDescription) {
        this.data = result;
        this.error = errorDescription;
    }

    public static ResponseData failure(Exception error) {
        return new ResponseData(null, error);
    }

    public static ResponseData of(byte[] data, Exception error) {
        return new ResponseData(data, error);
    }

    public byte[] getData() {
        return data;
    }

    public Exception getError() {
        return error;
    }
}
