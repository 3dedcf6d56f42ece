/*
 * Cancel handler for the WRITE_SETTINGS prompt. It finishes whichever NewConfigurationActivity is
 * current, reading it from the static field, through finishQuickly.
 */
package com.neerware;

import android.content.DialogInterface;

import com.zalrimex.neerwifi.NewConfigurationActivity;

/**
 * Without WRITE_SETTINGS no configuration is saved: the activity leaves.
 */
public class CancelWriteSettingsListener implements DialogInterface.OnClickListener {

    public CancelWriteSettingsListener(NewConfigurationActivity.NewConfigManager manager) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((NewConfigurationActivity) NewConfigurationActivity.currentActivity).finishQuickly();
    }
}
