package com.neerware;

import com.zalrimex.neerwifi.NewConfigurationActivity;

public class QuickFinishRunnable implements Runnable {

    private final NewConfigurationActivity activity;

    public QuickFinishRunnable(NewConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GeneralUtilities.sleep(500);
        activity.finish();
    }
}
