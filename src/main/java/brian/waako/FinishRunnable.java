/*
 * Shows a long toast with the message, then finishes the activity; both touch the UI, so it runs
 * on the main thread.
 */
package brian.waako;

import android.app.Activity;
import android.widget.Toast;

public class FinishRunnable implements Runnable {
    private final Activity activity;
    private final String message;

    public FinishRunnable(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
