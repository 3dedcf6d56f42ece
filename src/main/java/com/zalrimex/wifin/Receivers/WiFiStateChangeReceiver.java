/*
 * On every broadcast it receives, logs a debug line and has NetworkStateHelper update state from
 * the context, never reading the intent.
 */
package com.zalrimex.wifin.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import brian.waako.NetworkStateHelper;

public class WiFiStateChangeReceiver extends BroadcastReceiver {

    private static final String logTag= "..."+WiFiStateChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {



        Log.d(logTag,"WiFiStateChangeReceiver has received a broadcast");
        // Unlike OnBootReciever, no initialize call comes first.
        NetworkStateHelper.updateState(context);
    }
}
