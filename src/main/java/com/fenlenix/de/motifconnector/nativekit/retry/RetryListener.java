/*
 * Receives the current retry count and delay before a request is retried.
 */
package com.fenlenix.de.motifconnector.nativekit.retry;

public interface RetryListener {

    void onBeforeRetry(int currentRetryCount, int delay);

}
