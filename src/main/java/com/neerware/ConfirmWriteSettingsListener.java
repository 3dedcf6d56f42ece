/*
 * OK handler for the WRITE_SETTINGS prompt on the new-configuration screen, which works through
 * the shared NewConfigManager.
 */
package com.neerware;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.zalrimex.neerwifi.NewConfigurationActivity;

/**
 * Opens the screen that grants WRITE_SETTINGS and goes on with the page meanwhile.
 */
public class ConfirmWriteSettingsListener implements DialogInterface.OnClickListener {

    private final NewConfigurationActivity.NewConfigManager manager;

    public ConfirmWriteSettingsListener(NewConfigurationActivity.NewConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // ACTION_MANAGE_WRITE_SETTINGS with a package URI opens the system page for this app only;
        // the activity is read from the static currentActivity.
        NewConfigurationActivity.currentActivity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + NewConfigurationActivity.currentActivity.getPackageName())));
        // This is called right after the settings screen starts, not when the user returns, so the
        // page work does not wait for the grant.
        manager.handlePageLoaded();
    }
}
