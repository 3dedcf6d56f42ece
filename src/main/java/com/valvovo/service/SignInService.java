/*
 * Runs the sign-in service on Oreo and later, following Wi-Fi through a ConnectivityManager
 * callback limited to Wi-Fi transport and through a receiver for the Wi-Fi radio state.
 * onAvailable reloads the Wi-Fi info and portal status, clears notices, checks the active network
 * and starts a new session. onLosing and onLost reset the portal status to -1, and onLost also
 * drops the Wi-Fi info. networkState, which the callback sets, gates the unknown-state notice, and
 * turning Wi-Fi off stops the service as a planned stop.
 */
package com.valvovo.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.valvovo.util.AppUtils;
import com.valvovo.util.NetworkUtil;
import com.valvovo.util.WifiDbUtil;

@TargetApi(Build.VERSION_CODES.O)
public class SignInService extends BaseWifiService {
    ConnectivityManager.NetworkCallback networkCallback;

    BroadcastReceiver wifiReceiver;
    private String serviceTag = "SERVICE_TAG:_" + SignInService.class.getSimpleName();
    private int stateConnected = 0, stateLosing = 1, stateLost = 2;
    /**
     * The state starts as lost, so checkUnknownState stays silent until onAvailable reports a
     * connection.
     */
    private int networkState = stateLost;

    @Override
    public void onCreate() {
        // The base onCreate runs first so that connectivityManager is set before
        // registerNetworkCallback reads it. If the base stopped early, the manager is null and no
        // callback is registered, but the Wi-Fi receiver is still registered.
        super.onCreate();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Crashlytics.logException(new RuntimeException("This service is for API 26 and above only"));
        }
        registerNetworkCallback();
        wifiReceiver = new WifiDisabledReceiver();
        registerWifiReceiver();
    }

    void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }



    private void registerNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = new NetworkStateCallback();
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            // connectivityManager is null when the base onCreate stopped before setting it.
            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(request, networkCallback);
            }
        }
    }

    void unregisterNetworkListeners(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The callback is unregistered only when the manager exists. The receiver is
            // unregistered only on Lollipop and later, which always holds for this O-only class.
            if(connectivityManager != null)
                connectivityManager.unregisterNetworkCallback(networkCallback);
            unregisterReceiver(wifiReceiver);
        }
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }


    @Override
    public void onDestroy() {
        // Listeners are removed before the base teardown, which may restart the service on an
        // unplanned destroy.
        unregisterNetworkListeners();
        super.onDestroy();
    }

    @Override
    void checkUnknownState() {
        // Requires more than 2 unanswered sign-ins (for example 3) and a connected network; the
        // notice is shown once per session.
        if(session.getUnansweredSignIns() > 2 && networkState == stateConnected) {
            if(!session.hasSeenId(4))
                showUnknownState();
        }
    }

    /**
     * Scans running services for this class. An entry running in the foreground returns true at
     * once. Entries that are not in the foreground give false. When no entry is found, the method
     * logs before returning false, and an IllegalStateException from that log call is printed
     * rather than thrown.
     */
    @Override
    boolean isServiceRunning() {
        boolean availableNotRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningService: manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (runningService.service.getClassName()
                    .equals(this.getClass().getName())) {
                if(runningService.foreground) {
                    return true;
                } else {
                    availableNotRunning = true;
                }
            }
        }

        if(!availableNotRunning) {
            try {
                Crashlytics.logException(new RuntimeException("How can we fail to get service"));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            currentWifi = NetworkUtil.getWifiInfo(getBaseContext());
            portalStatus = WifiDbUtil.getBlacklistState(getBaseContext(), currentWifi);
            networkState = stateConnected;
            AppUtils.cancelNotices(getBaseContext());
            // The Network's string form is parsed as its id, so checkActiveNetwork finds a match
            // when this Wi-Fi network is the active one and then starts a new session.
            checkActiveNetwork(Integer.parseInt(network.toString()));
            refreshSession();
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            currentWifi = null;
            networkState = stateLost;
            portalStatus = -1;
            AppUtils.cancelNotices(getBaseContext());
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            // onLosing keeps the Wi-Fi info but resets the portal status, so the monitor loop can
            // run its checks while the network is going away.
            networkState = stateLosing;
            portalStatus = -1;
        }
    }

    public class WifiDisabledReceiver extends BroadcastReceiver {
        private final String logTag = WifiDisabledReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                // Only the disabled state stops the service, and the flag is set false first so
                // onDestroy treats the stop as planned; all other states are ignored.
                if(state == WifiManager.WIFI_STATE_DISABLED) {
                    keepServiceAlive = false;
                    stopSelf();
                }
            }
        }
    }
}
