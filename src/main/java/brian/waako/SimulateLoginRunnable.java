/*
 * Calls simulateLoggingIn and then showCongratulations on the current NewConfigurationActivity, in
 * that order; the cast fails if currentActivity is another activity.
 */
package brian.waako;

import com.zalrimex.wifin.NewConfigurationActivity;

/**
 * For a page with neither a username nor a password field: replays the login, then saves the
 * configuration.
 */
public class SimulateLoginRunnable implements Runnable {
    private final NewConfigurationActivity.LoginSimulator simulator;

    public SimulateLoginRunnable(NewConfigurationActivity.LoginSimulator simulator) {
        this.simulator = simulator;
    }

    @Override
    public void run() {
        simulator.simulateLoggingIn();
        ((NewConfigurationActivity) NewConfigurationActivity.currentActivity).showCongratulations();
    }
}
