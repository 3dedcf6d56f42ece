/*
 * Button listener whose only action is the manager's cancelTimer, the same call AnalysisTimerTask
 * makes when a round finds a submit tag.
 */
package com.neerware;

import android.view.View;

import com.zalrimex.neerwifi.NewConfigurationActivity;

/**
 * Goes on from the page as it is: the credentials dialog or submit prompt (again).
 */
public class NewConfigClickListener implements View.OnClickListener {

    private final NewConfigurationActivity.NewConfigManager manager;

    public NewConfigClickListener(NewConfigurationActivity.NewConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View view) {
        manager.cancelTimer();
    }
}
