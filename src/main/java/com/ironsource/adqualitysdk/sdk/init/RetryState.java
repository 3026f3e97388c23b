/*
 * Holds retry bookkeeping: an attempt count, a maximum attempt count and two time values. All of
 * them are set only by the constructor and read through getters.
 */
package com.ironsource.adqualitysdk.sdk.init;

public final class RetryState {
    private int attempts;
    private int maxAttempts;
    private long lastTime;
    private long nextTime;

    public RetryState(int attempts, int maxAttempts, long lastTime, long nextTime) {
        this.attempts = attempts;
        this.maxAttempts = maxAttempts;
        this.lastTime = lastTime;
        this.nextTime = nextTime;
    }

    /**
     * Leaves every field at its default value of 0.
     */
    public RetryState() {
    }

    public final int getAttempts() {
        return this.attempts;
    }

    public final long getLastTime() {
        return this.lastTime;
    }

    public final long getNextTime() {
        return this.nextTime;
    }

    public final int getMaxAttempts() {
        return this.maxAttempts;
    }
}
