package com.valvovo.service;

import android.os.Build;

import com.firebase.jobdispatcher.q;
import com.firebase.jobdispatcher.r;
import com.valvovo.util.AppUtils;

/**
 * Job hook that starts the sign-in service with false; a then returns false and b returns true.
 */
public class MyJobService extends r {
    private String logTag = MyJobService.class.getSimpleName();

    @Override
    public boolean a(q job) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        AppUtils.startSignInService(getBaseContext(), false);
        }
        AppUtils.startSignInService(getBaseContext(), false);
        return false;
    }

    @Override
    public boolean b(q job) {
        return true;
    }
}
