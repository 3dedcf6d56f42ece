// Stand-in for Firebase JobDispatcher's JobService: a platform JobService that hands
// onStartJob/onStopJob on with the dispatcher's JobParameters.
package com.firebase.jobdispatcher;

/**
 * Built on the platform JobService rather than the library's plain Service, so a subclass ends a
 * job with the inherited jobFinished and job.params.
 */
public abstract class JobService extends android.app.job.JobService {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }
}
