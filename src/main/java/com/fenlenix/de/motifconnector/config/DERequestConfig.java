/*
 * Holds a fixed retry count and default delay, plus an optional timing strategy that can be
 * replaced at any time. getRetryDelay uses the strategy's answer whenever a strategy is set.
 */
package com.fenlenix.de.motifconnector.config;

/**
 * Retry settings of a single request; they replace the server configuration's ones.
 */
public class DERequestConfig {

    /**
     * Gives the delay before each retry.
     */
    public interface RetryTimingStrategy {

        int getRetryTime(int retry);
    }

    private final int retryCount;
    private final int defaultRetryDelay;
    private RetryTimingStrategy timingStrategy;

    public DERequestConfig(int retryCount, int defaultRetryDelay) {
        this.retryCount = retryCount;
        this.defaultRetryDelay = defaultRetryDelay;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * @return the timing strategy's delay for this retry when one is set, the default delay otherwise
     */
    public int getRetryDelay(int retry) {
        // Example: new DERequestConfig(3, 1000) gives 1000 for every retry. After
        // setTimingStrategy(r -> r * 500), retry 2 gives 1000 and retry 4 gives 2000.
        return timingStrategy != null ? timingStrategy.getRetryTime(retry) : defaultRetryDelay;
    }

    public void setTimingStrategy(RetryTimingStrategy timingStrategy) {
        this.timingStrategy = timingStrategy;
    }
}
