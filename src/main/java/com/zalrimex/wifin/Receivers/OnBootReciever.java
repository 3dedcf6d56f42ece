/*
 * On any broadcast it receives, hands the context to NetworkStateHelper, first to initialize and
 * then to update state; the intent's action is never checked.
 */
package com.zalrimex.wifin.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import brian.waako.NetworkStateHelper;

public class OnBootReciever extends BroadcastReceiver {

    final String logTag= "..."+getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Runs before updateState on every broadcast.
        NetworkStateHelper.initialize(context);
        NetworkStateHelper.updateState(context);

    }
}
