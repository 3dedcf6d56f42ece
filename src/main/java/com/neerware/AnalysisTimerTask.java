/*
 * Timer task that drives the new-configuration screen's analysis through the shared
 * NewConfigManager, one round per timer tick.
 */
package com.neerware;

import com.zalrimex.neerwifi.NewConfigurationActivity;

import java.util.TimerTask;

/**
 * One analysis round: asks the page for its HTML (it arrives in processHTML) and, on the UI
 * thread where the WebView lives, analyses the HTML received so far. The first round that finds a
 * submit tag (not-sure ones included) ends the analysis through cancelTimer. Once the activity
 * is done or finishing the task cancels itself.
 */
public class AnalysisTimerTask extends TimerTask {

    private final NewConfigurationActivity.NewConfigManager manager;

    public AnalysisTimerTask(NewConfigurationActivity.NewConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The activity is read from the static currentActivity on every run, so each round uses
        // whichever instance is current at that moment.
        final NewConfigurationActivity activity = (NewConfigurationActivity) NewConfigurationActivity.currentActivity;
        // The timer thread only posts work here; every manager call then runs on the UI thread.
        activity.runOnUiThread(() -> {
            if (activity.done || activity.isFinishing()) {
                cancel();
                return;
            }
            // The order matters: useNotSureTags runs before notifyUiThread and the submit check,
            // so not-sure tags already count as found in this same round.
            manager.runJavascript();
            manager.analyzeHtml();
            manager.useNotSureTags();
            manager.notifyUiThread();
            if (manager.hasFoundSubmitTag()) {
                // Setting done before cancelling also ends WebAnalysisRunnable's timeout wait, and
                // any round already queued cancels itself when it sees the flag.
                activity.done = true;
                manager.cancelTimer();
            }
        });
    }
}
