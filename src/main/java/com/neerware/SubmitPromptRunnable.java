/*
 * Builds and shows a dialog on the current NewConfigurationActivity, so it must run on the UI
 * thread.
 */
package com.neerware;

import android.app.AlertDialog;

import com.agm.automaticwifiweblogin.R;
import com.zalrimex.neerwifi.NewConfigurationActivity;

/**
 * The page needs no credentials: asks whether to save it as it is.
 */
public class SubmitPromptRunnable implements Runnable {

    public SubmitPromptRunnable(NewConfigurationActivity.NewConfigManager manager) {
    }

    @Override
    public void run() {
        final NewConfigurationActivity activity = (NewConfigurationActivity) NewConfigurationActivity.currentActivity;
        // The dialog cannot be cancelled, so the page is either saved through
        // saveConfigFromActivity or left through CancelClickListener; back and outside taps do
        // nothing.
        new AlertDialog.Builder(activity).setMessage(R.string.save_without_credentials).setCancelable(false)
                .setPositiveButton(R.string.save, (dialog, which) -> NewConfigurationActivity.saveConfigFromActivity(activity))
                .setNegativeButton(android.R.string.cancel, new NewConfigurationActivity.CancelClickListener()).show();
    }
}
