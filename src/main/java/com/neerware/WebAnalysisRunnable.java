/*
 * Meant for a background thread, since it blocks in Thread.sleep until the analysis ends or the
 * time runs out.
 */
package com.neerware;

import com.agm.automaticwifiweblogin.R;
import com.zalrimex.neerwifi.NewConfigurationActivity;

/**
 * Waits for the analysis; if it is not done within the activity's timeout, the activity ends with
 * error_time_out. An interrupt (onDestroy) ends the wait quietly.
 */
public class WebAnalysisRunnable implements Runnable {

    private final NewConfigurationActivity activity;

    public WebAnalysisRunnable(NewConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Polls every 500 ms against timeout in milliseconds. For example, a timeout of 3000
            // allows at most six sleeps, and a finished analysis stops the loop at the next check.
            for (int waited = 0; waited < activity.timeout && !activity.done; waited += 500)
                Thread.sleep(500);
        } catch (InterruptedException e) {
            return;
        }
        // Checked again because the loop also ends when the time runs out; only then is the
        // timeout message shown.
        if (!activity.done)
            activity.runOnUiThread(new MessageFinishRunnable(activity, activity.getString(R.string.error_time_out)));
    }
}
