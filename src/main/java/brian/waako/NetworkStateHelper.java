/*
 * Static helpers around BGService and the default preferences. updateState classifies Wi-Fi into
 * an AppState, stores it in BGService.appState and starts the service. scheduleAlarm and
 * cancelAlarm drive repeated starts through one PendingIntent, and registerReceivers keeps a
 * single WiFiStateChangeReceiver on the application context. The rest read and write the
 * preference keys redirect_url and key_highlight_tags and give the feedback address from
 * resources.
 */
package brian.waako;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.util.AppUtils;
import com.valvovo.util.NetworkUtil;
import com.zalrimex.wifin.BGService;
import com.zalrimex.wifin.Receivers.WiFiStateChangeReceiver;

/**
 * The Wi-Fi state, BGService's start, alarm and receivers, and the wifin settings.
 */
public class NetworkStateHelper {
    private static final String TAG = "...NetworkStateHelper";
    /**
     * At most one receiver is tracked here; null means none is registered through this class.
     */
    private static WiFiStateChangeReceiver receiver;

    /**
     * Fills in the settings' default values on first use.
     */
    public static void initialize(Context context) {
        // With readAgain false, defaults are applied only the first time, so values the user has
        // changed stay.
        PreferenceManager.setDefaultValues(context, R.xml.pref_general, false);
    }

    /**
     * Records the Wi-Fi state in BGService.appState and starts the service, which stops itself
     * while Wi-Fi is off.
     */
    public static void updateState(Context context) {
        // Wi-Fi off takes priority; otherwise being on a Wi-Fi network gives CONNECTED and
        // anything else DISCONNECTED. The service is started in every case.
        BGService.appState = !NetworkUtil.isWifiEnabled(context) ? AppState.WIFI_OFF
                : NetworkUtil.isOnWifi(context) ? AppState.CONNECTED : AppState.DISCONNECTED;
        restartService(context);
    }

    /**
     * Starts BGService; a running one gets another onStartCommand.
     */
    public static void restartService(Context context) {
        try {
            context.startService(new Intent(context, BGService.class));
        } catch (IllegalStateException e) {
            Log.e(TAG, "cannot start BGService: " + e);
        }
    }

    /**
     * Repeats BGService's start every interval milliseconds.
     */
    public static void scheduleAlarm(Context context, long interval) {
        // ELAPSED_REALTIME_WAKEUP counts time since boot, sleep included, and wakes the device.
        // The first start comes one interval from now; for example, interval 60000 fires after 60
        // s and then every 60 s.
        alarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, alarmIntent(context));
    }

    public static void cancelAlarm(Context context) {
        // Works because alarmIntent builds an equal PendingIntent, with the same request code 0
        // and intent, which matches the scheduled alarm.
        alarmManager(context).cancel(alarmIntent(context));
    }

    /**
     * Listens for Wi-Fi and connectivity changes while the service runs.
     */
    public static void registerReceivers(Context context) {
        // Unregistering first keeps repeated calls from stacking receivers.
        unregisterReceivers(context);
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new WiFiStateChangeReceiver();
        // Registered on the application context, so the registration does not depend on any one
        // activity or service instance.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    public static void unregisterReceivers(Context context) {
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "receiver was not registered: " + e);
            }
            receiver = null;
        }
    }

    public static String getFeedbackAddress(Context context) {
        return context.getString(R.string.our_email);
    }

    /**
     * The address the user gave on the new-configuration screen, which the network redirects to
     * its login page.
     */
    public static String getRedirectUrl(Context context) {
        // Falls back to the default URL string resource when nothing was saved.
        return prefs(context).getString("redirect_url", context.getString(R.string.default_url_edit_text_content));
    }

    public static void setRedirectUrl(Context context, String url) {
        prefs(context).edit().putString("redirect_url", url).apply();
    }

    /**
     * Whether the tags found on a login page are coloured in it.
     */
    public static boolean isHighlightingEnabled(Context context) {
        // Defaults to true when the key is unset.
        return prefs(context).getBoolean("key_highlight_tags", true);
    }

    public static void sleep(long millis) {
        AppUtils.sleep(millis);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent alarmIntent(Context context) {
        // FLAG_UPDATE_CURRENT reuses one PendingIntent for this request code, and FLAG_IMMUTABLE
        // stops senders from changing its intent.
        return PendingIntent.getService(context, 0, new Intent(context, BGService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
