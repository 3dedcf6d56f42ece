/*
 * Builds a saved login configuration for the current network's web login page. onCreate shows a
 * URL input dialog. startSimulation creates a LoginSimulator, which shows a progress dialog, loads
 * redirectUrl into a JavaScript-enabled WebView and receives the page HTML through the jsInterface
 * bridge. parseHtmlTags scans that HTML for <input>, <a> and <button> tags and writes its picks
 * into the shared six-slot tagIndices array, which the handlers, the login simulation and the save
 * methods all read. cancelTimer stops the repeating analysis and leads to handlePageLoaded, which
 * asks for credentials through a dialog fragment or simulates a login; the fragment callbacks
 * store everything in ConfigStore and finish.
 */
package com.zalrimex.wifin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import brian.waako.BaseActivity;
import brian.waako.CloseClickListener;
import brian.waako.ConfigStore;
import brian.waako.DenyPermissionListener;
import brian.waako.DialogFragmentBase;
import android.support.v7.app.AlertDialog;
import brian.waako.DismissProgressRunnable;
import brian.waako.FinishRunnable;
import brian.waako.GrantPermissionListener;
import brian.waako.HelpFragment;
import brian.waako.LoginSimFabListener;
import brian.waako.NetworkStateHelper;
import brian.waako.NewConfigFabListener;
import brian.waako.PasswordOnlyFragment;
import brian.waako.QuickFinishRunnable;
import brian.waako.ShowPermissionDialogRunnable;
import brian.waako.ShowUiRunnable;
import brian.waako.SimulateLoginRunnable;
import brian.waako.SimulationRunnable;
import brian.waako.SimulatorWebViewClient;
import brian.waako.AnalysisTimerTask;
import brian.waako.UrlInputDialog;
import brian.waako.UrlSubmitListener;
import brian.waako.UsernameOnlyFragment;
import brian.waako.UsernamePasswordFragment;
import brian.waako.WebPageStore;
import brian.waako.WebViewUtils;
import com.valvovo.util.NetworkUtil;

import com.agm.automaticwifiweblogin.R;

import java.util.Timer;

/**
 * This Activity enables setting up a new configuration.
 */
