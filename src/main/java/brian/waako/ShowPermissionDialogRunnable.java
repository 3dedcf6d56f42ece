/*
 * Builds and shows a non-cancellable permission dialog with the given message, wiring the grant
 * and cancel buttons to the listeners passed in. It creates views, so it runs on the UI thread
 * with an activity that is still alive.
 */
package brian.waako;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.agm.automaticwifiweblogin.R;
import com.zalrimex.wifin.NewConfigurationActivity;

public class ShowPermissionDialogRunnable implements Runnable {
    private final BaseActivity activity;
    private final String message;
    private final DialogInterface.OnClickListener grantListener;
    private final DialogInterface.OnClickListener denyListener;

    public ShowPermissionDialogRunnable(NewConfigurationActivity.LoginSimulator simulator, BaseActivity activity,
                                        String message, DialogInterface.OnClickListener grantListener,
                                        DialogInterface.OnClickListener denyListener) {
        this.activity = activity;
        this.message = message;
        this.grantListener = grantListener;
        this.denyListener = denyListener;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.grant_permission, grantListener)
                .setNegativeButton(android.R.string.cancel, denyListener)
                .show();
    }
}
