/*
 * Grant-button handler of the permission dialog: it opens the write-settings screen for this
 * package, then continues the page analysis through the simulator.
 */
package brian.waako;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.zalrimex.wifin.NewConfigurationActivity;

/**
 * Opens the system screen that lets the app write settings, and goes on with the loaded page, whose
 * dialog waits for the user's return.
 */
public class GrantPermissionListener implements DialogInterface.OnClickListener {
    private final NewConfigurationActivity.LoginSimulator simulator;

    public GrantPermissionListener(NewConfigurationActivity.LoginSimulator simulator) {
        this.simulator = simulator;
    }

    /**
     * ACTION_MANAGE_WRITE_SETTINGS exists from API 23, hence the M target; the activity is taken
     * from the static currentActivity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = NewConfigurationActivity.currentActivity;
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
        // startActivity returns at once, so handlePageLoaded runs while the settings screen is
        // opening, not after the user returns.
        simulator.handlePageLoaded();
    }
}
