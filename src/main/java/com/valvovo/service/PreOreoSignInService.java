/*
 * Runs the sign-in service on versions before Oreo, following Wi-Fi through a network-state
 * broadcast receiver and start intents. Each network-state broadcast that yields Wi-Fi info
 * reloads the portal status while on Wi-Fi, clears notices, checks the active network and starts a
 * new session. A Wi-Fi-disabled intent drops the Wi-Fi info and the portal status. wifiState,
 * which only start intents set, gates the unknown-state notice.
 */
package com.valvovo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.valvovo.util.AppUtils;
import com.valvovo.util.NetworkUtil;
import com.valvovo.util.WifiDbUtil;

public class PreOreoSignInService extends BaseWifiService {
    WifiStateReceiver wifiStateReceiver;
    /**
     * Only ACTION_WIFI_STATE_CHANGE intents set this. Because it starts as unknown,
     * checkUnknownState stays silent until such an intent reports Wi-Fi enabled.
     */
    int wifiState = WifiManager.WIFI_STATE_UNKNOWN;
    private String serviceTag = "SERVICE_TAG:_" + PreOreoSignInService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Wi-Fi intents are handled before the base class does its foreground and action handling.
        // ACTION_STOP_SERVICE sets the flag false first, so onDestroy takes the planned path.
        handleWifiIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleWifiIntent(Intent intent) {
        if (intent != null) {
            if ("ACTION_WIFI_STATE_CHANGE".equals(intent.getAction())) {
                wifiState = intent.getIntExtra("EXTRA_WIFI_STATE",
                        WifiManager.WIFI_STATE_UNKNOWN);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    currentWifi = null;
                    portalStatus = -1;
                    AppUtils.cancelNotices(getBaseContext());
                }
                refreshSession();
            } else if ("ACTION_STOP_SERVICE".equals(intent.getAction())) {
                keepServiceAlive = false;
                stopSelf();
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // On Oreo and later this only logs; the service still registers its receiver and keeps
        // running.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Crashlytics.logException(new RuntimeException("This service is only available for Versions lower than Android Oreo"));
        }
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(wifiStateReceiver);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    @Override
    void checkUnknownState() {
        // Requires more than 2 unanswered sign-ins (for example 3), Wi-Fi reported enabled and a
        // current Wi-Fi connection; the notice is shown once per session.
        if(session.getUnansweredSignIns() > 2 && wifiState == WifiManager.WIFI_STATE_ENABLED && NetworkUtil.isOnWifi(getBaseContext())) {
            if(!session.hasSeenId(4))
                showUnknownState();
        }
    }

    @Override
    boolean isServiceRunning() {
        // This always returns true, so an unplanned destroy passes true to
        // AppUtils.startSignInService.
        return true;
    }

    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                currentWifi = NetworkUtil.getWifiInfo(getBaseContext());
                if(currentWifi != null) {
                    if(NetworkUtil.isOnWifi(getBaseContext())) {
                        // The portal status is updated only while connected to Wi-Fi; otherwise
                        // the previous value is kept.
                        portalStatus = WifiDbUtil.getBlacklistState(getBaseContext(), currentWifi);
                    }
                    AppUtils.cancelNotices(getBaseContext());
                    checkActiveNetwork(currentWifi.getNetworkId());
                    refreshSession();
                }
            }
        }
    }
}
