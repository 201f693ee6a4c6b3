package com.fenlenix.de.motifconnector;

/**
 * A callback interface to retrieve async response from a requestTaskClass call
 */
public interface ResponseListener {

    /**
     * ServerRequestTask calls this on the main thread with the request that produced the result.
     */
    void onSuccess(DEServerResultSuccess result, DEServerRequest request);


    void onFailure(DEServerResultFailure result, DEServerRequest request);
}
