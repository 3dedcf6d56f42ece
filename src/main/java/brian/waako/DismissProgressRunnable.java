/*
 * Dismisses the activity's progressDialog when it is set; a null dialog is skipped, so the
 * runnable may run before one exists.
 */
package brian.waako;

import com.zalrimex.wifin.NewConfigurationActivity;

public class DismissProgressRunnable implements Runnable {
    private final NewConfigurationActivity activity;

    public DismissProgressRunnable(NewConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null) activity.progressDialog.dismiss();
    }
}
