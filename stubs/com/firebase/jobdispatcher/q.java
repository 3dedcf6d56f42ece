// Stand-in for Firebase JobDispatcher's JobParameters (shrunk q), over the platform's JobParameters.
package com.firebase.jobdispatcher;

import android.app.job.JobParameters;

public class q {
    public final JobParameters params;

    q(JobParameters params) {
        this.params = params;
    }
}
