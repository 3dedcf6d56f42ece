/*
 * Blocks the thread that runs it for 500 ms, then finishes the activity.
 */
package brian.waako;

import android.app.Activity;

/**
 * Finishes the activity after half a second, off the UI thread.
 */
public class QuickFinishRunnable implements Runnable {
    private final Activity activity;

    public QuickFinishRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        NetworkStateHelper.sleep(500);
        activity.finish();
    }
}
