package com.valvovo.service;

import android.os.Build;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.valvovo.util.AppUtils;

/**
 * Job hook that starts the sign-in service with false; onStartJob then returns false and onStopJob returns true.
 */
public class MyJobService extends JobService {
    private String logTag = MyJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters job) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        AppUtils.startSignInService(getBaseContext(), false);
        }
        AppUtils.startSignInService(getBaseContext(), false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return true;
    }
}
