/*
 * Replays a network's recorded sign-in steps in a WebView, then checks whether the device is
 * online. Each finished page runs the slot 3 script and schedules playNext, which plays one step
 * per STEP_DELAY and pauses while a page loads. After the last step the slot 4 script runs and
 * checkResult waits for pages to settle, while the timeout runnable caps the whole run. Both paths
 * end in finish(), which runs once, drops all callbacks and reports the result to the listener.
 */
package com.valvovo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvovo.database.NetworksDatabase;
import com.valvovo.session.SessionState;
import com.valvovo.session.WifiNetwork;
import com.valvovo.util.AppUtils;
import com.valvovo.util.NetworkUtil;
import com.valvovo.util.WifiDbUtil;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Signs in to a captive portal by replaying the steps recorded for the network (found by the
 * SSID of wifiInfo) in a WebView. Must be created and started on the main looper.
 * The stored scripts are JavaScript function expressions, called as (script)(arguments):
 * slot 1 c(index) clicks a recorded element, slot 2 v(index, value) fills one in, slot 3 lf() runs
 * on every loaded page before its steps, slot 4 rf() runs once after the last step.
 */
public class WifiLoginController {

    private static final String TAG = WifiLoginController.class.getSimpleName();
    // Any captive portal intercepts this page; AddNetworkActivity records from it too.
    private static final String PORTAL_PROBE_URL = "http://www.google.com/";
    /**
     * Milliseconds: 0.7 s between steps, 3 s for a page to settle, 60 s for the whole sign-in.
     */
    private static final long STEP_DELAY = 700, SETTLE_DELAY = 3000, TIMEOUT = 60000;

    private final Context context;
    private final String pageUrl;
    private final WebView webView;
    /**
     * True only for the WebView made by the first constructor; finish() destroys only that one.
     */
    private final boolean ownWebView;
    private final WifiInfo wifiInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<SessionState> steps;
    private boolean ignoreSslErrors = false;
    private ProgressListener listener;
    /**
     * Index of the next step. It survives page loads, so after a step that navigates, replay
     * resumes with the following step.
     */
    private int nextStep = 0;
    private boolean loading = false, replayed = false, finished = false;

    /**
     * Loads the portal in a WebView of its own, with no window.
     */
    public WifiLoginController(Context context, String bssid, WifiInfo wifiInfo) {
        this(context, PORTAL_PROBE_URL, new WebView(context), wifiInfo, true);
        Log.d(TAG, "signing in to " + bssid);
    }

    /**
     * Loads pageUrl in the given WebView, which stays the caller's.
     */
    public WifiLoginController(Context context, String pageUrl, WebView webView, WifiInfo wifiInfo) {
        this(context, pageUrl, webView, wifiInfo, false);
    }

