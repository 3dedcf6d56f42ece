/*
 * Static helpers with no instance state, gathered in one class. They cover Gson conversion of
 * session and network records, date, IP and signal-strength formatting, and settings reads and
 * writes through SettingsDatabase. They also handle starting and stopping the sign-in service,
 * scheduling the recurring job, and cancelling notifiers. getSignInIntent and
 * getSignInServiceClass pick the same service class by API level, so startSignInService and
 * killSignInService always address the same service. startSignInService only runs when Wi-Fi is on
 * and the enabled setting, read through loadSetting, is true. showSigningInProgress posts its
 * notice first and then calls cancelNoticesExcept with 3, which keeps that notice and clears the
 * rest.
 */
package com.valvovo.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.ActivityCompat;
import android.util.AndroidRuntimeException;
import android.widget.Toast;

import com.agm.automaticwifiweblogin.R;
import com.android.volley.RequestQueue;
import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvovo.activity.SettingsActivity;
import com.valvovo.database.SettingsDatabase;
import com.valvovo.notification.AddNetworkNotifier;
import com.valvovo.notification.BlackListNotifier;
import com.valvovo.notification.FailedSignInNotifier;
import com.valvovo.notification.LocationNotifier;
import com.valvovo.notification.LocationPermissionNotifier;
import com.valvovo.notification.MaxFailedSignInNotifier;
import com.valvovo.notification.PermissionInitializer;
import com.valvovo.notification.SigningInNotifier;
import com.valvovo.notification.StartupInitializer;
import com.valvovo.notification.SubscriptionNotifier;
import com.valvovo.notification.UnlimitedInternetNotifier;
import com.valvovo.service.MyJobService;
import com.valvovo.service.PreOreoSignInService;
import com.valvovo.service.SignInService;
import com.valvovo.session.SessionState;
import com.valvovo.session.WifiNetwork;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import styled.toast.view.StyledToast;

public class AppUtils {
    /**
     * These three counters are public, static and not final, so any class can change them and
     * every caller sees the change; none of the shown methods reads them.
     */
    public static int RETRY_LIMIT = 5;
    public static int RETRY_DELAY = 10;
    public static int MAX_DELAY = 15;
    /**
     * scheduleJob registers its job under this tag, and setReplaceCurrent(true) there makes a new
     * schedule with the same tag replace the old one rather than add a second job.
     */
    public static String JOB_TAG = "JOB-TAG-X1-BOOM-2018";
    private static String LOG_TAG = AppUtils.class.getSimpleName();

    /**
     * A new Gson is built for each call, so these converters share no state; the list and the
     * record converters below are each other's inverse.
     */
    public static String toJsonList(ArrayList<SessionState> sessions) {
        return new Gson().toJson(sessions);
    }

    public static String toJsonRecords(ArrayList<WifiNetwork> records) {
        return new Gson().toJson(records);
    }

    public static String toJsonRecord(WifiNetwork record) {
        return new Gson().toJson(record);
    }

