package com.fenlenix.de.motifconnector.nativekit.retry;

/**
 * Defines a behavior for a retry request timing strategy
 */

public interface TimingStrategy {

    /**
     * Calculates the delay between one request and the next one
     * @param retries The number of retries made
     * @return The delay before the next request is made
     */
    int getRetryDelay(int retries);
}
