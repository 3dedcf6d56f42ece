/*
 * One-field dialog that passes the typed username to the hosting activity.
 */
package com.neerware;

import android.app.Dialog;
import android.os.Bundle;

import com.agm.automaticwifiweblogin.R;

/**
 * Asks for the username; the activity that shows it must implement Listener.
 */
public class UsernameDialogFragment extends AppDialogFragment {

    public interface Listener {
        void onUsernameEntered(String username, AppDialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog(R.string.enter_username, R.string.username);
    }

    /**
     * Unlike the other dialogs, this Listener takes the username first and the fragment second.
     */
    @Override
    protected void onEntered(String[] values) {
        ((Listener) getActivity()).onUsernameEntered(values[0], this);
    }
}