    public static String toJsonWifiInfo(WifiInfo record) {
        return new Gson().toJson(record);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson builds
     * SessionState objects rather than untyped maps; a null input gives back null instead of a
     * list.
     */
    public static ArrayList<SessionState> fromJsonList(String json) {
        return (new Gson()).fromJson(json, new TypeToken<ArrayList<SessionState>>() {
        }.getType());
    }

    public static ArrayList<WifiNetwork> fromJsonRecords(String json) {
        return (new Gson()).fromJson(json, new TypeToken<ArrayList<WifiNetwork>>() {
        }.getType());
    }

    public static WifiNetwork fromJsonRecord(String json) {
        return (new Gson()).fromJson(json, new TypeToken<WifiNetwork>() {
        }.getType());
    }

    /**
     * Rebuilds a WifiInfo from the JSON written by toJsonWifiInfo; handleBlacklistedNetwork and
     * hasAttemptedSetup rely on its SSID and BSSID fields surviving the round trip.
     */
    public static WifiInfo fromJsonWifiInfo(String json) {
        return (new Gson()).fromJson(json, new TypeToken<WifiInfo>() {
        }.getType());
    }

    /**
     * An interruption is printed and swallowed, so the method can return before the timeout and
     * callers cannot tell that this happened.
     */
    public static void sleep(long timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new formatter is made per call because SimpleDateFormat is not safe to share across
     * threads; the output uses the default locale and time zone, a 12-hour clock with AM/PM and no
     * year, and formatDateTime adds seconds.
     */
    public static String formatDate(long millis) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("MMM dd, hh:mm a");
        return timeFormat.format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("MMM dd, hh:mm:ss a");
        return timeFormat.format(new Date(millis));
    }

    @SuppressLint("DefaultLocale")
    public static String formatIpAddress(Context context, int ipAddress) {
        // 0 means no address; addresses with a last octet >= 128 are negative ints
        if (ipAddress == 0) {
            return context.getResources().getString(R.string._wifi);
        }
        return String.format("%d.%d.%d.%d", (ipAddress & 0xFF), (ipAddress >> 8 & 0xFF), (ipAddress >> 16 & 0xFF), (ipAddress >> 24 & 0xFF));
    }

    /**
     * A new SettingsDatabase is opened and closed on every call; open() must return 0 for the
     * write to happen, and any other result skips it silently.
     */
    public static void saveSetting(Context context, String key, String value) {
        SettingsDatabase appSettings = new SettingsDatabase(context);
        if (appSettings.open() == 0) {
            appSettings.setSetting(context, key, value);
            appSettings.close();
        }
    }

    /**
     * When the database does not open, the caller's default comes back unchanged, so a failed read
     * looks the same as a missing key.
     */
    public static String loadSetting(Context context, String key, String defaultValue) {
        String setting = defaultValue;
        SettingsDatabase appSettings = new SettingsDatabase(context);
        if (appSettings.open() == 0) {
            setting = appSettings.getSetting(key, defaultValue);
            appSettings.close();
        }
        return setting;
    }

    public static boolean isAppEnabled(Context context) {
        // The default "true" leaves the app enabled until a value is stored, and parseBoolean
        // treats any stored text other than "true" (in any letter case) as false.
        return Boolean.parseBoolean(AppUtils.loadSetting(context, "SETTING_KEY_IS_APP_ENABLED", "true"));
    }

    /**
     * Opens the settings screen straight on its general fragment with the header list hidden,
     * instead of the usual list of sections.
     */
    public static void openSettings(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName());
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        context.startActivity(intent);
    }

    /**
     * A null context yields false. Matching uses the service's full class name, so only a service
     * of exactly that class counts, and the scan stops at the first match.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        if (context != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Levels of 0 or less reuse the same string that formatIpAddress shows for a missing address.
     * Levels 1 to 4 each have their own label, and any level of 5 or more falls through to
     * "excellent".
     */
    public static String getSignalStrengthLabel(Context context, int signalLevel) {
        if (signalLevel <= 0) {
            return context.getResources().getString(R.string._wifi);
        } else if (signalLevel == 1) {
            return context.getResources().getString(R.string.poor);
        } else if (signalLevel == 2) {
            return context.getResources().getString(R.string.fair);
        } else if (signalLevel == 3) {
            return context.getResources().getString(R.string.good);
        } else if (signalLevel == 4) {
            return context.getResources().getString(R.string.very_good);
        }
        return context.getResources().getString(R.string.excellent);
    }

