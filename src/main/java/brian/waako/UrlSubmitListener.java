/*
 * Submit handler of the URL dialog. It reads the trimmed text from activity.urlDialog. For a valid
 * URL it dismisses the dialog, saves the address to preferences and activity.redirectUrl, then
 * starts the simulation, in that order, so the simulation sees the new address.
 */
package brian.waako;

import android.content.DialogInterface;
import android.widget.Toast;

import com.agm.automaticwifiweblogin.R;
import com.zalrimex.wifin.NewConfigurationActivity;

/**
 * A valid address becomes the redirect URL and the page is loaded; after an invalid one the dialog
 * stays open.
 */
public class UrlSubmitListener implements DialogInterface.OnClickListener {
    private final NewConfigurationActivity activity;

    public UrlSubmitListener(NewConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = activity.urlDialog.getUrl();
        if (activity.isValidUrl(url)) {
            dialog.dismiss();
            NetworkStateHelper.setRedirectUrl(activity, url);
            activity.redirectUrl = url;
            activity.startSimulation();
        } else {
            // The dialog stays open here because only the valid branch dismisses it.
            Toast.makeText(activity, R.string.invalid_url, Toast.LENGTH_LONG).show();
        }
    }
}
