/*
 * Read-only help dialog for adding a configuration. It uses AppDialogFragment only for showDialog,
 * not for text fields, and Close just dismisses it.
 */
package com.neerware;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.agm.automaticwifiweblogin.R;

public class HelpDialogFragment extends AppDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.help)
                .setMessage(R.string.add_config_help).setPositiveButton(R.string.close, null).create();
    }
}
