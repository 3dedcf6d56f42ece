package com.valvovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.b;
import com.afollestad.materialdialogs.f;
import com.agm.automaticwifiweblogin.R;
import com.android.volley.VolleyError;
import com.android.volley.a.l;
import com.android.volley.a.m;
import com.valvovo.database.ScriptsDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First-run screen. It fetches five scripts from the server, stores them, then moves on to
 * MainActivity. Every failure path offers retry or close.
 */
public class SettingUpActivity extends AppCompatActivity {

    String tag = SettingUpActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_up);
        // The request starts on every creation, so a recreated activity sends a new request.
        fetchSetup();
    }

    private void fetchSetup() {
        // With no base context, no request is made and no dialog appears, so this screen stays as
        // it is.
        if (getBaseContext() != null) {
            m.a(getBaseContext()).a(new l(1, "https://api.appserver.example/panther/process.php",
                    response -> handleSetupResponse(response),
                    error -> handleNetworkError(error)) {
                @Override
                protected Map<String, String> l() {
                    HashMap<String, String> hashMap = new HashMap<>();
                    // Only the action field is sent with the request.
                    hashMap.put("action", "4300");
                    return hashMap;
                }
            });
        }
    }

    private void handleSetupResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Any status other than "0" counts as a failure: nothing is stored and the retry
            // dialog is shown.
            if (jsonObject.getString("status").equals("0")) {
                // All five fields are read before the database is opened. A missing key throws
                // JSONException and leaves the database untouched rather than half-filled.
                String i = jsonObject.getString("i");
                String c = jsonObject.getString("c");
                String v = jsonObject.getString("v");
                String lf = jsonObject.getString("lf");
                String rf = jsonObject.getString("rf");

                ScriptsDatabase scriptsDatabase = new ScriptsDatabase(getBaseContext());
                scriptsDatabase.open();
                // The second argument fixes each script's slot, 0 to 4. Changing a number moves
                // that script to another slot.
                scriptsDatabase.insertScript(i, 0); // i
                scriptsDatabase.insertScript(c, 1); // c
                scriptsDatabase.insertScript(v, 2); // v
                scriptsDatabase.insertScript(lf, 3); // lf
                scriptsDatabase.insertScript(rf, 4); // rf
                scriptsDatabase.close();

                // Calling finish() after starting MainActivity keeps this screen off the back
                // stack.
                startActivity(new Intent(getBaseContext(), MainActivity.class));
                finish();
            } else {
                new f.a_2(this)
                        .a(R.string.error)
                        .b(R.string.unxpect_error)
                        .d(R.string.retry)
                        .e(R.string.close)
                        .a((d, b) -> retrySetup(d, b))
                        .b((d, b) -> exitOnSetupError(d, b))
                        .a(false)
                        .c();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            new f.a_2(this)
                    .a(R.string.error)
                    .b(R.string.unxpect_error)
                    .d(R.string.retry)
                    .e(R.string.close)
                    .a((d, b) -> retryOnParseError(d, b))
                    .b((d, b) -> exitOnParseError(d, b))
                    .a(false)
                    .c();
        }
    }

    /**
     * Every retry handler just calls fetchSetup again, and the dialog arguments are unused.
     */
    private void retrySetup(f bottomSheetDialog, b dialogAction) {
        fetchSetup();
    }

    private void exitOnSetupError(f bottomSheetDialog, b dialogAction) {
        finish();
    }

    private void retryOnParseError(f bottomSheetDialog, b dialogAction) {
        fetchSetup();
    }

    private void exitOnParseError(f bottomSheetDialog, b dialogAction) {
        finish();
    }

    private void handleNetworkError(VolleyError error) {
        // Errors are sorted by the text of toString(). The NoConnectionError and TimeoutError
        // prefixes must be tested before the broad "com.android.volley" check below, which would
        // match them too.
        if (error.toString().startsWith("com.android.volley.NoConnectionError")) {
            new f.a_2(this)
                    .a(R.string.error)
                    .b(R.string.no_conn)
                    .d(R.string.retry)
                    .e(R.string.close)
                    .a((d, b) -> retryNoConnection(d, b))
                    .b((d, b) -> exitNoConnection(d, b))
                    .a(false)
                    .c();
        } else if (error.toString().startsWith("com.android.volley.TimeoutError")) {
            new f.a_2(this)
                    .a(R.string.error)
                    .b(R.string.network_timeout)
                    .d(R.string.retry)
                    .e(R.string.close)
                    .a((d, b) -> retryTimeout(d, b))
                    .b((d, b) -> exitTimeout(d, b))
                    .a(false)
                    .c();
        } else if (error.toString().contains("java.net") || error.toString().contains("com.android.volley")) {
            new f.a_2(this)
                    .a(R.string.error)
                    .b(R.string.network_error)
                    .d(R.string.retry)
                    .e(R.string.close)
                    .a((d, b) -> retryNetworkError(d, b))
                    .b((d, b) -> exitNetworkError(d, b))
                    .a(false)
                    .c();
        } else {
            // Anything not recognised shows the raw error text after the localised message.
            String errorText = getString(R.string.unexpected_network_error) + ": " + error.toString();
            new f.a_2(this)
                    .a(R.string.error)
                    .b(errorText)
                    .d(R.string.retry)
                    .e(R.string.close)
                    .a((d, b) -> retryUnexpectedError(d, b))
                    .b((d, b) -> exitUnexpectedError(d, b))
                    .a(false)
                    .c();
        }
    }

    private void retryNoConnection(f bottomSheetDialog, b dialogAction) {
        fetchSetup();
    }

    private void exitNoConnection(f bottomSheetDialog, b dialogAction) {
        finish();
    }

    private void retryTimeout(f bottomSheetDialog, b dialogAction) {
        fetchSetup();
    }

    private void exitTimeout(f bottomSheetDialog, b dialogAction) {
        finish();
    }

    private void retryNetworkError(f bottomSheetDialog, b dialogAction) {
        fetchSetup();
    }

    private void exitNetworkError(f bottomSheetDialog, b dialogAction) {
        finish();
    }

    private void retryUnexpectedError(f bottomSheetDialog, b dialogAction) {
        fetchSetup();
    }

    private void exitUnexpectedError(f bottomSheetDialog, b dialogAction) {
        finish();
    }
}
