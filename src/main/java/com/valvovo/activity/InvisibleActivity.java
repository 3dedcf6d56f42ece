/*
 * Handles two intent actions and closes itself afterwards. For the platform captive-portal action,
 * it routes the process onto the portal network and starts the sign-in service with the portal
 * handle. For "ACTION_START_SERVICE", it only starts that service. For any other action, nothing
 * is started and the activity stays open.
 */
package com.valvovo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.CaptivePortal;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.util.AppUtils;

import es.dmoral.toasty.Toasty;

@TargetApi(23)
public class InvisibleActivity extends AppCompatActivity {
    String logTag = InvisibleActivity.class.getSimpleName() + "__";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //use intent action to start the sign-in service
        Intent intent = getIntent();

        if ("android.net.conn.CAPTIVE_PORTAL".equals(intent.getAction())) {
            // These extra keys are the values of ConnectivityManager.EXTRA_NETWORK and
            // EXTRA_CAPTIVE_PORTAL.
            Network network = intent.getParcelableExtra("android.net.extra.NETWORK");
            CaptivePortal captivePortal = intent.getParcelableExtra("android.net.extra.CAPTIVE_PORTAL");
            //route this process's traffic through the portal network
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // bindProcessToNetwork is an API 23 call, matching the class annotation; the binding
            // holds for the whole process until it is changed.
            cm.bindProcessToNetwork(network);
            Intent signInIntent = AppUtils.getSignInIntent(getBaseContext());

            signInIntent.setAction("ACTION_HUNDLE_PORTAL_NOTIF_CLICK");
            signInIntent.putExtra("CAPTIVE_PORTAL",captivePortal);
            startService(signInIntent);
            Toasty.success(getBaseContext(), getString(R.string.starting_sign_in), Toast.LENGTH_LONG).show();
            finish();

        }else if ("ACTION_START_SERVICE".equals(intent.getAction())) {
            Intent signInIntent = AppUtils.getSignInIntent(getBaseContext());
            startService(signInIntent);
            finish();
        }
    }
}
