/*
 * Replaces the inherited network check with a fixed path that shows the sign-in page at pageUrl,
 * reusing the parent's views and web setup. Its worker thread only posts two tasks to the UI
 * thread, so all view changes run there in the order posted.
 */
package com.valvovo.activity;

import android.os.Bundle;
import android.view.View;

import com.agm.automaticwifiweblogin.R;

public class TestAddNetworkActivity2 extends AddNetworkActivity {

    private static final String tag = TestAddNetworkActivity2.class.getSimpleName() + "Panther";

    /**
     * Static and package-visible so TestSignInActivity can load the same page.
     */
    static String pageUrl = "https://colorlib.com/etc/lf/Login_v2/index.html";

    @Override
    void startNetworkCheck() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                runOnUiThread(() -> statusText.setText(R.string.checking_network_state));

                runOnUiThread(() -> {
                    loadSignInPage();
                });
            }

            // Runs only inside the runOnUiThread task, because it touches views. Web settings and
            // clients are applied before loadUrl so they govern this load.
            private void loadSignInPage() {

                loadingLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                blurView.setVisibility(View.VISIBLE);

                statusText.setText(R.string.loading_sign_in_page);

                configureWebSettings();
                setupWebClients();
                webView.loadUrl(pageUrl);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
