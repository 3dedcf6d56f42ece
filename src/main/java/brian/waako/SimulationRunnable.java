/*
 * A watchdog that sleeps timeoutMillis on the thread running it, then ends the screen with the
 * timeout message.
 */
package brian.waako;

import com.agm.automaticwifiweblogin.R;
import com.zalrimex.wifin.NewConfigurationActivity;

/**
 * Ends the screen when the page is still loading or being analysed after the timeout.
 */
public class SimulationRunnable implements Runnable {
    private final NewConfigurationActivity activity;

    public SimulationRunnable(NewConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        NetworkStateHelper.sleep(activity.timeoutMillis);
        // It acts only while the activity is alive and the progress dialog still shows; a
        // dismissed dialog means loading finished in time, so nothing happens.
        if (!activity.isFinishing() && activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.finishWithMessage(activity.getString(R.string.page_load_timeout));
        }
    }
}
