/*
 * Base for the app's text-entry dialogs. A subclass builds its dialog with buildDialog in
 * onCreateDialog and overrides onEntered to receive the typed values in hint order.
 */
package com.neerware;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.agm.automaticwifiweblogin.R;

public class AppDialogFragment extends DialogFragment {

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    /**
     * A dialog with one text field per hint, in order; OK hands their texts to onEntered.
     */
    protected Dialog buildDialog(int titleId, final int... hintIds) {
        final LinearLayout fields = new LinearLayout(getActivity());
        fields.setOrientation(LinearLayout.VERTICAL);
        // Fields are added in hintIds order, which lets the OK handler read child i back as value
        // i.
        for (int hintId : hintIds) {
            EditText field = new EditText(getActivity());
            field.setHint(hintId);
            // Only the password hint masks its input; every other hint gets a plain text field.
            if (hintId == R.string.password)
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            fields.addView(field);
        }
        // Cancel has no listener, so it just closes the dialog and onEntered is never called.
        return new AlertDialog.Builder(getActivity()).setTitle(titleId).setView(fields)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The array is sized from hintIds, so there is exactly one value per hint;
                    // with no hints, onEntered gets an empty array.
                    String[] values = new String[hintIds.length];
                    for (int i = 0; i < values.length; i++)
                        values[i] = ((EditText) fields.getChildAt(i)).getText().toString();
                    onEntered(values);
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    /**
     * Does nothing by default, so a subclass that does not override this discards what was typed.
     */
    protected void onEntered(String[] values) {
    }
}
