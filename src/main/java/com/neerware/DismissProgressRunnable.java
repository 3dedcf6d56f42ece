/*
 * Dismisses the activity's progress dialog when run. It reads the field at run time, so it acts on
 * whatever dialog is there then.
 */
package com.neerware;

import com.zalrimex.neerwifi.NewConfigurationActivity;

public class DismissProgressRunnable implements Runnable {

    private final NewConfigurationActivity activity;

    public DismissProgressRunnable(NewConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // showProgressDialog may have failed and left it null
        if (activity.progressDialog != null)
            activity.progressDialog.dismiss();
    }
}
