// Stand-in for Firebase JobDispatcher's RetryStrategy (shrunk w): a = default exponential, b = default linear.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

public class w {
    public static final w a = new w(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30);
    public static final w b = new w(JobInfo.BACKOFF_POLICY_LINEAR, 30);

    final int policy;
    final int initialBackoffSeconds;

    private w(int policy, int initialBackoffSeconds) {
        this.policy = policy;
        this.initialBackoffSeconds = initialBackoffSeconds;
    }
}
