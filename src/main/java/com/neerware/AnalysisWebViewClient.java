/*
 * WebViewClient that passes the analysis WebView's finished loads and load errors to the shared
 * NewConfigManager.
 */
package com.neerware;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrimex.neerwifi.NewConfigurationActivity;

/**
 * The first page that is not the redirect URL starts the periodic analysis; load errors go to
 * handleLoadError.
 */
public class AnalysisWebViewClient extends WebViewClient {

    private final NewConfigurationActivity.NewConfigManager manager;

    public AnalysisWebViewClient(NewConfigurationActivity.NewConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // This is recorded on every finished load, redirect loads included, so the manager always
        // holds the latest page URL.
        manager.urlAfterPageLoad = url;
        // timerScheduled keeps later page loads from scheduling a second analysis. The redirect
        // URL is skipped because it is the connectivity check, not the login page.
        if (!manager.timerScheduled && !manager.isRedirectUrl(url))
            manager.scheduleAnalysis();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        manager.handleLoadError(errorCode, failingUrl);
    }
}
