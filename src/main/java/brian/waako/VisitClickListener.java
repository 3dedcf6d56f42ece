/*
 * Click listener that forwards every click, with the clicked view, to the given MainActivity's
 * fabVisitSite.
 */
package brian.waako;

import android.view.View;

import com.zalrimex.wifin.MainActivity;

public class VisitClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public VisitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.fabVisitSite(v);
    }
}
