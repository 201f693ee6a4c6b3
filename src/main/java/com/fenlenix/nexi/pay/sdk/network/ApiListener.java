package com.fenlenix.nexi.pay.sdk.network;

/**
 * Receives the outcome of one request; T is the payload type handed to onSuccess.
 */
public interface ApiListener <T> {

    /**
     * Success method. Invoked when the request succeeds.
     *
     * @param response Generic data type for the request
     */
    void onSuccess(T response);


    /**
     * Failure method. Invoked if any errors occur in the request.
     *
     * @param error The error description
     */
    void onFail(NetworkError error);
}
