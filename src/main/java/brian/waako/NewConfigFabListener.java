/*
 * Click listener for the new-configuration button; each click runs handlePageLoaded again on the
 * page already loaded, the same call the grant-permission path makes.
 */
package brian.waako;

import android.view.View;

import com.zalrimex.wifin.NewConfigurationActivity;

/**
 * Opens the dialog for the fields found again.
 */
public class NewConfigFabListener implements View.OnClickListener {
    private final NewConfigurationActivity.LoginSimulator simulator;

    public NewConfigFabListener(NewConfigurationActivity.LoginSimulator simulator) {
        this.simulator = simulator;
    }

    @Override
    public void onClick(View v) {
        simulator.handlePageLoaded();
    }
}
