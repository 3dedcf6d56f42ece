// Stand-in for Firebase JobDispatcher's Job and Job.Builder (shrunk builder names as AppUtils calls them).
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class Job {
    Class<? extends r> service;
    String tag;
    boolean recurring;
    int lifetime = 1;
    x trigger;
    boolean replaceCurrent;
    w retryStrategy = w.a;
    Bundle extras;
    int[] constraints = new int[0];

    public static class Builder {
        private final Job job = new Job();

        public Builder a(Class<? extends r> service) {
            job.service = service;
            return this;
        }

        public Builder a(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder b(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        // 1 = until next boot, 2 = forever (kept across reboots)
        public Builder a(int lifetime) {
            job.lifetime = lifetime;
            return this;
        }

        public Builder a(x trigger) {
            job.trigger = trigger;
            return this;
        }

        public Builder a(boolean replaceCurrent) {
            job.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder a(w retryStrategy) {
            job.retryStrategy = retryStrategy;
            return this;
        }

        public Builder a(Bundle extras) {
            job.extras = extras;
            return this;
        }

        // 1 = unmetered network, 2 = any network, 4 = charging, 8 = device idle
        public Builder a(int[] constraints) {
            job.constraints = constraints;
            return this;
        }

        public Job j() {
            if (job.service == null || job.tag == null || job.trigger == null) {
                throw new IllegalStateException("A job needs a service, a tag and a trigger");
            }
            return job;
        }
    }
}
