/*
 * A click listener for the login-simulation button that hands each click straight to
 * simulateLoggingIn, with no checks of its own.
 */
package brian.waako;

import android.view.View;

import com.zalrimex.wifin.NewConfigurationActivity;

/**
 * Replays the login on the loaded page with dummy values.
 */
public class LoginSimFabListener implements View.OnClickListener {
    private final NewConfigurationActivity.LoginSimulator simulator;

    public LoginSimFabListener(NewConfigurationActivity.LoginSimulator simulator) {
        this.simulator = simulator;
    }

    @Override
    public void onClick(View v) {
        simulator.simulateLoggingIn();
    }
}
