/*
 * Gives dialog fragments a shared builder for a login-details dialog with one EditText per hint
 * resource, stacked vertically. The save button collects the texts and hands them to a
 * SaveListener. Subclasses call fieldsDialog from onCreateDialog.
 */
package brian.waako;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.agm.automaticwifiweblogin.R;

/**
 * Base of the wifin dialogs. The credential dialogs get one text field per hint from it.
 */
public class DialogFragmentBase extends DialogFragment {

    interface SaveListener {
        void onSave(String[] values);
    }

    /**
     * The save button hands the typed values on in the order of the hints.
     */
    Dialog fieldsDialog(final SaveListener listener, int... hints) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText[] fields = new EditText[hints.length];
        for (int i = 0; i < hints.length; i++) {
            fields[i] = new EditText(getActivity());
            fields[i].setHint(hints[i]);
            // A field is masked only when its hint is the password string resource.
            if (hints[i] == R.string.password) {
                fields[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            layout.addView(fields[i]);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.enter_login_details)
                .setView(layout)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // values[i] comes from the field for hints[i]; for example, hints (username,
                    // password) give the username text in values[0] and the password in values[1].
                    // An empty field gives an empty string, not null.
                    String[] values = new String[fields.length];
                    for (int i = 0; i < fields.length; i++) values[i] = fields[i].getText().toString();
                    listener.onSave(values);
                })
                .create();
    }
}
