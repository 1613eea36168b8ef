/*
 * Handle that RateLimiter hands to an admitted sender. Each handle takes a unique id from the
 * limiter's shared counter; toString shows this id. start stamps the time that getElapsed measures
 * from. finish passes the handle back to the limiter.
 */
package t3.utils.tasks;

/**
 * The handle RateLimiter gives an admitted sender; finish releases its slot to the next waiting one.
 */
class RateLimitedHandle implements TaskHandle {
    private final RateLimiter limiter;
    private final long id = RateLimiter.COUNTER.incrementAndGet();
    /**
     * Volatile because start and getElapsed may run on different threads; getElapsed measures from
     * the last start call.
     */
    private volatile long startedAt;
    private volatile String message = "";

    RateLimitedHandle(RateLimiter limiter) {
        this.limiter = limiter;
    }

    @Override
    public void start() {
        startedAt = System.currentTimeMillis();
    }

    @Override
    public void finish() {
        // Passes this exact handle, so the limiter can tell which admitted sender is giving up its
        // slot.
        limiter.release(this);
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public long getElapsed() {
        return System.currentTimeMillis() - startedAt;
    }

    @Override
    public String toString() {
        return "handle " + id;
    }
}
