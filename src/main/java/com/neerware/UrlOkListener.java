/*
 * OK handler for the URL dialog: it stores the typed address on the activity and starts the web
 * analysis.
 */
package com.neerware;

import android.content.DialogInterface;

import com.zalrimex.neerwifi.NewConfigurationActivity;

public class UrlOkListener implements DialogInterface.OnClickListener {

    private final NewConfigurationActivity activity;

    public UrlOkListener(NewConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Empty or blank input leaves activity.url unchanged, and the analysis starts either way.
        if (!activity.urlDialog.getUrl().isEmpty())
            activity.url = activity.urlDialog.getUrl();
        activity.startWebAnalysis();
    }
}