public class NewConfigurationActivity extends BaseActivity
    implements PasswordOnlyFragment.Callback,
        UsernameOnlyFragment.Callback,
        UsernamePasswordFragment.Callback {

    // index          0 = un ; 1 = pw; 2= submit-input; 3= checkbox; 4 = link; 5 =button
    public static BaseActivity currentActivity;
    /**
     * Replaced by every showProgressDialog call, so it holds only the latest dialog.
     * dismissProgressDialog hands this activity to DismissProgressRunnable on the UI thread to
     * close it.
     */
    public ProgressDialog progressDialog;
    /**
     * Created and shown in onCreate. Its UrlSubmitListener receives this activity, so submitting
     * the dialog works against this activity's state.
     */
    public UrlInputDialog urlDialog;
    /**
     * Read once in onCreate. loadPage loads it, handleLoadError uses it to tell main-page errors
     * apart from errors on other resources, and each save stores it. handlePageLoaded asks
     * NetworkStateHelper again instead of reading this field.
     */
    public String redirectUrl;
    /**
     * Created by startSimulation, or by onNewIntent when it is null. scheduleAnalysis adds a
     * repeating AnalysisTimerTask to it, cancelTimer cancels it and sets it to null, and onDestroy
     * cancels it if it is still set.
     */
    Timer timer;
    /**
     * The LoginSimulator constructor makes newConfigurationFab INVISIBLE, so it keeps its layout
     * space. setupFloatingButtons makes loginSimFab GONE. Both get listeners that hold the current
     * simulator.
     */
    FloatingActionButton newConfigurationFab, loginSimFab;
    /**
     * Assigned in setupWebView. Every injected script, the key events and the page load go through
     * this one view.
     */
    private WebView webView;
    /**
     * Evaluates to "...LoginSimulator". The activity and the inner simulator share this single log
     * tag.
     */
    private final String logTag = "..." + LoginSimulator.class.getSimpleName();
    /**
     * Given in milliseconds: 18000 ms is 18 seconds.
     */
    public final int timeoutMillis = 18000;
    // fallback ("not sure") indices, used when no sure submit tag is found
    int unsureSubmitInputIndex = -1;
    /**
     * handleLinkTag sets this whenever an <a> tag contains a whole-word register keyword, so the
     * last such link wins. unsureSubmitInputIndex works the same way for <input> tags through
     * handleSubmitInputTag.
     */
    int unsureLinkIndex = -1;
    /**
     * handleButtonTag sets this from <button> tags in the same way. applyUnsureIndices copies it
     * into slot 5 only while that slot is still -1.
     */
    int unsureButtonIndex = -1;
    /**
     * Found tag numbers, -1 meaning not found. Slots 0–3 count <input> elements, slot 4 counts
     * <a> elements, slot 5 counts <button> elements, all from zero. They are activity
     * fields, so a new LoginSimulator sees earlier results unless onNewIntent cleared them.
     */
    private int[] tagIndices = {
            -1, -1, -1, -1, -1, -1
    };

    /**
     * currentActivity is set before any dialog is built, because the progress dialog and the
     * congratulation dialog both use it as their context. The URL dialog is shown last, after its
     * submit listener is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_configuration);
        currentActivity = this;
        urlDialog = new UrlInputDialog(
                this,
                null,
                getString(R.string.specify_url_content));
        // Read before the dialog appears, so the value is already there when the user submits a
        // URL.
        redirectUrl = NetworkStateHelper.getRedirectUrl(getBaseContext());

        // show dialog to enter the URL
        urlDialog.setSubmitListener(new UrlSubmitListener(this));
        urlDialog.show();
    }



    // launch logic for simulating web-view

    public void startSimulation() {
        // Each simulation gets a new Timer, because cancelTimer cancels and nulls the old one and
        // a cancelled Timer cannot take new tasks.
        timer = new Timer();
        // The simulator is created and initialised on the calling thread before the background
        // thread starts. By the time SimulationRunnable is launched, the web view is set up and
        // its load has begun.
        new LoginSimulator().initialize();
        startSimulationThread();
    }

    /**
     * Check if a URL entered by the user is valid
     *
     * @param url url entered by the user
     * @return TRUE if true, false otherwise
     */
    public boolean isValidUrl(String url) {
        // A null url throws from toLowerCase. toLowerCase follows the default locale.
        boolean isValid = true;
        String lowerCaseUrl = url.toLowerCase();
        // && binds tighter than ||, so the test reads as (neither scheme prefix matches) or (too
        // short). The length limit uses only the non-secure resource. With a 7-character resource,
        // any URL of 9 characters or fewer is rejected, even one that starts with the secure
        // prefix.
        if (!lowerCaseUrl.startsWith(getString(R.string.default_url_edit_text_content)) &&
                !lowerCaseUrl.startsWith(getString(R.string.default_url_edit_text_content_secure))
                || (lowerCaseUrl.length()
                <= getString(R.string.default_url_edit_text_content).length() + 2)) {
            // if etCustomUrl is just http://
            isValid = false;
            Log.w(logTag, "url is invalid: " + lowerCaseUrl);
        }
        return isValid;
    }

    /**
     * Returning true lets the inflated help menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_config_help, menu);
        return true;
    }

    /**
     * The help item opens the fragment and then still falls through to super, whose result is
     * returned. Every other item goes straight to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.id_add_config_help) {
            showHelpFragment();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Method to start a new thread running the simulation
     */
    void startSimulationThread() {
        // Each call starts a new unnamed thread and keeps no reference to it, so the thread cannot
        // be joined or stopped from here.
        SimulationRunnable simulationRunnable = new SimulationRunnable(this);
        new Thread(simulationRunnable).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A fresh simulator starts with zero scores, cleared tag and unsure indices and, once
        // cancelTimer has nulled it, a new timer, and reloads redirectUrl.
        java.util.Arrays.fill(tagIndices, -1);
        unsureSubmitInputIndex = unsureLinkIndex = unsureButtonIndex = -1;
        if (timer == null) timer = new Timer();
        // Unlike startSimulation, this path does not start a SimulationRunnable thread. Only the
        // web view setup, the page load and the buttons are redone.
        new LoginSimulator().initialize();
    }

    /**
     * The three fragment callbacks ignore the dialog argument and pass only the entered values on.
     */
    @Override
    public void onSaveCredentials(DialogFragmentBase dialog, String username, String password) {
        saveConfig(username, password);
    }

    @Override
    public void onSaveUsername(DialogFragmentBase dialog, String username) {
        saveUsernameConfig(username);
    }

    @Override
    public void onSavePassword(String password, DialogFragmentBase dialog) {
        savePasswordConfig(password);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because cancelTimer may already have cancelled the timer and set it to null.
        // Cancelling here stops any repeating AnalysisTimerTask once the activity is gone.
        if (timer != null) timer.cancel();
    }

    /**
     * If ConfigStore already reports a configuration, nothing is written and the activity finishes
     * with the config_exists message. Otherwise the store is opened, one record is saved with the
     * SSID, redirectUrl, both credentials and all six tag slots in order, the store is closed, and
     * the finish is posted. The other save methods repeat this and differ only in which
     * credentials they leave blank.
     */
    private void saveConfig(String username, String password) {

        if (ConfigStore.configExists(getBaseContext())) {
            showConfigExistsMessage();
        } else {
            final ConfigStore configStore = new ConfigStore(getBaseContext());
            configStore.open();

            // save config
            configStore.save
                    (NetworkUtil.getSsid(getBaseContext()),
                            redirectUrl,
                            username, password, tagIndices[0], tagIndices[1], tagIndices[2],
                            tagIndices[3], tagIndices[4], tagIndices[5]);

            // The store is closed before the finish is posted, so the record is written before the
            // activity starts to close.
            configStore.close();

            // inform user
            finishWithMessage(getResources().getString(R.string.saved_configuration));

        }

    }

    /**
     * Ends the activity through the same posted FinishRunnable as a successful save.
     */
    void showConfigExistsMessage() {
        finishWithMessage(getString(R.string.config_exists));
    }

    /**
     * Used when only a username field was found. The password column is stored as an empty string.
     */
    private void saveUsernameConfig(String username) {

        if (ConfigStore.configExists(getBaseContext())) {
            showConfigExistsMessage();
        } else {
            final ConfigStore configStore = new ConfigStore(getBaseContext());
            configStore.open();

            // save config
            configStore.save
                    (NetworkUtil.getSsid(getBaseContext()),
                            redirectUrl,
                            username, "",
                            tagIndices[0], tagIndices[1], tagIndices[2], tagIndices[3],
                            tagIndices[4], tagIndices[5]);
            configStore.close();
            finishWithMessage(getResources().getString(R.string.saved_configuration));
        }

    }

    /**
     * Used when only a password field was found. The username column is stored as an empty string.
     */
    private void savePasswordConfig(String password) {

        if (ConfigStore.configExists(getBaseContext())) {
            showConfigExistsMessage();
        } else {
            final ConfigStore configStore = new ConfigStore(getBaseContext());
            configStore.open();

            // save config
            configStore.save
                    (NetworkUtil.getSsid(getBaseContext()),
                            redirectUrl,
                            "", password, tagIndices[0], tagIndices[1], tagIndices[2], tagIndices[3],
                            tagIndices[4], tagIndices[5]);
            configStore.close();
            finishWithMessage(getResources().getString(R.string.saved_configuration));
        }

    }

    /**
     * Saves a record with both credentials empty, for pages that need only a submit or checkbox
     * action. It does not finish the activity; it shows a dialog that only its Close button can
     * end.
     */
    public void showCongratulations() {

        if (ConfigStore.configExists(getBaseContext())) {
            showConfigExistsMessage();
        } else {
            final ConfigStore configStore = new ConfigStore(getBaseContext());
            configStore.open();

            // save config
            configStore.save
                    (NetworkUtil.getSsid(getBaseContext()),
                            redirectUrl,
                            "", "", tagIndices[0], tagIndices[1], tagIndices[2],
                            tagIndices[3], tagIndices[4], tagIndices[5]);

            // The thread check only writes a log line. The save and the dialog below run either
            // way.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                Log.e(logTag, "Then change the snackbar below  thread to main...");
            }

            configStore.close();

            // inform user
            final AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
            // With cancelable off, Back and touches outside the dialog do nothing, so
            // CloseClickListener is the only way out.
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.congs));
            builder.setMessage(getString(R.string.done_with_the_math));
            builder.setPositiveButton(getString(R.string.close),
                    new CloseClickListener(this));
            builder.create().show();
        }

    }

    /**
     * runOnUiThread lets background threads call this. If the caller is already on the UI thread,
     * FinishRunnable runs at once instead of being queued.
     */
    public void finishWithMessage(String message) {
        Log.e(logTag, "setDelayedFinishing..");
        runOnUiThread(new FinishRunnable(this, message));
    }

    public void finishWithQuickDelay() {
        Log.e(logTag, "in setQuickDelayedFinishing");
        // Unlike finishWithMessage, QuickFinishRunnable runs on a new background thread, not on
        // the UI thread.
        new Thread(new QuickFinishRunnable(this)).start();
    }

    /**
     * shows a progress Dialog while processing a URL.
     */
    void showProgressDialog() {

        // Any exception while creating or showing the dialog is printed and logged but not
        // rethrown. initialize then goes on to set up the web view even when no dialog is visible.
        try {
            progressDialog = new ProgressDialog(currentActivity);
            progressDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it with Back. Only dismissProgressDialog,
            // called from cancelTimer, removes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "Error: " + e.toString());
        }
    }

    /**
     * dismiss the progress Dialog on the UI thread.
     */
    private void dismissProgressDialog() {
        // Posted to the UI thread, so callers off that thread can use it.
        runOnUiThread(new DismissProgressRunnable(this));
    }

    void showHelpFragment() {
        DialogFragmentBase helpFragment = new HelpFragment();
        try {
            // An exception from show is logged and swallowed, so a failed help dialog does not
            // break the menu handler that called it.
            helpFragment.show(getSupportFragmentManager(), "Help Fragment _ Add Config");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "Error: " + e.toString());
        }
    }

    /**
     * A non-static inner class. It reads and writes the activity's tagIndices, unsure indices,
     * webView, timer and buttons directly. Its scores are per instance, so each new simulator
     * starts with all scores at 0, while the tag slots persist.
     */
    public class LoginSimulator {
        /**
         * 2395 + 600 evaluates to 2995.
         */
        private final long maxAttempts = 2395 + 600;
        private final long attemptStart = 0;
        /**
         * Each score is the keyword-match count of the tag currently chosen for its slot. A later
         * tag replaces that choice only with a strictly higher count.
         */
        int usernameScore = 0,
                submitScore = 0,
                passwordScore = 0,
                linkScore = 0,
                buttonScore = 0;
        /**
         * Entries are matched against lowercased tag text, so they must be lowercase; the quotes
         * are literal attribute quotes. "login" appears twice, and countKeywordMatches counts each
         * entry, so a tag containing login scores 2 from those two alone.
         */
        String[] submitKeywords = {"login", "submit", "btnsubmit", "type=\"submit\"", "log in",
                "accept", "logon", "agree", "\"agree\"", "connect", "onclick=", "login"};
        /**
         * With one entry, a password match always counts 1. After a first match sets passwordScore
         * to 1, no later tag can beat it.
         */
        String[] passwordKeywords = {"\"password\""};
        /**
         * Holds the same values as checkableTypes. handleCheckboxTag tests both lists, so a tag
         * must contain one of them as a whole word.
         */
        String[] checkboxKeywords = {"\"checkbox\"", "\"radio\""};
        /**
         * Used by handleLinkTag both to admit an <a> tag and to score it against earlier links.
         */
        String[] linkKeywords = {
                "\"login\"", "\"submit\"", "document.forms", "logon", "agree", "\"agree\"",
                "connect", "log in", "onclick=", ">continue"
        };
        /**
         * Five entries, so a plain keyword count is at most 5. Any text-type input already matches
         * the first entry.
         */
        String[] usernameKeywords = {
                "type=\"text\"", "username", "user name", "email", "name=\"user\""
        };
        /**
         * A submit input, button, link or checkbox that contains any of these as a whole word is
         * refused. register and resgis are also in registerKeywords, so a register link is
         * recorded as an unsure fallback and then refused as a cancel link.
         */
        String[] cancelKeywords = {
                "\"decline\"", "\"cancel\"", "\"reject\"", "reject()", "register", "resgis",
                "back", "agree-no", "\"no\"", "\"disagree\""
        };
        String[] registerKeywords = {
                "register", "resgis",
        };
        /**
         * Checked with a plain substring test. Only these exact spellings count; a tag with other
         * spacing inside the style value is treated as visible.
         */
        String[] hiddenKeywords = {
                "type=\"hidden\"", "style=\"display:none;\"",
                "style=\"display: none;\"", "style=\"visibility:hidden\"",
                "style=\"visibility: hidden\""
        };
        String[] checkableTypes = {
                "\"checkbox\"", "\"radio\""
        };
        /**
         * Checked with containsAnyKeyword, a plain substring test. This differs from the
         * whole-word test used for usernameKeywords.
         */
        String[] usernameAttributes = {
                "username"
        };
        /**
         * The loaded page URL that handlePageLoaded checks against the redirect URL.
         */
        public String urlAfterLoad = "";
        /**
         * Set to true before the schedule is tried, so it stays true even when scheduling fails.
         */
        public boolean analysisScheduled = false;
        /**
         * Written by HtmlInterface.processHTML and read by isPageEmpty and parseHtmlTags. Each
         * delivery of HTML replaces the previous page.
         */
        private String pageHtml = "";
        /**
         * Rebuilt from pageHtml at the start of every parseHtmlTags run. extractTag, findTagEnd
         * and the tag tests all index into this string, so the positions they return refer to it.
         */
        private String htmlLower = "";
        private long counter = 0;

        LoginSimulator() {
            newConfigurationFab = findViewById(R.id.fab_new_configuration);
            // The button lookup happens in the constructor, before initialize, so
            // setupFloatingButtons can rely on newConfigurationFab being set.
            newConfigurationFab.setVisibility(View.INVISIBLE);
        }

        /**
         * Method to prepare the web-view, load the URL and set up the buttons.
         */
        public void initialize() {

            // The progress dialog comes first. The settings and the bridge are set up before
            // loadPage, so the client and jsInterface are in place for the first load. The buttons
            // are set up last.
            showProgressDialog();

            // prepare webview and load the URL
            setupWebView();
            loadPage();

            setupFloatingButtons();
        }

        /**
         * Method to setup the 2 floating-action-buttons (FAButtons).
         */
        private void setupFloatingButtons() {
            // Both listeners receive this simulator, not the activity, so their clicks act on the
            // current run's state.
            newConfigurationFab.setOnClickListener
                    (new NewConfigFabListener(this));
            loginSimFab = findViewById(R.id.fab_login_sim);
            loginSimFab.setVisibility(View.GONE);
            loginSimFab.setOnClickListener
                    (new LoginSimFabListener(this));
        }

        /**
         * Method to run when URL has loaded up.
         */
        public void handlePageLoaded() {
            // Runs after cancelTimer, either directly or once the write-settings permission is
            // present. It ends the run when the page is still on the redirect URL or shows no
            // submit tag. Otherwise it chooses a credentials dialog or, when no text fields were
            // found, the login simulation.
            Log.i(logTag, "121. urlAfterPageHasLoaded: " + urlAfterLoad +
                    "  GeneralUtilities.getUrlThatRedirects(getBaseContext()): " +
                    NetworkStateHelper.getRedirectUrl(getBaseContext()));
            // the loaded page must not be the URL that redirects
            if (!urlAfterLoad.startsWith((NetworkStateHelper.getRedirectUrl(getBaseContext())))
                    && !urlAfterLoad.replace("https:", "http:").startsWith((NetworkStateHelper
                    .getRedirectUrl(getBaseContext())))) {
                Log.i(logTag, "121. redirected url is okay and is: " + urlAfterLoad);
                // A submit tag means slot 2, 4 or 5. Without one, no configuration can be saved,
                // and the activity finishes with an error.
                if (!hasSubmitTag()) {
                    finishWithMessage("Error (0s18330); Exiting now");
                } else {
                    Log.d(logTag, "Final tags got; UN=" + tagIndices[0] +
                            ", PW=" + tagIndices[1] +
                            ", SUB(inp)=" + tagIndices[2] +
                            ", CB=" + tagIndices[3]);
                    Log.d(logTag, "Final tags got; LNK=" + tagIndices[4] + ", SUB(but)=" + tagIndices[5]);
                    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                    }
                    // The username and password slots pick the fragment: username only, password
                    // only, or both. Each fragment reports back through the matching Callback
                    // method, which saves the configuration.
                    if (tagIndices[0] != -1 && tagIndices[1] == -1) {
                        DialogFragmentBase usernameOnlyFragment = new UsernameOnlyFragment();
                        try {
                            // If show throws, the error is only logged and no dialog appears. All
                            // three fragments use the same fragment tag string.
                            usernameOnlyFragment.show(getSupportFragmentManager(),
                                    "Username + Password frag");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(logTag, "Error: " + e.toString());
                        }
                    } else if (tagIndices[1] != -1 && tagIndices[0] == -1) {
                        DialogFragmentBase passwordOnlyFragment = new PasswordOnlyFragment();
                        try {
                            passwordOnlyFragment.show(getSupportFragmentManager(),
                                    "Username + Password frag");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(logTag, "Error: " + e.toString());
                        }
                    } else if (tagIndices[0] != -1 && tagIndices[1] != -1) {
                        DialogFragmentBase usernamePasswordFragment = new UsernamePasswordFragment();
                        try {
                            usernamePasswordFragment.show(getSupportFragmentManager(),
                                    "Username + Password frag");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(logTag, "Error: " + e.toString());
                        }
                    } else if (hasSubmitTag()) {
                        runOnUiThread(new SimulateLoginRunnable(this));
                    } else {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Snackbar.make(
                                        findViewById(R.id.root_view),
                                        getString(R.string.internal_error_unknown),
                                        Snackbar.LENGTH_LONG
                                ).show();
                            } else {
                                Snackbar.make(
                                        findViewById(R.id.root_view),
                                        getString(R.string.internal_error_unknown),
                                        Snackbar.LENGTH_LONG
                                ).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getBaseContext(),
                                    getString(R.string.internal_error_unknown),
                                    Toast.LENGTH_LONG).show();
                            finish();
                            Log.e(logTag, "error showing snackbar: " + e.toString());
                            Log.e(logTag, "Using toast instead");
                        }
                    }
                }
            } else {
                finishWithMessage("Error (0g20121); Exiting now");
            }
        }

        /**
         * Method to setup the web-view, for usage in Layout.
         */
        @SuppressLint("SetJavaScriptEnabled")
        private void setupWebView() {
            // The view is looked up again on every initialize, so a later simulator configures the
            // same WebView. setWebViewClient keeps only one client, so the newest
            // SimulatorWebViewClient receives the page events.
            webView = findViewById(R.id.webViewxce);
            // JavaScript is needed for the bridge and for every runJs call; the cache is
            // turned off so the page is fetched from the network.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
            // The bridge and client are installed before loadPage runs, so the first page load
            // already reports to them.
            setupJavascriptBridge();
        }

        /**
         * Method to parse HTML tags.
         */
        public void parseHtmlTags() {

            if (isPageEmpty()) {
            }

            if (hasAnyTagIndex()) {
            }

            // Walks the lowercased HTML once, one character at a time. At each '<' that opens an
            // <input>, <a> or <button>, it counts the tag, extracts its text, offers it to the
            // handlers for that kind and moves the cursor to the tag's end. Handlers write their
            // picks into tagIndices.
            htmlLower = pageHtml.toLowerCase();
            // Each counter starts at -1, so the first tag of its kind gets number 0. This matches
            // the zero-based getElementsByTagName index used in every injected script.
            int linkTagCount = -1;
            int buttonTagCount = -1;
            int inputTagCount = -1;
            // Handlers and findTagEnd return a position one before the tag's '>' or end marker,
            // and the loop's i++ then lands on that character. For a short "<input a>" at 0,
            // findTagEnd gives 7, and i++ moves to 8, the '>'.
            for (int i = 0; i <= htmlLower.length() - 1; i++) {
                if (htmlLower.charAt(i) == '<') {
                    if (htmlLower.charAt(i) == '<' && isInputTagAt(i)) {
                        inputTagCount = inputTagCount + 1;

                        // The end marker here is "</input" without '>', while findTagEnd later
                        // searches for "</input>".
                        String[] tagInfo = extractTag(i, "</input", "<input");
                        // Hidden inputs are still counted above before being skipped, so later
                        // numbers still match the page's order of all inputs.
                        if (!containsHiddenKeyword(tagInfo[0])) {

                            int[] handlerResults = {0, 0, 0};

                            // index of end-tag as [0]
                            handlerResults = handlePasswordTag(tagInfo, inputTagCount, i);
                            // Password is tried first, then username, submit and checkbox. The
                            // first handler that sets res[2] to 1 claims the tag. For <input
                            // type="password" name="username">, the password handler claims it and
                            // the username handler never sees it.
                            i = handlerResults[0];
                            if (!(handlerResults[2] == 1)) {
                                // proceed if the tag was not handled
                                handlerResults = handleUsernameTag(tagInfo, inputTagCount, i);
                                i = handlerResults[0];
                                if (!(handlerResults[2] == 1)) {
                                    // proceed if the tag was not handled
                                    handlerResults = handleSubmitInputTag(tagInfo, inputTagCount,
                                            i);
                                    i = handlerResults[0];
                                    if (!(handlerResults[2] == 1)) {
                                        // proceed if the tag was not handled
                                        handlerResults = handleCheckboxTag(tagInfo,
                                                inputTagCount, i);
                                        i = handlerResults[0];
                                        if (!(handlerResults[2] == 1)) {
                                            // No handler claimed the input, so the scan skips to
                                            // the end of the tag.
                                            i = findTagEnd(tagInfo[1], i, "</input>");
                                        }

                                    }

                                }

                            }

                        } else { // must be a hidden tag ie hiddenKeywords[] array contains something here
                            i = findTagEnd(tagInfo[1], i, "</input>");
                        }

                    } else if (htmlLower.charAt(i) == '<' && isLinkTagAt(i)) {
                        linkTagCount = linkTagCount + 1;
                        // extract link and its tags and call other handlers
                        String[] tagInfo = extractTag(i, "</a>", "<a");
                        if (!containsHiddenKeyword(tagInfo[0])) {
                            int[] handlerResults = {0, 0, 0};
                            // index of end-tag is i[0]
                            handlerResults = handleLinkTag(tagInfo, linkTagCount, i);
                            i = handlerResults[0];
                            if (!(handlerResults[2] == 1)) {
                                i = findTagEnd(tagInfo[1], i, "</a>");
                            }
                        } else {
                            i = findTagEnd(tagInfo[1], i, "</a>");// must be a hidden tag ie hiddenKeywords[] array contains something here
                        }
                    } else if (htmlLower.charAt(i) == '<' && isButtonTagAt(i)) {
                        buttonTagCount = buttonTagCount + 1;
                        // extract button and its tags and call other handlers
                        String[] tagInfo = extractTag(i, "</button>", "<button");
                        // A hidden button is counted but not skipped; the scan simply goes on from
                        // the next character.
                        if (!containsHiddenKeyword(tagInfo[0])) {
                            int[] handlerResults = {0, 0, 0};
                            // index of end-tag = i[0]
                            handlerResults = handleButtonTag(tagInfo, buttonTagCount, i);
                            i = handlerResults[0];
                            if (!(handlerResults[2] == 1)) {
                                i = findTagEnd(tagInfo[1], i, "</button>");
                            }
                        }

                    }

                }
            }
            // focus the username and password fields, if found
            focusTagInput(tagIndices[0]);
            focusTagInput(tagIndices[1]);
        }

        /**
         * Method to cancel the timer and go on with the loaded page.
         */
        public void cancelTimer() {
            // The timer is cancelled and set to null, the progress dialog is closed, and then the
            // page is handled. The permission check comes first on API 23 and later. The page
            // handling runs on the calling thread.
            Log.e(logTag, "cancelTimer()");
            try {
                // If the timer is already null, the resulting exception is caught and logged. A
                // second call still closes the dialog and handles the page again.
                timer.cancel();
                timer = null;
            } catch (Exception exc) {
                exc.printStackTrace();
                Log.e(logTag, "cannot cancel timerLong: " + exc.getMessage());
            }
            dismissProgressDialog();
            // prompt for permission to WRITE SETTINGS if needed
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean cannotWriteSettings = !Settings.System.canWrite(currentActivity);
                if (cannotWriteSettings) {
                    showPermissionDialog(currentActivity, "We need the 'WRITE_SETTINGS' " +
                                    "permission to save a configuration",
                            new GrantPermissionListener(this), new DenyPermissionListener(this));
                } else if (!cannotWriteSettings) {
                    handlePageLoaded();
                } else {
                    Log.e(logTag, "Not supposed to be here");
                }
            } else {
                handlePageLoaded();
            }
        }

        /**
         * Method to show permission dialog on the UI thread.
         *
         * @param cancellableActivity       activity that shows the dialog
         * @param msg                       message to show the user inside the dialog content
         * @param grantPermissionListener   listener for button that will grant the permission
         * @param denyPermissionListener    listener for button that will deny the permission
         */
        private void showPermissionDialog(final BaseActivity cancellableActivity,
                                          final String msg,
                                          final DialogInterface
                                                  .OnClickListener grantPermissionListener,
                                          final DialogInterface
                                                  .OnClickListener denyPermissionListener) {
            // The dialog is built and shown by ShowPermissionDialogRunnable on the UI thread, so
            // this can be called from any thread.
            runOnUiThread(new ShowPermissionDialogRunnable(this, cancellableActivity, msg,
                    grantPermissionListener, denyPermissionListener));
        }

        /**
         * Method to find, whether or not tag indices have all been initialised as -1 (NOT-FOUND).
         *
         * @return TRUE only if one tag index has been found
         */
        boolean hasAnyTagIndex() {
            // True as soon as any slot holds a value other than -1. All six at -1 gives false.
            boolean found = false;
            for (int i = 0; i < tagIndices.length; i++) {
                if (tagIndices[i] != -1) {
                    found = true;
                    break;
                }
            }
            return found;
        }

        /**
         * Method to put focus in an <input> tag and simulate a dummy key press on it.
         * tagNumber counts from zero.
         */
        void focusTagInput(int tagNumber) {
            // -1 means the field was not found, so nothing happens. Otherwise the script focuses
            // the input with that number, and a KEYCODE_0 down and up pair is sent to the web view
            // with sleep(50) pauses around it.
            if (tagNumber != -1) {
                Log.d(logTag, "simulating simulateDummyKeyEvent for tagNumber: " + tagNumber);

                String jString = "javascript:document.getElementsByTagName('input')[" + tagNumber +
                        "].focus();";
                WebViewUtils.runJs(webView, jString);

                NetworkStateHelper.sleep(50);
                KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0);
                KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0);
                webView.dispatchKeyEvent(keyDown);
                NetworkStateHelper.sleep(50);
                webView.dispatchKeyEvent(keyUp);
                NetworkStateHelper.sleep(50);
            }
        }

        /**
         * Method to find the index of a generic tag-end.
         *
         * @param closingType one if two values: "short" or "long"
         * @param endString   String to use to mark end of tag
         * @param j           starting point for search
         * @return int position of the end of tag
         */
        int findTagEnd(String closingType, int j, String endString) {
            // Searches from j, the tag's start. A short tag ends just before its own '>', and a
            // long tag ends just before endString. Any other closingType returns j unchanged. If
            // the marker is absent, indexOf gives -1 and the result is -2.
            if (closingType.equals("short")) {
                j = indexBeforeChar(j, '>');
            } else if (closingType.equals("long")) {
                j = indexBeforeString(j, endString);
            }
            return j;
        }

        /**
         * Method to refresh the UI on the UI thread.
         */
        public void refreshUi() {
            // ShowUiRunnable gets this simulator and runs on the UI thread.
            runOnUiThread(new ShowUiRunnable(this));
        }

        public boolean hasSubmitTag() {
            boolean found = false;
            // Slots 2, 4 and 5 are the submit input, link and button. Any one of them is enough.
            if (tagIndices[4] != -1 || tagIndices[5] != -1 || tagIndices[2] != -1) {
                found = true;
            }
            Log.i(logTag, "hasFoundSubmitTag returning: " + found);
            return found;
        }

        public boolean hasNonSubmitTag() {
            boolean found = false;
            // Slots 0 and 1 are the username and password fields.
            if (tagIndices[0] != -1 || tagIndices[1] != -1) {
                found = true;
            }
            Log.i(logTag, "hasFoundNonSubmitTag returning: " + found);
            return found;
        }

        public void applyUnsureIndices() {
            // apply latest un-sure indices if the normal system didn't work..
            if (tagIndices[4] == -1 && unsureLinkIndex != -1) {
                Log.w(logTag, "Failed to get any sure submit tag for indices[4]");
                Log.w(logTag, "using not-sure value  for indices[4])");
                tagIndices[4] = unsureLinkIndex;
            }
            if (tagIndices[5] == -1 && unsureButtonIndex != -1) {
                Log.w(logTag, "Failed to get any sure submit tag for indices[5]");
                Log.w(logTag, "using not-sure value  for indices[5]");
                tagIndices[5] = unsureButtonIndex;
            }
            if (tagIndices[2] == -1 && unsureSubmitInputIndex != -1) {
                Log.w(logTag, "Failed to get any sure submit tag for indices[2] " +
                        "(submit-input-type)");
                Log.w(logTag, "using not-sure value  for indices[2] (submit-input-type)");
                tagIndices[2] = unsureSubmitInputIndex;
            }
        }

        /**
         * util method
         */
        private boolean isInputTagAt(int x) {
            // Needs at least 6 characters from x. The exact lowercase "<input" prefix is required.
            return htmlLower.substring(x, x + 6).equals("<input");
        }

        private boolean isLinkTagAt(int x) {
            // Only "<a" followed by whitespace or '>' passes, so <abbr>, <area> and the like are
            // not counted as links. Needs at least 3 characters from x.
            return htmlLower.substring(x, x + 3).matches("<a[\\s>]");
        }

        private boolean isButtonTagAt(int j) {
            // Needs at least 7 characters from j. Only the exact "<button" prefix passes.
            return htmlLower.substring(j, j + 7).equals("<button");
        }

        /**
         * A plain substring test on the whole extracted tag, so a hidden keyword anywhere in a
         * long tag's inner content also marks the tag hidden.
         */
        private boolean containsHiddenKeyword(String tagInfo) {
            boolean found = false;
            for (int m = 0; m <= hiddenKeywords.length - 1; m++) {
                if (tagInfo.contains(hiddenKeywords[m])) {
                    found = true;
                    break;
                }
            }
            return found;
        }

        public boolean isPageEmpty() {
            // pageHtml starts empty, so this is true before any HTML arrives. Text of five
            // characters or fewer also counts as empty.
            return pageHtml.length() <= 5;
        }

        /**
         * extract short or long html tag and return information about all in an array.
         *
         * @param i          position/index of the opening tag
         * @param endTagEx   tag that would indicate end of this TAG
         * @param startTagEx tag that would indicate intended TAG is actually short
         * @return array:
         * [0] = full tag (short or long)
         * [1] = type of tag (from 'short' or 'long')
         */
        String[] extractTag(int i, String endTagEx, String startTagEx) {
            // The short tag runs from i to the first '>' inclusive. The long tag runs to the end
            // of the end marker. If the text between them contains another start tag, the end
            // marker belongs to a later element, so the short form is kept. For <a href=x>go</a>
            // the content is "go", which gives the long tag. If the end marker is absent, the
            // substring call throws and the short form is used.
            String[] tagparts = {
                    "", "short"
            };
            String shortTag = htmlLower.substring(i, htmlLower.indexOf('>', i) + 1);
            Log.d(logTag, "shortTag: " + shortTag);
            int shortTagLength = shortTag.length();
            try {
                // replace makes one pass over non-overlapping pairs, so four spaces become two,
                // not one. Only the long tag and its content are collapsed; the short tag keeps
                // its spacing.
                String longTag = htmlLower.substring(i, htmlLower.indexOf(endTagEx, i) +
                        endTagEx.length()).replace("  ", " ");
                String shortTagContent = htmlLower.substring((htmlLower.indexOf('>', i) + 1),
                        htmlLower.indexOf(endTagEx, i + shortTagLength)).replace("  ", " ");
                Log.d(logTag, "dataAfterShortTag: " + shortTagContent);
                // if the content after the short tag contains another start tag, this is a short tag
                if (shortTagContent.contains(startTagEx)) {
                    Log.d(logTag, "Short TAG got");
                    Log.d(logTag, "value of short TAG: " + shortTag);
                    tagparts[0] = shortTag;
                    tagparts[1] = "short";
                } else {
                    Log.d(logTag, "Long TAG got");
                    Log.d(logTag, "value of long tag: " + longTag);
                    tagparts[0] = longTag;
                    tagparts[1] = "long";
                }
            } catch (Exception e) {
                e.printStackTrace();
                tagparts[0] = shortTag;
                tagparts[1] = "short";
            }

            return tagparts;
        }

        /**
         * handler for password fields.
         *
         * @param tagInfo full tag and kind of tag, 'short' or 'long'
         * @param i       index of the tag among the tags of its kind
         * @param j       starting position of the current TAG section in the WHOLE-PAGE
         * @return int[] res results...
         * [0] - position in whole-page to continue searching from
         * [2] - 1 if the tag was handled, so no other handler needs to be attempted
         */
        int[] handlePasswordTag(String[] tagInfo, int i, int j) {

            // Returns j unchanged with res[2] at 0 when the tag has no whole-word "password" in
            // quotes. Any match is claimed, whether it is taken, replaces an earlier pick or is
            // marked as a duplicate.
            int[] res = {
                    0, 0, 0
            };
            if (containsWholeWord(passwordKeywords, tagInfo[0])) {
                if (tagIndices[1] == -1) {
                    tagIndices[1] = i;
                    Log.d(logTag, "found a password index (type of <input) at: " + i);
                    if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                        String jString = "javascript:document.getElementsByTagName('input')["
                                + i + "].style.backgroundColor = 'blue';";
                        WebViewUtils.runJs(webView, jString);
                    }
                    if (containsWholeWord(passwordKeywords, tagInfo[0])) {
                        passwordScore = countKeywordMatches(passwordKeywords, tagInfo[0]);
                    }
                } else if (containsWholeWord(passwordKeywords, tagInfo[0]) &&
                        countKeywordMatches(passwordKeywords, tagInfo[0])
                                > passwordScore) {
                    // taking the new one as a password field
                    passwordScore = countKeywordMatches(passwordKeywords, tagInfo[0]);
                    // A new tag is taken only with a strictly higher count. Since a password match
                    // always counts 1, this happens only while passwordScore is 0, as in a new
                    // simulator whose slot 1 was kept from an earlier run.
                    tagIndices[1] = i;
                    if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                        String jString = "javascript:document.getElementsByTagName('input')["
                                + i + "].style.backgroundColor = 'blue';";
                        WebViewUtils.runJs(webView, jString);
                    }
                    Log.d(logTag, "Tacking second tag coz previous one lacked keywords yet new"
                            + " one has");
                } else {
                    // The same number comes up again when a page is scanned a second time with the
                    // slot kept from an earlier scan.
                    if (tagIndices[1] == i) {
                        Log.w(logTag, "both the new TAG and previous-one have the same TAG_NUMBERS");
                    } else {
                        if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                            String jString = "javascript:document.getElementsByTagName('input')["
                                    + i + "].style.backgroundColor = 'red';";
                            WebViewUtils.runJs(webView, jString);
                        }
                        Log.e(logTag, "More than one input tag found for password... persisting" +
                                " " + "with the first ( latest found at: " +
                                tagIndices[1] + " )");
                        Log.e(logTag, "NB: This duplicate has fewer or equal keywords");
                    }
                }

                j = findTagEnd(tagInfo[1], j, "</input>");
                res[2] = 1;
            }
            res[0] = j;
            return res;
        }

        /**
         * handler for username fields
         */
        int[] handleUsernameTag(String[] tagInfo, int i, int j) {
            int[] res = {
                    0, 0, 0
            };
            // isNotSubmitType keeps submit inputs out. <input type="submit" name="username">
            // contains "username", but its type matches "submit" as a whole word, so the submit
            // handler gets it instead.
            if (containsWholeWord(usernameKeywords, tagInfo[0]) &&
                    isNotSubmitType(tagInfo[0])) {
                // Every username match is claimed (res[2] = 1), so the same tag is not offered to
                // the submit and checkbox handlers, and the scan skips its end.
                if (tagIndices[0] == -1) {
                    Log.d(logTag, "found a username tag (type of <input) at: " + i);
                    tagIndices[0] = i;
                    if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                        String jString = "javascript:document.getElementsByTagName('input')["
                                + i + "].style.backgroundColor = 'blue';";
                        WebViewUtils.runJs(webView, jString);
                    }
                    if (containsWholeWord(usernameKeywords, tagInfo[0])) {
                        usernameScore = countKeywordMatches(usernameKeywords, tagInfo[0]);
                    }
                } else {
                    // consider overriding any with the 'veryspecialkeyword'
                    if (containsAnyKeyword(usernameAttributes, tagInfo[0])) {
                        // existence of veryspecialkeyword is very special and must be taken
                        tagIndices[0] = i;
                        Log.d(logTag, "found a new username tag at: " + i +
                                ". Has veryspecialkeyword and locking onto thos one");
                        // usernameKeywords has 5 entries, so a plain count can reach at most 5 and
                        // can never be greater than this score. Only another tag containing
                        // "username" can replace this pick.
                        usernameScore = usernameKeywords.length; // max the currentScore to avoid
                        // overwriting assigned value
                        if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                            String jString = "javascript:document.getElementsByTagName('input')["
                                    + i + "].style.backgroundColor = 'blue';";
                            WebViewUtils.runJs(webView, jString);
                        }
                        Log.d(logTag, "used special username tag consideration coz it " +
                                "containd very special key word (username)");
                    } else if (containsWholeWord(usernameKeywords, tagInfo[0]) &&
                            countKeywordMatches(usernameKeywords, tagInfo[0]) > usernameScore) {
                        // taking the new one as a username field
                        usernameScore = countKeywordMatches(usernameKeywords, tagInfo[0]);
                        tagIndices[0] = i;
                        if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                            String jString = "javascript:document.getElementsByTagName('input')["
                                    + i + "].style.backgroundColor = 'blue';";
                            WebViewUtils.runJs(webView, jString);
                        }
                        Log.d(logTag, "Taking second tag coz previous one lacked keywords yet new"
                                + " one has");
                    } else if (tagIndices[0] != i) {
                        if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                            String jString = "javascript:document.getElementsByTagName('input')["
                                    + i + "].style.backgroundColor = 'red';";
                            WebViewUtils.runJs(webView, jString);
                        }
                        Log.e(logTag, "More than one input tag found for username... persisting " +
                                "with the first ( " + tagIndices[0] + " )");
                        Log.e(logTag, "NB: This duplicate has fewer or equal keywords");
                    }
                }
                j = findTagEnd(tagInfo[1], j, "</input>");
                res[2] = 1;
            }

            res[0] = j;
            return res;
        }

        /**
         * handler for submit input fields
         */
        int[] handleSubmitInputTag(String[] tagInfo, int i, int j) {
            // The register check runs before the main test and does not claim the tag. A register
            // input is still offered to the submit test below, and the last one seen becomes the
            // fallback.
            if (containsWholeWord(registerKeywords, tagInfo[0])) {
                Log.w(logTag, "NotSure tag got for submit-button-input");
                if (unsureSubmitInputIndex >= 0) {
                    Log.w(logTag, "More than one notSure tag got for" +
                            " submit-button-input");
                }
                unsureSubmitInputIndex = i;
            }
            int[] res = {0, 0, 0};
            // Checkbox and radio inputs are excluded here so they reach handleCheckboxTag. A
            // refused cancel input is still claimed, so it never reaches the checkbox handler
            // either.
            if (containsWholeWord(submitKeywords, tagInfo[0]) && isNotCheckable(tagInfo[0])) {
                if (containsWholeWord(cancelKeywords, tagInfo[0])) {
                    Log.w(logTag, "Some cancel words contained in: " + tagInfo[0]);
                    if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                        String jString = "javascript:document.getElementsByTagName('input')["
                                + i +
                                "].style.backgroundColor = 'red';";
                        WebViewUtils.runJs(webView, jString);
                    }
                    Log.w(logTag, "red coloring button input at index as its cancel: " +
                            +i);
                    Log.w(logTag, "Not considering button at <input tag index(" +
                            i + ") coz it appears a cancel button");
                    j = findTagEnd(tagInfo[1], j, "</input>");
                    res[2] = 1;
                } else {
                    Log.w(logTag, "NO cancel words contained in: " + tagInfo[0]);
                    // <input type="submit" value="log in"> counts "submit", "type=\"submit\"" and
                    // "log in", which gives a score of 3. A later input needs at least 4 to
                    // replace it.
                    if (tagIndices[2] == -1) {
                        tagIndices[2] = i;
                        Log.d(logTag, "found submit-tag (type of <input) index at: " + i);
                        if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                            String jString = "javascript:document.getElementsByTagName('input')["
                                    +
                                    i + "].style.backgroundColor = 'blue';";
                            WebViewUtils.runJs(webView, jString);
                        }
                        if (containsWholeWord(submitKeywords, tagInfo[0])) {
                            submitScore = countKeywordMatches(submitKeywords, tagInfo[0]);
                        }

                    } else if (containsWholeWord(submitKeywords, tagInfo[0]) &&
                            countKeywordMatches(submitKeywords, tagInfo[0]) > submitScore) {
                        submitScore = countKeywordMatches(submitKeywords, tagInfo[0]);
                        tagIndices[2] = i;
                        Log.d(logTag, "found  another submit tag at: " + tagIndices[2]);
                        Log.d(logTag, ". Taking this coz previous one lacked keywords yet new one " +
                                "has");
                        if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                            String jString = "javascript:document.getElementsByTagName('input')["
                                    +
                                    i + "].style.backgroundColor = 'blue';";
                            WebViewUtils.runJs(webView, jString);
                        }
                    } else {
                        if (tagIndices[2] == i) {
                            Log.w(logTag, "both the new TAG and previous-one have the same " +
                                    "TAG_NUMBERS");
                        } else {
                            if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                                String jString = "javascript:document.getElementsByTagName('input')["
                                        + i + "].style.backgroundColor = 'red';";
                                WebViewUtils.runJs(webView, jString);
                            }
                            Log.w(logTag, "more than one tag found for submit button with input " +
                                    "tag. " +
                                    "persistent with the first one anywat ( found at: " +
                                    tagIndices[2] + " )");
                            Log.w(logTag, "NB: This duplicate has less or equal keywords");
                        }
                    }
                    j = findTagEnd(tagInfo[1], j, "</input>");
                    res[2] = 1;
                }
            }


            res[0] = j;
            return res;
        }

        int[] handleCheckboxTag(String[] tagInfo, int i, int j) {

            int[] res = {
                    0, 0, 0
            };
            // The tag must contain "checkbox" or "radio" in quotes as a whole word. With no score,
            // each later qualifying input replaces the earlier one, so the last checkbox or radio
            // wins.
            if (containsWholeWord(checkboxKeywords, tagInfo[0]) && isCheckable(tagInfo[0])) {
                // A cancel checkbox is not claimed. res[2] stays 0, so parseHtmlTags itself skips
                // to the tag's end.
                if (!(containsWholeWord(cancelKeywords, tagInfo[0]))) {
                    Log.d(logTag, "checkbox is NOT for cancelling: " + tagInfo[0]);
                    tagIndices[3] = i;
                    if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                        String jString = "javascript:document.getElementsByTagName('input')["
                                + i +
                                "].style.color = 'blue';" +
                                "document.getElementsByTagName('input')[" + i +
                                "].checked = true;";
                        // With highlighting on, the script also sets the box to checked in the
                        // page, not only its colour.
                        WebViewUtils.runJs(webView, jString);

                    }
                    Log.d(logTag, "found checkbox tag (type of <input) index at: " + i);
                    j = findTagEnd(tagInfo[1], j, "</input>");
                    res[2] = 1;
                } else {
                    Log.d(logTag, "Check box / radio button is for cancelling...");
                    Log.d(logTag, "Full tag is: " + tagInfo[0]);
                }
            }

            res[0] = j;
            return res;
        }

        int[] handleLinkTag(String[] tagInfo, int i, int j) {

            // Recorded whether or not the link passes the keyword test below, so it can serve as
            // the fallback for slot 4.
            if (containsWholeWord(registerKeywords, tagInfo[0])) {
                Log.w(logTag, "NotSure tag got for index 4");
                if (unsureLinkIndex >= 0) {
                    Log.w(logTag, "More than one notSure tag got for index 4");
                }
                unsureLinkIndex = i;
            }
            Log.d(logTag, "whole hyperlink tag: " + tagInfo[0]);
            int[] res = {0, 0, 0};
            if (containsWholeWord(linkKeywords, tagInfo[0])) {
                if (containsWholeWord(cancelKeywords, tagInfo[0])) {
                    Log.w(logTag, "Some cancel words contained in: " + tagInfo[0]);
                    if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                        String jString = "javascript:document.getElementsByTagName('a')["
                                + i +
                                "].style.backgroundColor = 'red';";
                        WebViewUtils.runJs(webView, jString);
                    }
                    Log.w(logTag, "red coloring button input at index as its cancel: "
                            + i);
                    Log.w(logTag, "Not considering button at <input tag index(" + i + ""
                            + ") coz it appears a cancel button");
                    j = findTagEnd(tagInfo[1], j, "</a>");
                    res[2] = 1;
                } else {
                    Log.w(logTag, "NO cancel words contained in: " + tagInfo[0]);

                    // The first qualifying link gets green text. Later replacements get a blue
                    // background, and rejected duplicates get red text.
                    if (tagIndices[4] == -1) {
                        Log.d(logTag, "found hyperlink-tag index at: " + i);
                        tagIndices[4] = i;
                        if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                            String jString = "javascript:document.getElementsByTagName('a')["
                                    + i +
                                    "].style.color = 'green';";
                            WebViewUtils.runJs(webView, jString);
                            Log.d(logTag, " colored hyperlink");
                        }
                        if (containsWholeWord(linkKeywords, tagInfo[0])) {
                            Log.d(logTag, tagInfo[0] + " has keywords for hyperling");
                            linkScore = countKeywordMatches(linkKeywords, tagInfo[0]);
                        } else {
                            Log.d(logTag, tagInfo[0] + " has NO keywords for hyperlink");
                        }
                    } else {
                        Log.d(logTag, "some hyperlink tag was previously found: ");
                        if (containsWholeWord(linkKeywords, tagInfo[0]) &&
                                countKeywordMatches(linkKeywords, tagInfo[0]) > linkScore) {
                            // taking the new one as a submit field
                            linkScore = countKeywordMatches(linkKeywords, tagInfo[0]);
                            tagIndices[4] = i;
                            if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                                String jString = "javascript:document.getElementsByTagName('a')["
                                        + i + "].style.backgroundColor = 'blue';";
                                WebViewUtils.runJs(webView, jString);
                            }
                            Log.d(logTag, "Tacking second tag coz previous one lacked " +
                                    "keywords yet new one has");
                        } else if (tagIndices[4] != i) {
                            if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                                String jString = "javascript:document.getElementsByTagName('a')["
                                        + i + "].style.color = 'red';";
                                WebViewUtils.runJs(webView, jString);
                            }
                            Log.e(logTag, "more than one tag found for hyperlink tag. " +
                                    "persistent with the first one anyway");
                            Log.e(logTag, "NB: This duplicate has fewer or equal " +
                                    "keywords");
                        }
                    }
                    j = findTagEnd(tagInfo[1], j, "</a>");
                    res[2] = 1;
                }
            } else {
                Log.d(logTag, "Hyperlink tag lacks keywords ");
            }

            res[0] = j;
            return res;
        }

        int[] handleButtonTag(String[] tagInfo, int i, int j) {

            if (containsWholeWord(registerKeywords, tagInfo[0])) {
                Log.w(logTag, "NotSure tag got for index 5");
                if (unsureButtonIndex >= 0) {
                    Log.w(logTag, "More than one notSure tag got for index 5");
                }
                unsureButtonIndex = i;
            }

            int[] res = {0, 0, 0};
            // Buttons use submitKeywords, the same list as submit inputs. A cancel button is
            // claimed and skipped without being recorded or highlighted.
            if (containsWholeWord(submitKeywords, tagInfo[0]) && isNotCheckable(tagInfo[0])) {
                if (containsWholeWord(cancelKeywords, tagInfo[0])) {
                    j = findTagEnd(tagInfo[1], j, "</button>");
                    res[2] = 1;
                } else {

                    if (tagIndices[5] == -1) {
                        Log.d(logTag, "found submit tag-index with <button at: " + i);
                        tagIndices[5] = i;
                        if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                            String jString = "javascript:document.getElementsByTagName('button')["
                                    +
                                    i + "].style.backgroundColor = 'blue';";
                            WebViewUtils.runJs(webView, jString);
                        }
                        if (containsWholeWord(submitKeywords, tagInfo[0])) {
                            buttonScore = countKeywordMatches(submitKeywords, tagInfo[0]);
                        }

                    } else {
                        if (containsWholeWord(submitKeywords, tagInfo[0]) &&
                                countKeywordMatches(submitKeywords, tagInfo[0]) > buttonScore) {
                            // taking the new one as a submit field
                            buttonScore = countKeywordMatches(submitKeywords, tagInfo[0]);
                            tagIndices[5] = i;
                            if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                                String jString = "javascript:document.getElementsByTagName" +
                                        "('button')[" +
                                        i + "].style.backgroundColor = 'blue';";
                                WebViewUtils.runJs(webView, jString);
                            }
                            Log.d(logTag, "Tacking second tag coz previous one lacked " +
                                    "keywords yet new one has");
                        }

                        // This check also runs right after a replacement. A tag that has just
                        // replaced the earlier pick takes the first branch; any other later tag is
                        // marked red as a duplicate.
                        if (tagIndices[5] == i) {
                            Log.w(logTag, "both the new TAG and previous-one have the same " +
                                    "TAG_NUMBERS");
                        } else {
                            Log.e(logTag, "found duplicate submit button with <button tag at: " + i +
                                    ". Persistent with the first one...");
                            if (NetworkStateHelper.isHighlightingEnabled(getBaseContext())) {
                                String jString = "javascript:document.getElementsByTagName('button')["
                                        + i + "].style.backgroundColor = 'red';";
                                WebViewUtils.runJs(webView, jString);
                            }
                            Log.w(logTag, "red coloring for button typen-type at index: " + i);
                            Log.e(logTag, "NB: This duplicate has fewer or equal keywords");
                        }
                    }
                    j = findTagEnd(tagInfo[1], j, "</button>");
                    res[2] = 1;
                }
            }
            res[0] = j;
            return res;
        }

        /**
         * util methods: position just before the next match, searching from j
         */
        private int indexBeforeString(int j, String matchingString) {
            // The -1 offset lets the parse loop's i++ land exactly on the match. A missing match
            // gives -2.
            return htmlLower.indexOf(matchingString, j) - 1;
        }

        private int indexBeforeChar(int j, char character) {
            return htmlLower.indexOf(character, j) - 1;
        }

        /**
         * Uses plain substring tests, not whole words. A tag whose only keyword is id="btnsubmit"
         * scores 2, from "submit" and from "btnsubmit".
         */
        int countKeywordMatches(String[] keywordList, String tagInfo) {
            int foundKeywordNo = 0;
            for (int count = 0; count <= keywordList.length - 1; count++) {
                if (tagInfo.contains(keywordList[count])) {
                    foundKeywordNo = foundKeywordNo + 1;
                }
            }
            return foundKeywordNo;
        }

        boolean isNotCheckable(String tagInfo) {
            // Shares the whole-word test with isCheckable, so the two always return opposite
            // results for the same text.
            return !containsWholeWord(checkableTypes, tagInfo);
        }

        boolean isCheckable(String tagInfo) {
            return containsWholeWord(checkableTypes, tagInfo);
        }

        boolean isNotSubmitType(String tagInfo) {
            boolean notSubmit = false;
            String[] submitTypes = {
                    "\"submit"
            };
            // The keyword has no closing quote, and only a lowercase letter after it breaks the
            // match. So type="submit" counts as a submit type, and type="submitx" does not.
            if (containsWholeWord(submitTypes, tagInfo)) {
                notSubmit = false;
            } else {
                notSubmit = true;
            }
            return notSubmit;
        }

        boolean isLowerLetter(char character) {
            // 97 to 122 are the ASCII codes of 'a' to 'z'. Digits, '_', '-' and quotes therefore
            // count as word boundaries.
            return character >= 97 && character <= 122;
        }

        @JavascriptInterface
        public void runJavascript() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // innerHTML of the html element leaves out the element's own tags, so the script
                // wraps the result in <html></html> before passing it to processHTML. Both
                // branches call the same jsInterface object, with and without the window prefix.
                WebViewUtils.runJs(webView, "javascript:" +
                        "jsInterface.processHTML('<html>'" +
                        "+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } else {
                WebViewUtils.runJs(webView, "javascript:" +
                        "window.jsInterface.processHTML('<html>'" +
                        "+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        }

        /**
         * Method to load a webpage.
         */
        private void loadPage() {
            // WebViewUtils.loadUrl gets the activity's redirectUrl, not a URL kept by the
            // simulator.
            WebViewUtils.loadUrl(webView, redirectUrl);
        }

        boolean containsWholeWord(String[] list, String line) {
            boolean found = false;
            // Each keyword is tested on its own, and the first whole-word hit ends the search with
            // true. If a keyword is missing, indexOf gives -1 and the substring call throws. A
            // keyword at the very start or end of the text also throws when its neighbour is read.
            // Both cases are caught, and the next keyword is tried.
            for (int count = 0; count <= list.length - 1; count++) {

                String subline = "";
                try {
                    int index = 0;

                    escape:
                    while (true) {
                        subline = line.substring(line.indexOf(list[count], index),
                                line.indexOf(list[count], index) + list[count].length());
                        char prevChar = line.charAt(line.indexOf(list[count], index) - 1);
                        char nextChar = line.charAt(line.indexOf(list[count], index) +
                                list[count].length());
                        // An occurrence counts only when neither neighbour is a lowercase letter.
                        // "login2" matches "login", because '2' is not a letter. "btnsubmit" does
                        // not match "submit", because 'n' comes before it. On a failed occurrence,
                        // the search resumes just past it.
                        if (isLowerLetter(prevChar) || isLowerLetter(nextChar)) {
                            // subline not yet found.. move a step forward and retry
                            index = line.indexOf(subline, index) + subline.length();
                        } else {
                            found = true;
                            break escape;
                        }
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            return found;
        }

        boolean containsAnyKeyword(String[] keywords, String line) {
            boolean found = false;
            for (int count = 0; count <= keywords.length - 1; count++) {
                // Stops at the first keyword found as a plain substring, with no word-boundary
                // test.
                if (line.contains(keywords[count])) {
                    found = true;
                    break;
                }
            }
            return found;
        }

        /**
         * Method to simulate logging-in, using the found tag-indices.
         */
        public void simulateLoggingIn() {
            // The locals are copied from the slots once, so later changes to tagIndices do not
            // affect this run.
            int usernameTagIndex = tagIndices[0];
            int passwordTagIndex = tagIndices[1];
            int submitInputTagIndex = tagIndices[2];
            int checkboxTagIndex = tagIndices[3];
            int linkTagIndex = tagIndices[4];
            int buttonTagIndex = tagIndices[5];

            // WebView calls are meant for the UI thread. This check only logs; the steps below run
            // either way.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                Log.e(logTag, "Webview not running on UI Thread in loadDefaultUrl() in " +
                        "simulateLoggingIn");
            }
            if (webView == null) {
                Log.e(logTag, "simulateLoggingIn() stopped prematurely because web-view was null");
            } else {
                // dummy values used only for the simulation
                String userName = "demo_user";
                // The injected scripts put these values inside single-quoted JavaScript strings,
                // and neither value contains a quote.
                String passWord = "ppp";
                // The fields are focused before their values are set. Each focus blocks for its
                // sleep pauses when its slot is set.
                focusTagInput(usernameTagIndex);
                focusTagInput(passwordTagIndex);
                if (usernameTagIndex == -1) {
                    Log.d(logTag, "no username required for this login page: Username variable = "
                            + userName);
                } else {
                    Log.d(logTag, "username required for this login page");
                    String jString = "javascript:document.getElementsByTagName('input')[" +
                            usernameTagIndex + "].value = '" + userName + "';";
                    WebViewUtils.runJs(webView, jString);
                    Log.d(logTag, "filled usernameTagIndex: " + usernameTagIndex + "  with: "
                            + userName);
                    jString = "javascript:document.getElementsByTagName('input')["
                            + usernameTagIndex + "].style.backgroundColor = 'green';";
                    WebViewUtils.runJs(webView, jString);
                }
                if (passwordTagIndex == -1) {
                    Log.d(logTag, "no password required for this login page: password variable = "
                            + passWord);
                } else {
                    Log.d(logTag, "password required for this login page");
                    String jString = "javascript:document.getElementsByTagName('input')[" +
                            passwordTagIndex + "].value = '" + passWord + "';";
                    WebViewUtils.runJs(webView, jString);
                    jString = "javascript:document.getElementsByTagName('input')["
                            + passwordTagIndex + "].style.backgroundColor = 'green';";
                    WebViewUtils.runJs(webView, jString);
                    Log.d(logTag, "filled  passwordTagIndex: " + passwordTagIndex + "  with: "
                            + passWord);
                }
                if (checkboxTagIndex == -1) {
                    Log.d(logTag, "no checkbox ticking required for this login page");
                } else {
                    // tick checkbox
                    Log.d(logTag, "checkbox ticking required for this login page");
                    String jString = "javascript:document.getElementsByTagName('input')[" +
                            checkboxTagIndex + "].click();";
                    String jString2 = "javascript:document.getElementsByTagName('input')[" +
                            checkboxTagIndex + "].checked = true;";
                    // click toggles the box, so the following checked = true leaves it ticked even
                    // if it was ticked before the click.
                    WebViewUtils.runJs(webView, jString);
                    WebViewUtils.runJs(webView, jString2);
                    Log.d(logTag, "ticked checkbox at index: " + checkboxTagIndex);
                }
                // Only one element is clicked, chosen in this order: submit input first, then
                // button, then link. A page with both a submit input and a qualifying link gets
                // its input clicked.
                if (submitInputTagIndex != -1) {
                    // make button green first
                    String highlightString = "javascript:document.getElementsByTagName('input')[" +
                            submitInputTagIndex +
                            "].style.backgroundColor = 'green';";
                    WebViewUtils.runJs(webView, highlightString);
                    // short delay before clicking
                    NetworkStateHelper.sleep(50);
                    String jString = "javascript:document.getElementsByTagName('input')[" +
                            submitInputTagIndex + "].click();";
                    WebViewUtils.runJs(webView, jString);
                    Log.d(logTag, "clicked on button to submit the page using <input tag at index = "
                            + submitInputTagIndex);
                } else if (buttonTagIndex != -1) {
                    String highlightString = "javascript:document.getElementsByTagName('button')[" +
                            buttonTagIndex + "].style.backgroundColor = 'green';";
                    WebViewUtils.runJs(webView, highlightString);
                    NetworkStateHelper.sleep(50);
                    String jString = "javascript:document.getElementsByTagName('button')[" +
                            buttonTagIndex + "].click();";
                    WebViewUtils.runJs(webView, jString);
                    Log.d(logTag, "clicked on button to submit the page using " +
                            "<button tag at index = "
                            + buttonTagIndex);
                } else if (linkTagIndex != -1) {
                    String highlightString = "javascript:document.getElementsByTagName('a')[" +
                            linkTagIndex + "].style.backgroundColor = 'green';";
                    WebViewUtils.runJs(webView, highlightString);
                    NetworkStateHelper.sleep(50);
                    String jString = "javascript:document.getElementsByTagName('a')[" +
                            linkTagIndex + "].click();";
                    WebViewUtils.runJs(webView, jString);
                    Log.d(logTag, "SB...clicked on link to submit the page");
                } else {
                    Log.e(logTag, "Failed to find the submit-button or link yet it must be " +
                            "available to save a configuration");
                }
            }
        }

        /**
         * Method to set up a bridge between this running Java and the Javascript on the webpage
         * loaded into the webview.
         */
        @SuppressLint("AddJavascriptInterface")
        private void setupJavascriptBridge() {
            // The HtmlInterface is exposed under the name jsInterface, which the scripts in
            // runJavascript call. The client receives this simulator.
            webView.addJavascriptInterface(new HtmlInterface(), "jsInterface");
            webView.setWebViewClient(new SimulatorWebViewClient(this));
        }

        /**
         * Method to handle a situation where there was an error while a webpage has loaded into
         * the webview.
         *
         * @param errorCode errorCode
         */
        public void handleLoadError(int errorCode, String loadedUrl) {
            // Only errors for the main page (URLs starting with redirectUrl, https: read as http:
            // on both sides) end the run. Errors on other resources are just logged, and error
            // codes not listed below are only logged.
            if (loadedUrl.replace("https:", "http:").startsWith(redirectUrl.replace("https:", "http:"))) {
                // Each of the four listed codes closes the dialog through cancelTimer and then
                // posts a finish with its own message.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    Log.e(logTag, "errorCode == WebViewClient.ERROR_HOST_LOOKUP. URL: " +
                            loadedUrl);
                    // cancelTimer also dismisses the progress dialog and then runs the permission
                    // check or page analysis. The finish is posted after that.
                    cancelTimer();
                    finishWithMessage("Page failed to load(ERROR_HOST_LOOKUP); Exiting" +
                            " now");
                } else if (errorCode == WebViewClient.ERROR_CONNECT) {
                    Log.e(logTag, "errorCode == WebViewClient.ERROR_CONNECT. URL: " + loadedUrl);
                    cancelTimer();
                    finishWithMessage("Page failed to load (ERROR_CONNECT); Exiting now");
                } else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
                    Log.e(logTag, "errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION. " +
                            "URL: " + loadedUrl);
                    cancelTimer();
                    finishWithMessage("Page failed to load (ERROR_PROXY_AUTHENTICATION); " +
                            "Exiting now");
                } else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
                    Log.e(logTag, "errorCode == WebViewClient.ERROR_TIMEOUT. URL: " + loadedUrl);
                    cancelTimer();
                    finishWithMessage("Page failed to load (ERROR_TIMEOUT); Exiting now");
                } else {
                    Log.e(logTag, "errorCode " + errorCode + " unaccounted for. URL: "
                            + loadedUrl);
                }
            } else {
                Log.w(logTag, "error while loading resource: " + loadedUrl);
            }
        }

        public void scheduleAnalysis() {
            // Each call adds one more repeating task to the same timer, starting at once and
            // repeating every 3000 ms until the timer is cancelled. When the timer is null or
            // already cancelled, the call throws, and the exception is only logged.
            analysisScheduled = true;
            try {
                timer.scheduleAtFixedRate(
                        new AnalysisTimerTask(this),
                        0,
                        3000);
            } catch (Exception e) {
                Log.e(logTag, "could not re-schedule timerLong for performAnalysisOnWebViewContents" +
                        "(), erhaps was cancelled by me!!");
            }
        }

        @SuppressLint("JavascriptInterface")
        public class HtmlInterface {
            /**
             * Receives the HTML of the loaded page.
             *
             * @param html "a string of contents"
             */
            @JavascriptInterface
            public void processHTML(final String html) {
                if (html.length() >= 5) {
                }
                // pageHtml is always replaced, even with very short text. Only text of 10 or more
                // characters goes to WebPageStore. HTML sent by runJavascript is always long
                // enough, because "<html>" plus "</html>" alone is 13 characters.
                pageHtml = html;
                if (pageHtml.length() >= 10) {
                    WebPageStore.saveHtml(getBaseContext(), pageHtml);
                } // else, we don't save any garbage
            }
        }
    }
}
