// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: a() makes a job builder, b(job)
// schedules it through the driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder a() {
        return new Job.Builder();
    }

    public int b(Job job) {
        return driver.schedule(job);
    }
}
