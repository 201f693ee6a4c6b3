package com.fenlenix.de.motifconnector;

/**
 * An interface that allows to receive calls on a custom implementation upon server responses.
 */
public interface DEServerDelegate {

    /**
     * This method shall be invoked when a server response is received.
     *
     * @param result The server response
     * @param request The server request that produced the result provided in the result parameter
     */
    void HandleSuccessResult(DEServerResultSuccess result, DEServerRequest request);

    /**
     * This method shall be invoked when an error occurs.
     *
     * @param result The response describing the error
     * @param request The server request that produced the result provided in the result parameter
     */
    void HandleErrorResult(DEServerResultFailure result, DEServerRequest request);

    /**
     * This method is invoked before executing a request retry.
     *
     * @param previousAttemptResult The result of the previous attempt to execute the request.
     * @param request The request to be executed
     * @param retryAttemptsExecuted The number of execution attempts before executing the next retry
     * @param maxAttempts The total number of execution attempts that will be executed, including the next one
     */
    void onBeforeRetry(
            DEServerResultFailure previousAttemptResult, DEServerRequest request, int retryAttemptsExecuted, int maxAttempts);
}
