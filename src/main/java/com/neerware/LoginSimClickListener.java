/*
 * Click listener for the login-simulation button, which NotifyUiRunnable shows once a submit tag
 * is found. Each click forwards to the shared manager's simulateLogin.
 */
package com.neerware;

import android.view.View;

import com.zalrimex.neerwifi.NewConfigurationActivity;

/**
 * Tries the found tags on the page with test values.
 */
public class LoginSimClickListener implements View.OnClickListener {

    private final NewConfigurationActivity.NewConfigManager manager;

    public LoginSimClickListener(NewConfigurationActivity.NewConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View view) {
        manager.simulateLogin();
    }
}
