// Stand-in for Firebase JobDispatcher's JobService (shrunk r): a platform JobService that hands
// onStartJob/onStopJob to the shrunk callbacks a(q)/b(q).
package com.firebase.jobdispatcher;

import android.app.job.JobParameters;
import android.app.job.JobService;

public abstract class r extends JobService {

    public abstract boolean a(q job);

    public abstract boolean b(q job);

    @Override
    public boolean onStartJob(JobParameters params) {
        return a(new q(params));
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return b(new q(params));
    }
}
