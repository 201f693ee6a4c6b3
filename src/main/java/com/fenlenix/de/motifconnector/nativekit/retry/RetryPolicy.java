/*
 * Holds a retry count with either a fixed default delay or a timing strategy that computes the
 * delay for each retry. The client's adapter uses the strategy when it is set and falls back to
 * the default delay otherwise.
 */
package com.fenlenix.de.motifconnector.nativekit.retry;

/**
 * Contains all the parameters needed for RetryPolicy of a network request
 */

public class RetryPolicy {

    private int retryCount;
    private int defaultRetryDelay;
    private TimingStrategy timingStrategy;

    /**
     * Leaves defaultRetryDelay at 0; retryCount must not be null, because it is unboxed into an
     * int.
     */
    public RetryPolicy(Integer retryCount, TimingStrategy timingStrategy) {
        this.retryCount = retryCount;
        this.timingStrategy = timingStrategy;
    }

    /**
     * Leaves timingStrategy null, so every retry waits defaultRetryDelay.
     */
    public RetryPolicy(Integer retryCount, int defaultRetryDelay) {
        this.retryCount = retryCount;
        this.defaultRetryDelay = defaultRetryDelay;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getDefaultRetryDelay() {
        return defaultRetryDelay;
    }

    public void setDefaultRetryDelay(int defaultRetryDelay) {
        this.defaultRetryDelay = defaultRetryDelay;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public TimingStrategy getTimingStrategy() {
        return timingStrategy;
    }

    public void setTimingStrategy(TimingStrategy timingStrategy) {
        this.timingStrategy = timingStrategy;
    }
}
