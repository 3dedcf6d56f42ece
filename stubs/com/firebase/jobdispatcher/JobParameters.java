// Stand-in for Firebase JobDispatcher's JobParameters, over the platform's JobParameters.
package com.firebase.jobdispatcher;

/**
 * The library's JobParameters is an interface with getTag, getExtras and the like; here only the
 * platform parameters are held.
 */
public class JobParameters {
    public final android.app.job.JobParameters params;

    JobParameters(android.app.job.JobParameters params) {
        this.params = params;
    }
}
