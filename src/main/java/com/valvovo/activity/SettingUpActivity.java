/*
 * On creation it queues one form POST and routes the reply to one of two handlers.
 * handleSetupResponse parses the JSON, writes the five strings into ScriptsDatabase at slots 0 to
 * 4, and hands over to the next screen. handleNetworkError turns each Volley failure into one of
 * four messages. The request queue is created on first use and reused by every retry. Each dialog
 * button either calls fetchSetup again or finishes, so the screen loops until a fetch succeeds or
 * the user leaves.
 */
package com.valvovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.agm.automaticwifiweblogin.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valvovo.database.ScriptsDatabase;
import com.valvovo.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First-run screen. It fetches five scripts from the server, stores them, then moves on to
 * IntroActivity. Every failure path offers retry or close.
 */
public class SettingUpActivity extends AppCompatActivity {

    String tag = SettingUpActivity.class.getSimpleName();
    /**
     * Created by the first fetchSetup call and kept for every later retry. It stays null if the
     * base context was null at that point.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_up);
        fetchSetup();
    }

    @Override
    protected void onDestroy() {
        // A destroyed screen drops its pending request, so no answer reaches it; a recreated one
        // has sent its own.
        AppUtils.stopRequests(queue);
        super.onDestroy();
    }

    /**
     * Each call queues a fresh POST on the shared queue. Volley delivers the reply or the error to
     * the two lambdas on the main thread, which is why they can build dialogs directly.
     */
    private void fetchSetup() {
        // With a null base context nothing is queued and no dialog appears, so the screen stays as
        // laid out.
        if (getBaseContext() != null) {
            if (queue == null) queue = Volley.newRequestQueue(getBaseContext());
            queue.add(new StringRequest(Request.Method.POST, "https://api.appserver.example/panther/process.php",
                    response -> handleSetupResponse(response),
                    error -> handleNetworkError(error)) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("action", "4300");
                    return params;
                }
            });
        }
    }

    private void handleSetupResponse(String response) {
        // Any of these throws JSONException and falls into the catch below: a body that is not a
        // JSON object, a missing status key, or a missing script key.
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only a status of "0" counts as success. Any other value, for example "1", shows the
            // generic error dialog with retry.
            if (jsonObject.getString("status").equals("0")) {
                // All five values are read before the database is opened. A reply missing, say,
                // "rf" throws here and writes no rows at all.
                String i = jsonObject.getString("i");
                String c = jsonObject.getString("c");
                String v = jsonObject.getString("v");
                String lf = jsonObject.getString("lf");
                String rf = jsonObject.getString("rf");

                // Scripts are stored under fixed slot numbers 0 to 4 in the order i, c, v, lf, rf,
                // and the database is closed once the fifth is written.
                ScriptsDatabase scriptsDatabase = new ScriptsDatabase(getBaseContext());
                scriptsDatabase.open();
                scriptsDatabase.insertScript(i, 0); // i
                scriptsDatabase.insertScript(c, 1); // c
                scriptsDatabase.insertScript(v, 2); // v
                scriptsDatabase.insertScript(lf, 3); // lf
                scriptsDatabase.insertScript(rf, 4); // rf
                scriptsDatabase.close();

                // The first run goes on to the onboarding, whose Done opens MainActivity. Calling
                // finish() after starting it keeps this screen off the back stack.
                startActivity(new Intent(getBaseContext(), IntroActivity.class));
                finish();
            } else {
                // These dialogs are non-cancelable, so back or an outside tap cannot dismiss them
                // and leave the screen idle with no request running. The user must choose retry or
                // close.
                new MaterialDialog.Builder(this)
                        .title(R.string.error)
                        .content(R.string.unxpect_error)
                        .positiveText(R.string.retry)
                        .negativeText(R.string.close)
                        .onPositive((d, b) -> retrySetup(d, b))
                        .onNegative((d, b) -> exitOnSetupError(d, b))
                        .cancelable(false)
                        .show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            new MaterialDialog.Builder(this)
                    .title(R.string.error)
                    .content(R.string.unxpect_error)
                    .positiveText(R.string.retry)
                    .negativeText(R.string.close)
                    .onPositive((d, b) -> retryOnParseError(d, b))
                    .onNegative((d, b) -> exitOnParseError(d, b))
                    .cancelable(false)
                    .show();
        }
    }

    /**
     * The dialog and action arguments are unused; every handler below only fits the button
     * callback shape. Each retry handler sends a new request, and each close handler ends the
     * activity.
     */
    private void retrySetup(MaterialDialog dialog, DialogAction dialogAction) {
        fetchSetup();
    }

    private void exitOnSetupError(MaterialDialog dialog, DialogAction dialogAction) {
        finish();
    }

    private void retryOnParseError(MaterialDialog dialog, DialogAction dialogAction) {
        fetchSetup();
    }

    private void exitOnParseError(MaterialDialog dialog, DialogAction dialogAction) {
        finish();
    }

    /**
     * Classifies the error by its string form, which begins with the exception class name. Order
     * matters: the NoConnectionError and TimeoutError names also contain "com.android.volley", so
     * they must be tested before the broad contains check. For example, a server error prints as
     * "com.android.volley.ServerError" and gets the generic network-error text.
     */
    private void handleNetworkError(VolleyError error) {
        if (error.toString().startsWith("com.android.volley.NoConnectionError")) {
            new MaterialDialog.Builder(this)
                    .title(R.string.error)
                    .content(R.string.no_conn)
                    .positiveText(R.string.retry)
                    .negativeText(R.string.close)
                    .onPositive((d, b) -> retryNoConnection(d, b))
                    .onNegative((d, b) -> exitNoConnection(d, b))
                    .cancelable(false)
                    .show();
        } else if (error.toString().startsWith("com.android.volley.TimeoutError")) {
            new MaterialDialog.Builder(this)
                    .title(R.string.error)
                    .content(R.string.network_timeout)
                    .positiveText(R.string.retry)
                    .negativeText(R.string.close)
                    .onPositive((d, b) -> retryTimeout(d, b))
                    .onNegative((d, b) -> exitTimeout(d, b))
                    .cancelable(false)
                    .show();
        } else if (error.toString().contains("java.net") || error.toString().contains("com.android.volley")) {
            new MaterialDialog.Builder(this)
                    .title(R.string.error)
                    .content(R.string.network_error)
                    .positiveText(R.string.retry)
                    .negativeText(R.string.close)
                    .onPositive((d, b) -> retryNetworkError(d, b))
                    .onNegative((d, b) -> exitNetworkError(d, b))
                    .cancelable(false)
                    .show();
        } else {
            // Any other error has its full text appended to the localized prefix, so the user sees
            // the raw error string.
            String errorText = getString(R.string.unexpected_network_error) + ": " + error.toString();
            new MaterialDialog.Builder(this)
                    .title(R.string.error)
                    .content(errorText)
                    .positiveText(R.string.retry)
                    .negativeText(R.string.close)
                    .onPositive((d, b) -> retryUnexpectedError(d, b))
                    .onNegative((d, b) -> exitUnexpectedError(d, b))
                    .cancelable(false)
                    .show();
        }
    }

    private void retryNoConnection(MaterialDialog dialog, DialogAction dialogAction) {
        fetchSetup();
    }

    private void exitNoConnection(MaterialDialog dialog, DialogAction dialogAction) {
        finish();
    }

    private void retryTimeout(MaterialDialog dialog, DialogAction dialogAction) {
        fetchSetup();
    }

    private void exitTimeout(MaterialDialog dialog, DialogAction dialogAction) {
        finish();
    }

    private void retryNetworkError(MaterialDialog dialog, DialogAction dialogAction) {
        fetchSetup();
    }

    private void exitNetworkError(MaterialDialog dialog, DialogAction dialogAction) {
        finish();
    }

    private void retryUnexpectedError(MaterialDialog dialog, DialogAction dialogAction) {
        fetchSetup();
    }

    private void exitUnexpectedError(MaterialDialog dialog, DialogAction dialogAction) {
        finish();
    }
}
