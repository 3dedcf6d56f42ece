/*
 * A one-field password dialog. On save it passes the typed text and itself to the host activity,
 * which must implement Callback or the cast throws ClassCastException.
 */
package brian.waako;

import android.app.Dialog;
import android.os.Bundle;

import com.agm.automaticwifiweblogin.R;

/**
 * Asks for the password of a login page that has no username field.
 */
public class PasswordOnlyFragment extends DialogFragmentBase {

    public interface Callback {
        void onSavePassword(String password, DialogFragmentBase dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // values has exactly one entry, because one hint is passed.
        return fieldsDialog(values -> ((Callback) getActivity()).onSavePassword(values[0], this), R.string.password);
    }
}
