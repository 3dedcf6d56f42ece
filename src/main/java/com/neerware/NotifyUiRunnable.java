/*
 * Runnable that reveals the two action buttons on the current NewConfigurationActivity. It touches
 * views, so it must run on the UI thread.
 */
package com.neerware;

import android.view.View;

import com.agm.automaticwifiweblogin.R;
import com.zalrimex.neerwifi.NewConfigurationActivity;

/**
 * Shows both buttons once a submit tag has been found.
 */
public class NotifyUiRunnable implements Runnable {

    private final NewConfigurationActivity.NewConfigManager manager;

    public NotifyUiRunnable(NewConfigurationActivity.NewConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // This runnable only shows the buttons, never hides them; while no submit tag has been
        // found, it changes nothing.
        if (manager.hasFoundSubmitTag()) {
            NewConfigurationActivity.currentActivity.findViewById(R.id.fab_new_configuration).setVisibility(View.VISIBLE);
            NewConfigurationActivity.currentActivity.findViewById(R.id.fab_login_sim).setVisibility(View.VISIBLE);
        }
    }
}
