/*
 * Runnable meant for the UI thread, as WebAnalysisRunnable uses it through runOnUiThread, since it
 * shows a Toast and finishes the activity.
 */
package com.neerware;

import android.widget.Toast;

import com.zalrimex.neerwifi.NewConfigurationActivity;

/**
 * Ends the analysis, shows the message and finishes the activity shortly after.
 */
public class MessageFinishRunnable implements Runnable {

    private final NewConfigurationActivity activity;
    private final String message;

    public MessageFinishRunnable(NewConfigurationActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // Setting done first makes any analysis round still queued cancel itself.
        activity.done = true;
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        activity.finishQuickly();
    }
}
