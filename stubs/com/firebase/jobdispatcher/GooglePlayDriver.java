// Stand-in for Firebase JobDispatcher's GooglePlayDriver: hands jobs to the platform JobScheduler,
// the job id being the tag's hash.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

public class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    int schedule(Job job) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return 2; // no driver available
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int id = job.tag.hashCode();
        // Tags whose hashCodes collide share one job id here; the library's driver keys jobs by
        // the tag string itself.
        if (!job.replaceCurrent) {
            for (JobInfo pending : scheduler.getAllPendingJobs()) {
                if (pending.getId() == id) {
                    return 0;
                }
            }
        }
        JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(context, job.service))
                .setPersisted(job.lifetime == 2)
                .setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L, job.retryStrategy.policy);
        if (job.recurring) {
            // Recurring jobs take only windowEnd as the period, so windowStart is ignored here;
            // the library's driver uses it to set the flex window.
            builder.setPeriodic(job.trigger.windowEnd * 1000L);
        } else {
            builder.setMinimumLatency(job.trigger.windowStart * 1000L)
                    .setOverrideDeadline(job.trigger.windowEnd * 1000L);
        }
        for (int constraint : job.constraints) {
            if (constraint == 1) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
            } else if (constraint == 2) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            } else if (constraint == 4) {
                builder.setRequiresCharging(true);
            } else if (constraint == 8) {
                builder.setRequiresDeviceIdle(true);
            }
        }
        if (job.extras != null) {
            PersistableBundle extras = new PersistableBundle();
            for (String key : job.extras.keySet()) {
                Object value = job.extras.get(key);
                if (value instanceof Integer) {
                    extras.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    extras.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    extras.putBoolean(key, (Boolean) value);
                } else if (value != null) {
                    extras.putString(key, value.toString());
                }
            }
            builder.setExtras(extras);
        }
        return scheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS ? 0 : 1;
    }
}