    private WifiLoginController(Context context, String pageUrl, WebView webView, WifiInfo wifiInfo, boolean ownWebView) {
        this.context = context;
        this.pageUrl = pageUrl;
        this.webView = webView;
        this.wifiInfo = wifiInfo;
        this.ownWebView = ownWebView;
        WifiNetwork network = WifiDbUtil.findEntryBySsid(context, wifiInfo);
        ArrayList<SessionState> recorded = null;
        if (network != null) {
            recorded = AppUtils.fromJsonList(network.getSignInData());
            NetworksDatabase db = new NetworksDatabase(context);
            db.open();
            // A missing option gives null, which parseBoolean reads as false, so SSL errors are
            // cancelled unless the option is "true".
            ignoreSslErrors = Boolean.parseBoolean(db.getDetail(network.getNetwork(), "IGNORE_SSL_ERROR"));
            db.close();
        }
        // Never null. An unknown network or unparsed data leaves an empty list, so replay goes
        // straight to the final script.
        steps = recorded != null ? recorded : new ArrayList<SessionState>();
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void startLogin() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new ReplayClient());
        reportProgress(0);
        // A portal that never settles still gets its connectivity check.
        handler.postDelayed(timeout, TIMEOUT);
        // Loaded after the client is set, so the start and finish of this first page reach
        // ReplayClient.
        webView.loadUrl(pageUrl);
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Plays one step, then schedules the next. It pauses while a page loads; onPageFinished
     * schedules it again.
     */
    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            if (finished || loading) return;
            if (nextStep < steps.size()) {
                SessionState step = steps.get(nextStep++);
                if (step.getRetries() == SessionState.INITIAL_VALUE) {
                    // For state 4 and value abc the call is (script)(4, "abc"). JSONObject.quote
                    // escapes quotes and backslashes in the value so that it stays one string
                    // literal.
                    runScript(2, step.getState() + ", " + JSONObject.quote(step.getNetworkName()));
                } else {
                    // Any other retries value plays as a click on the element numbered by state.
                    runScript(1, String.valueOf(step.getState()));
                }
                // Multiplying before dividing keeps integer precision. With 4 steps, after the
                // first step nextStep is 1 and progress is 10 + 80/4 = 30; after the last it is
                // 90.
                reportProgress(10 + 80 * nextStep / steps.size());
                handler.postDelayed(this, STEP_DELAY);
            } else {
                // Set before the final script runs, so a page that script opens goes to the settle
                // check instead of restarting replay.
                replayed = true;
                runScript(4, "");
                reportProgress(90);
                handler.postDelayed(checkResult, SETTLE_DELAY);
            }
        }
    };

    private final Runnable checkResult = new Runnable() {
        @Override
        public void run() {
            // Waits in SETTLE_DELAY slices while a page still loads; the timeout runnable still
            // ends a page that never finishes.
            if (loading) {
                handler.postDelayed(this, SETTLE_DELAY);
            } else {
                finish();
            }
        }
    };

    private void runScript(int slot, String arguments) {
        String script = WifiDbUtil.getScript(context, slot);
        // A slot with no stored script makes that step do nothing, while the count and progress
        // still advance.
        if (script == null) return;
        String call = "(" + script + ")(" + arguments + ");";
        // evaluateJavascript exists from KitKat on; older WebViews run the call as a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(call, null);
        } else {
            webView.loadUrl("javascript:" + call);
        }
    }

    private void reportProgress(int progress) {
        if (listener != null) listener.onProgress(progress);
    }

    /**
     * Runs once. The check goes off the main thread; pingGoogle's 1 (online), 0 (portal) and -1
     * (no answer) are the onComplete results as they are.
     */
    private void finish() {
        if (finished) return;
        finished = true;
        // A null token removes every pending runnable of this handler: the timeout, playNext and
        // checkResult.
        handler.removeCallbacksAndMessages(null);
        webView.stopLoading();
        if (ownWebView) webView.destroy();
        reportProgress(100);
        // The check runs on a new thread, off the main looper, and its result is posted back so
        // onComplete runs on the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int status = NetworkUtil.pingGoogle();
                Log.d(TAG, "sign-in on " + (wifiInfo != null ? wifiInfo.getSSID() : "?") + " ended with " + status);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onComplete(status);
                    }
                });
            }
        }).start();
    }

    private class ReplayClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loading = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loading = false;
            if (finished) return;
            if (replayed) {
                // A page opened by the last steps: check once it has settled.
                handler.removeCallbacks(checkResult);
                handler.postDelayed(checkResult, SETTLE_DELAY);
            } else {
                // lf() runs on every page before its steps continue. Removing playNext first stops
                // two chains from playing steps at double rate.
                runScript(3, "");
                handler.removeCallbacks(playNext);
                handler.postDelayed(playNext, STEP_DELAY);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
            // Set per network from the networks list.
            if (ignoreSslErrors) sslHandler.proceed();
            else sslHandler.cancel();
        }
    }

    /**
     * Both methods are called on the main looper when startLogin runs there; onComplete comes
     * once, after onProgress(100).
     */
    public interface ProgressListener {
        /**
         * progress runs from 0 to 100.
         */
        void onProgress(int progress);

        /**
         * 1 online afterwards, 0 still behind the portal, -1 no answer.
         */
        void onComplete(int result);
    }
}
