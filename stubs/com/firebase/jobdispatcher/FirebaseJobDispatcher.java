// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: newJobBuilder() makes a job
// builder, schedule(job) schedules it through the driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        return driver.schedule(job);
    }
}
