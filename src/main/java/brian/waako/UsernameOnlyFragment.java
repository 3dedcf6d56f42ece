/*
 * Dialog that asks for one username and passes it, together with the dialog itself, to the hosting
 * activity. The hosting activity must implement Callback.
 */
package brian.waako;

import android.app.Dialog;
import android.os.Bundle;

import com.agm.automaticwifiweblogin.R;

/**
 * Asks for the username of a login page that has no password field.
 */
public class UsernameOnlyFragment extends DialogFragmentBase {

    public interface Callback {
        void onSaveUsername(DialogFragmentBase dialog, String username);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The only hint passed is the username, so values[0] is the one value read.
        return fieldsDialog(values -> ((Callback) getActivity()).onSaveUsername(this, values[0]), R.string.username);
    }
}
