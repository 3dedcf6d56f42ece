/*
 * Two-field dialog whose OK passes the username, the password and the fragment itself to the
 * hosting activity.
 */
package com.neerware;

import android.app.Dialog;
import android.os.Bundle;

import com.agm.automaticwifiweblogin.R;

/**
 * Asks for username and password; the activity that shows it must implement Listener.
 */
public class CredentialsDialogFragment extends AppDialogFragment {

    public interface Listener {
        void onCredentialsEntered(AppDialogFragment fragment, String username, String password);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passing the hints in this order makes values[0] the username and values[1] the password
        // in onEntered.
        return buildDialog(R.string.enter_credentials, R.string.username, R.string.password);
    }

    @Override
    protected void onEntered(String[] values) {
        ((Listener) getActivity()).onCredentialsEntered(this, values[0], values[1]);
    }
}
