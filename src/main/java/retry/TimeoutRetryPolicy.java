package retry;

/**
 * The same policy as RetryPolicy, under the name some callers use.
 */
public class TimeoutRetryPolicy extends RetryPolicy {

    public TimeoutRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
