/*
 * Forwards page events to the simulator. On each finished load it stores the URL, runs the
 * simulator's JavaScript and schedules the analysis at most once. Load errors go to
 * handleLoadError with the code and the failing URL.
 */
package brian.waako;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrimex.wifin.NewConfigurationActivity;

/**
 * Hands the page events of the new-configuration screen's WebView to its simulator.
 */
public class SimulatorWebViewClient extends WebViewClient {
    private final NewConfigurationActivity.LoginSimulator simulator;

    public SimulatorWebViewClient(NewConfigurationActivity.LoginSimulator simulator) {
        this.simulator = simulator;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Stored before the JavaScript runs, so the simulator has the loaded page's address when
        // it works on it.
        simulator.urlAfterLoad = url;
        simulator.runJavascript();
        // onPageFinished can fire more than once, for example across redirects; the flag keeps the
        // analysis from being scheduled twice.
        if (!simulator.analysisScheduled) simulator.scheduleAnalysis();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        simulator.handleLoadError(errorCode, failingUrl);
    }
}
