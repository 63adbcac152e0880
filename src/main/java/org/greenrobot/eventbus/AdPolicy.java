package org.greenrobot.eventbus;

/**
 * How often a placement's ad may show, as the ad server sets it (none is known here): its event
 * code, an attempt cap, every-n-th, a minimum interval in ms and a retry cap.
 */
public abstract class AdPolicy {
    public abstract int getCode();

    public abstract int getAttempts();

    public abstract int getLimit();

    public abstract long getInterval();

    public abstract int getMaxRetries();
}
