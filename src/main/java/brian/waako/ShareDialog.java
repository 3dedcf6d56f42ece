/*
 * A dialog fragment with the share text. Its share button calls AppUtils.shareApp with the host
 * activity, and its close button has a null listener, so it only dismisses the dialog.
 */
package brian.waako;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.util.AppUtils;

/**
 * Offers to share the app.
 */
public class ShareDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.share_app)
                .setMessage(R.string.share_text)
                .setPositiveButton(R.string.action_share, (dialog, which) -> AppUtils.shareApp(getActivity()))
                .setNegativeButton(R.string.close, null)
                .create();
    }
}
