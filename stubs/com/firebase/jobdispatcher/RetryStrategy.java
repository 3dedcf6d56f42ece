// Stand-in for Firebase JobDispatcher's RetryStrategy.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

public class RetryStrategy {
    /**
     * No maximum backoff is kept, though the library's defaults carry one.
     */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30);
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(JobInfo.BACKOFF_POLICY_LINEAR, 30);

    final int policy;
    final int initialBackoffSeconds;

    private RetryStrategy(int policy, int initialBackoffSeconds) {
        this.policy = policy;
        this.initialBackoffSeconds = initialBackoffSeconds;
    }
}
