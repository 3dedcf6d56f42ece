// Stand-in for Firebase JobDispatcher's Job and Job.Builder.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class Job {
    Class<? extends JobService> service;
    String tag;
    boolean recurring;
    int lifetime = 1;
    Trigger trigger;
    boolean replaceCurrent;
    RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
    Bundle extras;
    int[] constraints = new int[0];

    public static class Builder {
        private final Job job = new Job();

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        // 1 = until next boot, 2 = forever (kept across reboots)
        public Builder setLifetime(int lifetime) {
            job.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            job.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            job.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            job.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            job.extras = extras;
            return this;
        }

        // 1 = unmetered network, 2 = any network, 4 = charging, 8 = device idle
        public Builder setConstraints(int... constraints) {
            job.constraints = constraints;
            return this;
        }

        /**
         * build hands back the builder's one Job object, so setters called afterwards change a job
         * already built, and a second build returns that same object; the library's build makes a
         * new Job each time.
         */
        public Job build() {
            if (job.service == null || job.tag == null || job.trigger == null) {
                throw new IllegalStateException("A job needs a service, a tag and a trigger");
            }
            return job;
        }
    }
}
