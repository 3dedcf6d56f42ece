/*
 * A timer task that polls the login simulator until its page HTML is present, then runs the parse,
 * index, UI-refresh and timer-cancel steps once, in that order.
 */
package brian.waako;

import com.zalrimex.wifin.NewConfigurationActivity;

import java.util.TimerTask;

/**
 * Waits for the page's HTML, then analyses it into the tag indices and ends the analysis.
 */
public class AnalysisTimerTask extends TimerTask {
    private final NewConfigurationActivity.LoginSimulator simulator;

    public AnalysisTimerTask(NewConfigurationActivity.LoginSimulator simulator) {
        this.simulator = simulator;
    }

    @Override
    public void run() {
        // An empty page leaves the timer running, so the next tick checks again.
        if (simulator.isPageEmpty()) return;
        simulator.parseHtmlTags();
        simulator.applyUnsureIndices();
        simulator.refreshUi();
        // Cancelling comes last, so ticks stop only after the indices and the UI are updated.
        simulator.cancelTimer();
    }
}
