package com.neerware;

import android.content.DialogInterface;

import com.zalrimex.neerwifi.NewConfigurationActivity;

public class UrlCancelListener implements DialogInterface.OnClickListener {

    private final NewConfigurationActivity activity;

    public UrlCancelListener(NewConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
