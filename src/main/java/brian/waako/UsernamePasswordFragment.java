/*
 * Dialog that asks for a username and password and passes both, with the dialog, to the hosting
 * activity. The hosting activity must implement Callback.
 */
package brian.waako;

import android.app.Dialog;
import android.os.Bundle;

import com.agm.automaticwifiweblogin.R;

/**
 * Asks for the username and password of a login page that has both fields.
 */
public class UsernamePasswordFragment extends DialogFragmentBase {

    public interface Callback {
        void onSaveCredentials(DialogFragmentBase dialog, String username, String password);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The hints are passed username first, then password, and values[0] and values[1] are read
        // in that same order.
        return fieldsDialog(values -> ((Callback) getActivity()).onSaveCredentials(this, values[0], values[1]),
                R.string.username, R.string.password);
    }
}