    public static void rateApp(Context context) {
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        try {
            // Tries the store app's own URI scheme first; if no activity handles it, the catch
            // falls back to the web page for the same package, and that second start is not
            // guarded.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Only builds and returns the intent without starting it. Any exception from the package
     * lookup, such as the app not being installed, selects the web page instead of the app URI.
     */
    public static Intent openFacebookPage(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/123456789012345")); //Trys to make intent with FB's URI
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplePage")); //catches and opens a url to the desired page
        }
    }

    public static void openWebsite(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/app/")));
    }

    public static void shareApp(Context context) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The shared text is the localized share_text string followed by a fixed store link for
        // the package named inside that link.
        share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=com.agm.automaticwifiweblogin&hl=en");
        share.setType("text/plain");
        try {
            // An AndroidRuntimeException from starting the chooser is printed and swallowed, so
            // sharing fails without any message to the user.
            context.startActivity(Intent.createChooser(share, context.getString(R.string.share_app)));
        } catch (AndroidRuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must stay in step with getSignInServiceClass: both pick SignInService from Oreo on and
     * PreOreoSignInService below it, and killSignInService relies on that match.
     */
    public static Intent getSignInIntent(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Intent(context, SignInService.class);
        } else {
            return new Intent(context, PreOreoSignInService.class);
        }
    }

    public static Class getSignInServiceClass() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return SignInService.class;
        } else {
            return PreOreoSignInService.class;
        }
    }

    /**
     * Nothing starts unless Wi-Fi is on and the app is enabled. forcePreOreo on Oreo or later
     * still targets SignInService but starts it with startService and the foreground extra set to
     * false. Otherwise the platform requires a service started through startForegroundService to
     * call startForeground soon after it starts.
     */
    public static void startSignInService(Context context, boolean forcePreOreo) {
        if (NetworkUtil.isWifiEnabled(context) && isAppEnabled(context)) {
            Intent ssIntent = AppUtils.getSignInIntent(context);
            if (forcePreOreo || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ssIntent.putExtra("ACTION_START_IN_FOREGROUND", false);
                context.startService(ssIntent);
            } else {  // start in foreground on Oreo and above
                ssIntent.putExtra("ACTION_START_IN_FOREGROUND", true);
                context.startForegroundService(ssIntent);
            }
        }
    }

    /**
     * Cancels seven notifiers and both initializers; unlike cancelNoticesExcept, it leaves
     * LocationPermissionNotifier and SubscriptionNotifier alone.
     */
    public static void cancelNotices(Context context) {
        // init notifications
        AddNetworkNotifier.cancel(context);
        LocationNotifier.cancel(context);
        BlackListNotifier.cancel(context);
        FailedSignInNotifier.cancel(context);
        MaxFailedSignInNotifier.cancel(context);
        SigningInNotifier.cancel(context);
        UnlimitedInternetNotifier.cancel(context);
        // init initializers
        PermissionInitializer.cancel(context);
        StartupInitializer.cancel(context);
    }

    /**
     * keptId picks the single notifier or initializer to keep. Every other one is cancelled,
     * including LocationPermissionNotifier and SubscriptionNotifier. A value outside 1 and 3 to 12
     * cancels nothing.
     */
    public static void cancelNoticesExcept(Context context, int keptId) {
        if (keptId == 8) { // not cancelling add network notificaton
            // init notifications
            LocationNotifier.cancel(context);
            BlackListNotifier.cancel(context);
            FailedSignInNotifier.cancel(context);
            MaxFailedSignInNotifier.cancel(context);
            SigningInNotifier.cancel(context);
            UnlimitedInternetNotifier.cancel(context);
            // init initializers
            PermissionInitializer.cancel(context);
            StartupInitializer.cancel(context);

            LocationPermissionNotifier.cancel(context);
            SubscriptionNotifier.cancel(context);
        } else if (keptId == 1) { // not cancelling location notification
            // init notifications
            AddNetworkNotifier.cancel(context);
            BlackListNotifier.cancel(context);
            FailedSignInNotifier.cancel(context);
            MaxFailedSignInNotifier.cancel(context);
            SigningInNotifier.cancel(context);
            UnlimitedInternetNotifier.cancel(context);
            // init initializers
            PermissionInitializer.cancel(context);
            StartupInitializer.cancel(context);

            LocationPermissionNotifier.cancel(context);
            SubscriptionNotifier.cancel(context);
        } else if (keptId == 9) { // not cancelling black list notification
            // init notifications
            AddNetworkNotifier.cancel(context);
            LocationNotifier.cancel(context);
            FailedSignInNotifier.cancel(context);
            MaxFailedSignInNotifier.cancel(context);
            SigningInNotifier.cancel(context);
            UnlimitedInternetNotifier.cancel(context);
            // init initializers
            PermissionInitializer.cancel(context);
            StartupInitializer.cancel(context);

            LocationPermissionNotifier.cancel(context);
            SubscriptionNotifier.cancel(context);
        } else if (keptId == 10) { // not cancelling failed sign in notification
            // init notifications
            AddNetworkNotifier.cancel(context);
            LocationNotifier.cancel(context);
            BlackListNotifier.cancel(context);
            MaxFailedSignInNotifier.cancel(context);
            SigningInNotifier.cancel(context);
            UnlimitedInternetNotifier.cancel(context);
            // init initializers
            PermissionInitializer.cancel(context);
            StartupInitializer.cancel(context);

            LocationPermissionNotifier.cancel(context);
            SubscriptionNotifier.cancel(context);
        } else if (keptId == 7) { // not cancelling max failed sign in notification
            // init notifications
            AddNetworkNotifier.cancel(context);
            LocationNotifier.cancel(context);
            BlackListNotifier.cancel(context);
            FailedSignInNotifier.cancel(context);
            SigningInNotifier.cancel(context);
            UnlimitedInternetNotifier.cancel(context);
            // init initializers
            PermissionInitializer.cancel(context);
            StartupInitializer.cancel(context);

            LocationPermissionNotifier.cancel(context);
            SubscriptionNotifier.cancel(context);
        } else if (keptId == 3) { // not cancelling signing in notification
            // init notifications
            AddNetworkNotifier.cancel(context);
            LocationNotifier.cancel(context);
            BlackListNotifier.cancel(context);
            FailedSignInNotifier.cancel(context);
            MaxFailedSignInNotifier.cancel(context);
            UnlimitedInternetNotifier.cancel(context);
            // init initializers
            PermissionInitializer.cancel(context);
            StartupInitializer.cancel(context);

            LocationPermissionNotifier.cancel(context);
            SubscriptionNotifier.cancel(context);
        } else if (keptId == 5) { // not cancelling unlimited internet notification
            // init notifications
            AddNetworkNotifier.cancel(context);
            LocationNotifier.cancel(context);
            BlackListNotifier.cancel(context);
            FailedSignInNotifier.cancel(context);
            MaxFailedSignInNotifier.cancel(context);
            SigningInNotifier.cancel(context);
            // init initializers
            PermissionInitializer.cancel(context);
            StartupInitializer.cancel(context);

            LocationPermissionNotifier.cancel(context);
            SubscriptionNotifier.cancel(context);
        } else if (keptId == 4) { // not cancelling permission
            // init notifications
            AddNetworkNotifier.cancel(context);
            LocationNotifier.cancel(context);
            BlackListNotifier.cancel(context);
            FailedSignInNotifier.cancel(context);
            MaxFailedSignInNotifier.cancel(context);
            SigningInNotifier.cancel(context);
            UnlimitedInternetNotifier.cancel(context);
            // init initializers
            StartupInitializer.cancel(context);

            LocationPermissionNotifier.cancel(context);
            SubscriptionNotifier.cancel(context);
        } else if (keptId == 6) { // not cancelling startup
            // init notifications
            AddNetworkNotifier.cancel(context);
            LocationNotifier.cancel(context);
            BlackListNotifier.cancel(context);
            FailedSignInNotifier.cancel(context);
            MaxFailedSignInNotifier.cancel(context);
            SigningInNotifier.cancel(context);
            UnlimitedInternetNotifier.cancel(context);
            // init initializers
            PermissionInitializer.cancel(context);

            LocationPermissionNotifier.cancel(context);
            SubscriptionNotifier.cancel(context);
        } else if (keptId == 11) { // not cancelling location permission notification
            // init notifications
            AddNetworkNotifier.cancel(context);
            LocationNotifier.cancel(context);
            BlackListNotifier.cancel(context);
            FailedSignInNotifier.cancel(context);
            MaxFailedSignInNotifier.cancel(context);
            SigningInNotifier.cancel(context);
            UnlimitedInternetNotifier.cancel(context);
            // init initializers
            PermissionInitializer.cancel(context);
            StartupInitializer.cancel(context);

            SubscriptionNotifier.cancel(context);
        } else if (keptId == 12) { // not cancelling subscription notification
            // init notifications
            AddNetworkNotifier.cancel(context);
            LocationNotifier.cancel(context);
            BlackListNotifier.cancel(context);
            FailedSignInNotifier.cancel(context);
            MaxFailedSignInNotifier.cancel(context);
            SigningInNotifier.cancel(context);
            UnlimitedInternetNotifier.cancel(context);
            // init initializers
            PermissionInitializer.cancel(context);
            StartupInitializer.cancel(context);

            LocationPermissionNotifier.cancel(context);
        }
    }

    /**
     * The intent must carry a JSON WifiInfo under "EXTRA_WIFI_INFI", because the SSID is read from
     * it with no null check. The blacklist entry is keyed by both SSID and BSSID, and the toast
     * shows the SSID as stored in WifiInfo.
     */
    public static void handleBlacklistedNetwork(Context context, Intent blacklistedIntent) {
        WifiInfo wifiInfo = AppUtils.fromJsonWifiInfo(blacklistedIntent.getStringExtra("EXTRA_WIFI_INFI"));
        WifiDbUtil.addBlacklistEntry(context, wifiInfo.getSSID(), wifiInfo.getBSSID());
        StyledToast.makeText(context, context.getString(R.string.blacklisted_) + wifiInfo.getSSID(), Toast.LENGTH_LONG).show();
        // clear notification if it exists
        BlackListNotifier.cancel(context);
    }

    /**
     * A network whose SSID reads "<unknown ssid>" is reported to Crashlytics as a non-fatal
     * exception, and the check still goes on.
     */
    public static boolean hasAttemptedSetup(Context context, WifiInfo wifiInfo) {
        // check if setup was already attempted for this ssid
        if (wifiInfo.getSSID().equals("<unknown ssid>")) {
            Crashlytics.logException(new RuntimeException("Chack this before...."));
        }
        String networkSSIDsString = AppUtils.loadSetting(context, "SETTING_KEY_NETWORKS_ATTEMPTED_SETUP", "");
        // This is a substring test on one stored string, not a lookup in a list: any SSID that
        // appears anywhere in it counts as attempted. The default empty string gives false for any
        // non-empty SSID.
        if (networkSSIDsString.contains(wifiInfo.getSSID())) {
            return true;
        } else {
            return false;
        }
    }

    public static void scheduleJob(Context context, int interval) {
        // Schedule MyJobService within the given window.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context.getApplicationContext()));
        Bundle bundle = new Bundle();
        // The job is recurring and may run anywhere from 0 to interval seconds after each trigger.
        // Because it replaces any job with the same tag, calling this again only changes the
        // window rather than adding a second job.
        dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag(AppUtils.JOB_TAG)
                .setRecurring(true)
                .setLifetime(2)
                .setTrigger(Trigger.executionWindow(0, interval))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .setExtras(bundle)
                .setConstraints(new int[]{1})
                .build());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Crashlytics.logException(new RuntimeException("Only scheduling on Oreo abd above to compasate for "));
        }
    }

    /**
     * Only the coarse location permission is checked; that grant alone is enough for this to
     * return true.
     */
    public static boolean hasLocationPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If encryption throws, the input is returned as it was given, so a caller cannot tell from
     * the result whether the data was encrypted.
     */
    public static String encryptData(Context context, String data) {
        String encData = data;
        try {
            encData = AesCodec.encrypt(context, data);
        } catch (Exception e) {
            Crashlytics.logException(new RuntimeException("Failed to encrypt data"));
        }
        return encData;
    }

    /**
     * If decryption throws, an empty string comes back rather than the input, which is the
     * opposite of encryptData's fallback.
     */
    public static String decryptData(Context context, String data) {
        String decData = "";
        try {
            decData = AesCodec.decrypt(context, data);
        } catch (Exception e) {
            Crashlytics.logException(new RuntimeException("Failed to decrypt data"));
        }
        return decData;
    }

    /**
     * The kill request is an ordinary start intent with the action "ACTION_KILL_SERVICE", so
     * stopping only works if the service checks that action in its start handling.
     */
    public static void killSignInService(Context context) {
        Intent killSignSerIntent = new Intent(context, AppUtils.getSignInServiceClass());
        killSignSerIntent.setAction("ACTION_KILL_SERVICE");
        context.startService(killSignSerIntent);
    }

    /**
     * The notice is posted before the others are cleared; id 3 is the one branch in
     * cancelNoticesExcept that spares SigningInNotifier, so the new notice survives.
     */
    public static void showSigningInProgress(Context context, WifiInfo wifiInfo, int progress){
        SigningInNotifier.show(context, wifiInfo, 1, progress);
        cancelNoticesExcept(context, 3); // cancel all but the signing in notification
    }

    public static boolean isBetaBuild(Context context){
        try {
            // The lookup is for this app's own package, and a NameNotFoundException is printed and
            // treated as "not beta".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Only the exact package name "com.valvovo.beta" counts as a beta build.
            return packageInfo.packageName.equals("com.valvovo.beta");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Drops a screen's pending requests and stops its queue, so no answer reaches a closed screen. */
    public static void stopRequests(RequestQueue queue) {
        // A null queue is ignored. The predicate matches every request, so all pending ones are
        // cancelled before the queue's dispatchers are stopped.
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
    }
}
