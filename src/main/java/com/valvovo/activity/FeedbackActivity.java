/*
 * Collects a typed feedback message, rejects an empty one, and posts it as a form request along
 * with an HTML block of device and app details. The send button and the toolbar send action both
 * go through validateAndSend, which passes the HTML form of the text to sendFeedback. One
 * non-cancelable progress dialog is shown before the request is queued and hidden by whichever
 * Volley callback fires. handleResponse turns the JSON "status" field into a success, failure or
 * unexpected-response dialog, and handleVolleyError picks a dialog from the error's class name.
 * The request queue is created on the first send and reused after that.
 */
package com.valvovo.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.agm.automaticwifiweblogin.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valvovo.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {
    String TAG = FeedbackActivity.class.getSimpleName();
    /**
     * Read at validation time and cleared only after a status "0" reply, so the typed text stays
     * in place for another try after any failure.
     */
    private EditText messageField;
    /**
     * Built once in onCreate and reused for every send; the callbacks call hide rather than
     * dismiss, which keeps the same dialog ready for the next show.
     */
    private MaterialDialog progressDialog;
    /**
     * Stays null until the first send creates it, so onDestroy passes null to
     * AppUtils.stopRequests when nothing was ever sent.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //init progressdialog
        progressDialog = new MaterialDialog.Builder(this)
                .content(R.string.wait)
                .progress(true, 0)
                .build();
        // Replaces the wait text given to the builder, so the dialog shows the sending message.
        // Because it is not cancelable, the back key cannot close it while a request is pending;
        // only the callbacks do.
        progressDialog.setContent(getString(R.string.sending_feedback));
        progressDialog.setCancelable(false);


        messageField = findViewById(R.id.message);
        Button sendBtn = findViewById(R.id.btn_send);
        // The button click and the menu's send item reach the same validation path.
        sendBtn.setOnClickListener(v -> onSendClicked(v));

    }

    @Override
    protected void onDestroy() {
        // A pending send is dropped, so its answer opens no dialog on a closed screen.
        AppUtils.stopRequests(queue);
        super.onDestroy();
    }

    private void onSendClicked(View view) {
        //validation & sending
        validateAndSend();
    }

    private void validateAndSend() {

        // Only an empty field is rejected; a message made only of spaces has a length above zero
        // and is sent.
        if(messageField.getText().toString().length()<1){
            //show error
            new MaterialDialog.Builder(FeedbackActivity.this)
                    .title(getString(R.string.error))
                    .content(getBaseContext().getString(R.string.please_type_feedback_first))
                    .positiveText(getBaseContext().getString(R.string.ok))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            //allow send
            String feedback = Html.toHtml(messageField.getText());
            sendFeedback(feedback);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // take action on item selected
        switch (item.getItemId()) {
            // Respect activity back button click
            case android.R.id.home:
                // finish() does not leave this method, so this case falls through to the super
                // call, and that call's result is returned.
                finish();
                break;

            case R.id.action_send:
                // Returning true marks the item as handled, so the super call is skipped.
                validateAndSend();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        getMenuInflater().inflate(R.menu.feedback, menu);

        return true;
    }


    /**
     * The progress dialog is shown before the request is queued. Both Volley callbacks hide it
     * again. The screen's one request queue is created on the first send.
     */
    private void sendFeedback(String msg) {
        //show progress diag
        progressDialog.show();

        // The anonymous subclass overrides getParams, which Volley calls when it builds the body,
        // so the fields go out form-encoded. The msg argument is captured from this method.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://feedback.example/wifi-app/send.php",
                response -> {
                    // response
                    handleResponse(response);
                },
                error -> {
                    // error
                    handleVolleyError(error);
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("subject", "WiFi App [FB]");
                // The message and details values each get a leading dash, so an HTML message M is
                // sent as "-M".
                params.put("message", "-" + msg);
                // buildDeviceDetails runs here, when Volley asks for the body, and not when the
                // send was clicked.
                params.put("details", "-" + buildDeviceDetails());
                params.put("email", "support@mail.example");
                return params;
            }
        };
        // add volley request to a request queue
        if (queue == null) queue = Volley.newRequestQueue(getBaseContext());
        queue.add(postRequest);
    }

    /**
     * The dialog is hidden before parsing, so it closes even when the body is not JSON. A body
     * that is not JSON, or has no "status", throws JSONException, and the unexpected-response
     * dialog is shown.
     */
    private void handleResponse(String response) {
        //hide progress dialog
        runOnUiThread(()->{
            // If the caller is already on the UI thread, this runs at once; the dialogs below do
            // not wait for it otherwise.
            hideProgressDialog();
        });
        //parsing json
        try {
            // Example: {"status":"0"} shows the success dialog and clears the field;
            // {"status":"1"} shows the failure dialog and keeps the text; {"status":"2"} shows the
            // unexpected dialog with the raw body appended.
            JSONObject jsonResponse = new JSONObject(response);
            //- read stt
            final String status = jsonResponse.getString("status");

            //validate & compare status
            if (status.equals("0")) {//sent successfully

                // Only this branch clears the message field, after the dialog is shown.
                new MaterialDialog.Builder(FeedbackActivity.this)
                        .title(getString(R.string.success))
                        .content(getBaseContext().getString(R.string.feedback_sent_success))
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .cancelable(true)
                        .show();

                //clearing input
                messageField.setText(null);
            } else if (status.equals("1")) {//failed
                new MaterialDialog.Builder(FeedbackActivity.this)
                        .title(R.string.error)
                        .content(R.string.feedback_sent_error)
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .cancelable(true)
                        .show();
            } else {//unexpected response
                new MaterialDialog.Builder(FeedbackActivity.this)
                        .title(getString(R.string.error))
                        .content(getBaseContext().getString(R.string.unexpected_network_error) + " " + response)
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .cancelable(true)
                        .show();
            }

        } catch (JSONException e) {
            // The raw body follows the error text, so a reply that is not JSON, such as an HTML
            // error page, appears in the dialog as it came.
            e.printStackTrace();
            new MaterialDialog.Builder(FeedbackActivity.this)
                    .title(getString(R.string.error))
                    .content(getBaseContext().getString(R.string.unexpected_network_error) + " " + response)
                    .positiveText(R.string.ok)
                    .cancelable(true)
                    .show();
        }

    }

    /**
     * Used by the response path; the error path calls hideProgressDialogOnError, which does the
     * same hide.
     */
    private void hideProgressDialog() {
        progressDialog.hide();
    }

    /**
     * The error is sorted by the text of toString(), which for these Throwables starts with the
     * class name. The order of checks matters: NoConnectionError and TimeoutError are matched by
     * prefix before the broad "com.android.volley" contains test, which would otherwise take them
     * as a generic network error. Example: a ServerError's text starts with
     * "com.android.volley.ServerError", so it fails the first two checks and shows network_error.
     */
    private void handleVolleyError(final VolleyError error) {
        //hide progress dialgo
        runOnUiThread(()-> hideProgressDialogOnError());
        //handle error
        if (error.toString().startsWith("com.android.volley.NoConnectionError")) {
            //no internet
            new MaterialDialog.Builder(FeedbackActivity.this)
                    .title(getString(R.string.error))
                    .content(getBaseContext().getString(R.string.no_conn))
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .cancelable(true)
                    .show();
        } else if (error.toString().startsWith("com.android.volley.TimeoutError")) {
            // A timeout's text starts with its class name, so it lands here and not in the broader
            // check that follows.
            new MaterialDialog.Builder(FeedbackActivity.this)
                    .title(R.string.error)
                    .content(R.string.network_timeout)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .cancelable(true)
                    .show();
        } else if (error.toString().contains("java.net") || error.toString().contains("com.android.volley")) {
            //other network error
            new MaterialDialog.Builder(FeedbackActivity.this)
                    .title(R.string.error)
                    .content(R.string.network_error)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .cancelable(true)
                    .show();
        } else {
            //unexpected
            new MaterialDialog.Builder(FeedbackActivity.this)
                    .title(R.string.error)
                    .content(getBaseContext().getString(R.string.unexpected_network_error) + ": " + error.toString())
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .cancelable(true)
                    .show();
        }

    }

    private void hideProgressDialogOnError() {
        progressDialog.hide();
    }

    /**
     * Builds an HTML fragment by string concatenation, with <br> line breaks and bold, underlined
     * headings. If the package lookup fails, the two version lines are left out and the rest is
     * still returned.
     */
    private String buildDeviceDetails() {
        String log = "";
        log = log + "<br><br><br><b><u>Device Details</b></u><br>";
        log = log + "PhoneModel: " + Build.MODEL + "<br>";
        log = log + "Manufacturer: " + Build.MANUFACTURER + "<br>";
        log = log + "Product: " + Build.PRODUCT + "<br>";
        log = log + "Type: " + Build.TYPE + "<br>";
        log = log + "Brand: " + Build.BRAND + "<br>";
        log = log + "Display: " + Build.DISPLAY + "<br>";
        log = log + "AndroidVersion: " + Build.VERSION.RELEASE + "<br>";

        log = log + "<br><br><b><u>App Details<br></b></u>";
        //version name & code
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 asks only for the basic package info, which already carries versionName and
            // versionCode.
            info = manager.getPackageInfo(
                    getPackageName(), 0);
            //version
            log = log + "Version: " + info.versionName + "<br>";
            //code
            log = log + "VersionCode: " + info.versionCode + "<br>";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        log = log + "<br><br><b><u>Account Details<br></b></u>";

        return log;
    }
}
