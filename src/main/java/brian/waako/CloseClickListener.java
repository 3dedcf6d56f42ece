/*
 * A dialog button listener that finishes the given activity whichever button triggered it; the URL
 * dialog uses it for its close button.
 */
package brian.waako;

import android.app.Activity;
import android.content.DialogInterface;

public class CloseClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public CloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
