/*
 * A dialog button listener that ends the new-configuration screen through finishWithQuickDelay on
 * currentActivity, which must be a NewConfigurationActivity or the cast throws.
 */
package brian.waako;

import android.content.DialogInterface;

import com.zalrimex.wifin.NewConfigurationActivity;

/**
 * Without the permission no configuration is saved, so the screen closes.
 */
public class DenyPermissionListener implements DialogInterface.OnClickListener {

    public DenyPermissionListener(NewConfigurationActivity.LoginSimulator simulator) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((NewConfigurationActivity) NewConfigurationActivity.currentActivity).finishWithQuickDelay();
    }
}
