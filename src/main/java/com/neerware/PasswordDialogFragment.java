/*
 * One-field dialog whose OK passes the typed password and the fragment to the hosting activity.
 */
package com.neerware;

import android.app.Dialog;
import android.os.Bundle;

import com.agm.automaticwifiweblogin.R;

/**
 * Asks for the password; the activity that shows it must implement Listener.
 */
public class PasswordDialogFragment extends AppDialogFragment {

    public interface Listener {
        void onPasswordEntered(AppDialogFragment fragment, String password);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The password hint is what makes AppDialogFragment mask this field's input.
        return buildDialog(R.string.enter_password, R.string.password);
    }

    @Override
    protected void onEntered(String[] values) {
        ((Listener) getActivity()).onPasswordEntered(this, values[0]);
    }
}
