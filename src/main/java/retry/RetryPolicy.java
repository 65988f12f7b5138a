package retry;

import com.android.volley.DefaultRetryPolicy;

/**
 * Volley's retry policy: the socket timeout in ms, how many retries, and the backoff multiplier.
 */
public class RetryPolicy extends DefaultRetryPolicy {

    public RetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
