/*
 * Runs a WifiLoginController against the same page as TestAddNetworkActivity2, in this layout's
 * web view, along with the current Wi-Fi info. Progress reports from the controller are shown
 * through AppUtils.showSigningInProgress on worker threads. The signing-in notification is
 * cancelled one second after progress reaches 100.
 */
package com.valvovo.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.notification.SigningInNotifier;
import com.valvovo.util.AppUtils;
import com.valvovo.view.WifiLoginController;

public class TestSignInActivity extends AppCompatActivity {

    WifiLoginController loginView;
    String tag = "__" + TestSignInActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulate_sign_in);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The controller gets the base context, the shared page address, this layout's web view
        // and a Wi-Fi snapshot taken once at creation.
        loginView = new WifiLoginController(getBaseContext(),
                TestAddNetworkActivity2.pageUrl, findViewById(R.id.webview), getWifiInfo());
        loginView.setListener(new ViewProgressListener());
        loginView.startLogin();
    }

    /**
     * Returns null when Wi-Fi is not connected. That null is passed unchanged to
     * WifiLoginController and AppUtils.showSigningInProgress.
     */
    public WifiInfo getWifiInfo() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo.isConnected()) {
            return ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        }
        return null;
    }

    class ViewProgressListener implements WifiLoginController.ProgressListener {

        @Override
        public void onProgress(final int progress) {

            // Each report starts its own thread, which reads the Wi-Fi info again, so later
            // reports follow any change in the connection.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showSigningInProgress(getBaseContext(), getWifiInfo(), progress);

                    if (progress >= 100) {
                        // The worker thread has no Looper, so the delayed cancel is posted on the
                        // main looper. Example: at progress 100 the progress is shown, then the
                        // notification is cancelled about 1000 ms later.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SigningInNotifier.cancel(getBaseContext());
                            }
                        }, 1000);
                    }
                }
            }).start();
        }

        @Override
        public void onComplete(int status) {

        }
    }

}
