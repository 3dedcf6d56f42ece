/*
 * Records how a user signs in to the captive sign-in page of the current Wi-Fi network, then saves
 * that recording for the network. onCreate binds the process to the network passed in the intent,
 * then starts a background check. If the check passes, the sign-in page is loaded in a WebView,
 * and after each page load an injected script reports events back through JsInterface into
 * capturedEvents. The action button first starts recording and a seconds counter. Its second press
 * turns the events into JSON, stores them with the network's SSID and BSSID through WifiDbUtil,
 * and closes the activity.
 */
package com.valvovo.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.agm.automaticwifiweblogin.R;
import com.valvovo.clonedLibrary.floatingTextButton.FloatingTextButton;
import com.valvovo.notification.AddNetworkNotifier;
import com.valvovo.notification.FailedSignInNotifier;
import com.valvovo.session.SessionState;
import com.valvovo.util.AppUtils;
import com.valvovo.util.NetworkUtil;
import com.valvovo.util.WifiDbUtil;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class AddNetworkActivity extends AppCompatActivity {

    /**
     * Only this exact address is loaded; showSignInPage throws if the value is changed.
     */
    static String connectivityCheckUrl = "http://www.google.com/";
    static String LOG_TAG = AddNetworkActivity.class.getSimpleName() + "Panther";
    WebView webView;
    RelativeLayout loadingLayout;
    FloatingTextButton actionButton;
    TextView statusText;
    View blurView;
    /**
     * Toggled by the first action-button press; the second press reads it to save and finish.
     */
    boolean recording = false;
    /**
     * Set in onDestroy so the timer thread stops looping and a late network-check result shows no
     * dialog on a dead activity.
     */
    boolean destroyed = false;
    /**
     * Written by the timer thread once per second and read on the UI thread to label the button.
     */
    int elapsedSeconds = 0;
    private ConnectivityManager connectivityManager;
    private WifiInfo wifiInfo;
    /**
     * Filled from the WebView's JavaScript bridge thread and serialized on the UI thread, so every
     * access locks on the list itself.
     */
    private ArrayList<SessionState> capturedEvents = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_network);

        // Without Wi-Fi info there is no SSID or BSSID to save under, so the activity shows an
        // error toast and finishes.
        wifiInfo = NetworkUtil.getWifiInfo(getBaseContext());
        if (wifiInfo != null) {

            // The current SSID is appended straight onto the stored string with no separator, so
            // the setting grows by one SSID per visit.
            String attemptedNetworks = AppUtils.loadSetting(getBaseContext(), "SETTING_KEY_NETWORKS_ATTEMPTED_SETUP", "");
            AppUtils.saveSetting(getBaseContext(), "SETTING_KEY_NETWORKS_ATTEMPTED_SETUP", attemptedNetworks + wifiInfo.getSSID());

            connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Binding the process makes the WebView and the check traffic use the network passed
            // as EXTRA_NETWORK. From M on this is done with bindProcessToNetwork, on Lollipop with
            // the static setProcessDefaultNetwork, and on older versions not at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network network = getIntent().getParcelableExtra("EXTRA_NETWORK");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connectivityManager.bindProcessToNetwork(network);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                }
            }

            initViews();

            // Opening this screen dismisses both prompt notifications, because the user is now
            // acting on them.
            AddNetworkNotifier.cancel(getBaseContext());

            FailedSignInNotifier.cancel(getBaseContext());

            startNetworkCheck();

        } else {
            Toasty.error(this.getBaseContext(), getString(R.string.cannot_access_wifi), Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @SuppressLint("RestrictedApi")
    private void initViews() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.add_network));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        blurView = findViewById(R.id.blur);
        loadingLayout = findViewById(R.id.preparer);
        loadingLayout.setVisibility(View.VISIBLE);
        actionButton = findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Second press: snapshot the captured events under the list lock, store them as a
                // new entry, and finish.
                if (recording) {
                    String jsonList;
                    // The page's bridge thread adds to the list; it is read under the same lock.
                    synchronized (capturedEvents) {
                        jsonList = AppUtils.toJsonList(capturedEvents);
                    }


                    // The entry is keyed by the network's SSID and BSSID, with the flag "true" and
                    // the current time in milliseconds as a string.
                    WifiDbUtil.insertEntry(getBaseContext(), wifiInfo.getSSID(), wifiInfo.getBSSID(), String.valueOf(true), jsonList, String.valueOf(System.currentTimeMillis()));

                    Toasty.success(getBaseContext(), getString(R.string.added), Toast.LENGTH_LONG)
                            .show();

                    finish();

                } else {
                    // First press: remove the overlay that blocked the page, relabel the button,
                    // and start counting seconds.
                    blurView.setVisibility(View.GONE);
                    actionButton.setTitle(getString(R.string.stop_recording));
                    recording = true;
                    startTimer();
                }

            }
        });

        // Until recording starts, the overlay swallows taps on the page and only shows a hint to
        // press start first.
        blurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toasty.info(getBaseContext(), getString(R.string.click_start_when_ready), Toast.LENGTH_SHORT).show();
            }
        });

        statusText = findViewById(R.id.going_on);
        webView = findViewById(R.id.webview);
        webView.setVisibility(View.GONE);
        blurView.setVisibility(View.GONE);
    }

    /**
     * Must run before loadUrl, so the first page load already reaches SignInWebViewClient.
     */
    synchronized void setupWebClients() {
        webView.setDrawingCacheEnabled(true);
        webView.setWebViewClient(new SignInWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    @SuppressLint("SetJavaScriptEnabled")
    synchronized void configureWebSettings() {
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // The injected script reaches JsInterface under the JavaScript name "Pantherce". Both the
        // bridge and JavaScript must be set before the first loadUrl, or the first page gets
        // neither.
        webView.addJavascriptInterface(new JsInterface(this), "Pantherce");


        webView.getSettings().setJavaScriptEnabled(true);

        webView.setVerticalScrollBarEnabled(false);
    }

    /**
     * pingGoogle runs on a worker thread because it does network I/O, and every view change is
     * posted back to the UI thread. A result of 0 shows the sign-in page; any other value shows an
     * error dialog whose button closes the activity.
     */
    void startNetworkCheck() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(() -> statusText.setText(R.string.checking_network_state));
                if (NetworkUtil.pingGoogle() == 0) {
                    runOnUiThread(() -> showSignInPage());
                } else {
                    runOnUiThread(() -> showNotUnlimitedError());
                }
            }

            private void showSignInPage() {
                loadingLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                blurView.setVisibility(View.VISIBLE);
                statusText.setText(R.string.loading_sign_in_page);
                // Settings and clients are applied here rather than in onCreate, so the page is
                // set up only once the check has passed.
                configureWebSettings();
                setupWebClients();
                if (connectivityCheckUrl.equals("http://www.google.com/")) {
                    webView.loadUrl(connectivityCheckUrl);
                } else
                    throw new RuntimeException("Make it google");
            }

            private void showNotUnlimitedError() {
                if (!destroyed) showErrorDialog(getString(R.string.not_unlimited));
            }
        }).start();

    }

    void showErrorDialog(String error) {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.error))
                .content(error)
                .positiveText(getBaseContext().getString(R.string.close))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Each loop sleeps one second and then increments the counter, so the first label reads "(1)".
     * The loop ends only when onDestroy sets destroyed.
     */
    void startTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!destroyed) {
                    AppUtils.sleep(1000L);
                    elapsedSeconds++;

                    runOnUiThread(() -> updateTimerText());
                }
            }

            private void updateTimerText() {
                actionButton.setTitle(getString(R.string.stop_recording) + " (" + elapsedSeconds + ")");
            }
        }).start();
    }

    // Receives the events reported by the script injected into the sign-in page
    public class JsInterface {
        Context context;

        JsInterface(Context context) {
            this.context = context;
        }

        /**
         * Called from page JavaScript on the bridge thread. event must be a decimal integer
         * string, or parseInt throws and nothing is added. This variant records condition as the
         * network name with INITIAL_VALUE retries. Events are added whether or not recording has
         * started, so the saved list covers everything since the bridge was attached.
         */
        @JavascriptInterface
        public void oevc(String event, String condition) {
            SessionState state = new SessionState();
            state.setRetries(SessionState.INITIAL_VALUE);
            state.setState(Integer.parseInt(event));
            state.setNetworkName(condition);
            state.setStartTime(System.currentTimeMillis());
            synchronized (capturedEvents) {
                capturedEvents.add(state);
            }
        }

        @JavascriptInterface
        public void oec(String event) {
            SessionState state = new SessionState();
            state.setRetries(SessionState.UNSET_FLAG);
            state.setState(Integer.parseInt(event));
            state.setStartTime(System.currentTimeMillis());
            synchronized (capturedEvents) {
                capturedEvents.add(state);
            }
        }

        @JavascriptInterface
        public void op() {
        }
    }

    private class SignInWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            statusText.setText(R.string.getting_content);
            loadingLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            injectScript();
            loadingLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        private void injectScript() {
            String injection = WifiDbUtil.getScript(getBaseContext(), 0);
            webView.evaluateJavascript(injection, null);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            if ((getString(R.string.app_name)).length() >= -1) {
                handler.cancel();
            }
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
