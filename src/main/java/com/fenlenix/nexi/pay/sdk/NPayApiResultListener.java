package com.fenlenix.nexi.pay.sdk;

/**
 * Listener to notify the result from a process.
 */
public interface NPayApiResultListener<R> {

    /**
     * Callback called in case of success and the data is ready.
     * @param result data relative to the task.
     */
    void onSuccess(final R result);


    /**
     * Callback called in case of error.
     * @param error error that has occurred.
     */
    void onError(final NPayError error);

}
