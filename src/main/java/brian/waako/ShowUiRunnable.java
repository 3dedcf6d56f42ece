/*
 * Sets the visibility of two buttons on currentActivity from hasSubmitTag; it touches views, so it
 * runs on the UI thread.
 */
package brian.waako;

import android.view.View;

import com.agm.automaticwifiweblogin.R;
import com.zalrimex.wifin.NewConfigurationActivity;

/**
 * Shows the buttons once the analysis has found a submit tag.
 */
public class ShowUiRunnable implements Runnable {
    private final NewConfigurationActivity.LoginSimulator simulator;

    public ShowUiRunnable(NewConfigurationActivity.LoginSimulator simulator) {
        this.simulator = simulator;
    }

    @Override
    public void run() {
        boolean found = simulator.hasSubmitTag();
        // Without a submit tag the new-configuration button keeps its layout space (INVISIBLE),
        // while the simulation button gives it up (GONE).
        NewConfigurationActivity.currentActivity.findViewById(R.id.fab_new_configuration)
                .setVisibility(found ? View.VISIBLE : View.INVISIBLE);
        NewConfigurationActivity.currentActivity.findViewById(R.id.fab_login_sim)
                .setVisibility(found ? View.VISIBLE : View.GONE);
    }
}
