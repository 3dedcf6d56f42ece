/*
 * Runs a background service that keeps pinging and, from the ping result and the stored portal
 * status, either starts a captive-portal login, offers to add or blacklist the network, or shows a
 * notice, then records login outcomes in a per-session tracker. onCreate sets up billing, the
 * connectivity manager, the current Wi-Fi info and a session only when the app and Wi-Fi are
 * enabled, and then starts a monitor thread that loops while keepServiceAlive holds. currentWifi,
 * session, portalStatus and portalView are shared by that thread, main-thread handlers, broadcast
 * receivers and subclasses, which update them on network changes and supply checkUnknownState and
 * isServiceRunning. Bound clients register through a Messenger and get state and stop messages,
 * while start intents carry actions that reset the session, remove or blacklist networks and show
 * or remove the foreground notice.
 */
package com.valvovo.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.Toast;

import com.agm.automaticwifiweblogin.R;
import com.android.billingclient.api.g;
import com.crashlytics.android.Crashlytics;
import com.valvovo.store.billing.BillingManager;
import com.valvovo.notification.AddNetworkNotifier;
import com.valvovo.notification.BlackListNotifier;
import com.valvovo.notification.LocationNotifier;
import com.valvovo.notification.LocationPermissionNotifier;
import com.valvovo.notification.MaxFailedSignInNotifier;
import com.valvovo.notification.PermissionInitializer;
import com.valvovo.notification.ServiceActiveNotifier;
import com.valvovo.notification.SigningInNotifier;
import com.valvovo.notification.StartupInitializer;
import com.valvovo.notification.SubscriptionNotifier;
import com.valvovo.notification.UnlimitedInternetNotifier;
import com.valvovo.session.SessionTracker;
import com.valvovo.session.WifiNetwork;
import com.valvovo.util.AppUtils;
import com.valvovo.util.NetworkUtil;
import com.valvovo.util.RetryDelays;
import com.valvovo.util.WifiDbUtil;
import com.valvovo.view.WifiLoginController;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply checkUnknownState, which the monitor calls when the ping status is -1, and
 * isServiceRunning, which is passed to AppUtils.startSignInService when the service is destroyed
 * while still meant to run.
 */
public abstract class BaseWifiService extends Service {
    /**
     * Action and extra names that handleActionIntent matches for a deleted-notification intent.
     */
    public static String notifDeletedAction = "on_notif_deleted";
    public static String notifClassExtra = "notif_class";
    /**
     * Every startForeground call here uses this id, so each call replaces the same foreground
     * notice, and stopForeground(true) removes it.
     */
    private final int notifId = 2;
    public ConnectivityManager connectivityManager;
    BillingManager billingManager;
    SessionTracker session;
    /**
     * Set by initBilling before the monitor thread starts, so hasSubscription has an object to
     * read when canCheckNetwork runs.
     */
    SubscriptionState subscription;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, so client
     * messages are handled there and not on the monitor thread.
     */
    final private Messenger messenger = new Messenger(new IncomingMessageHandler());
    /**
     * Holds the reply Messengers that clients register with message 1; an entry is removed by
     * message 2 or when a send to it throws RemoteException.
     */
    final private ArrayList<Messenger> clients = new ArrayList<>();
    /**
     * The monitor thread reads this on each pass, and the main thread and receivers write it, so
     * volatile lets a write of false end the loop after the current sleep. onDestroy also reads it
     * to tell an unplanned destroy (still true) from a planned stop.
     */
    volatile boolean keepServiceAlive = true;
    WifiInfo currentWifi;
    WifiLoginController portalView = null;
    /**
     * -1 means unknown. Subclasses set it from WifiDbUtil.getBlacklistState on a new network and
     * back to -1 when the network is lost. The monitor acts only when it is 1 or -1, and
     * RetryDelays also uses it to choose the sleep.
     */
    int portalStatus = -1;
    private String serviceTag = "SERVICE_TAG__" + BaseWifiService.class.getSimpleName();
    /**
     * Last arg1 a client sent with message 3; it is echoed to every client.
     */
    private int serviceState = 0;
    /**
     * Turning GPS on rereads the Wi-Fi info so checkNetwork sees a fresh SSID, and turning it off
     * clears notices; in both cases a new SessionTracker replaces the old one.
     */
    LocationProviderReceiver locationReceiver = new LocationProviderReceiver(new ProviderStateCallback() {
        @Override
        public void onLocationStateChanged(boolean isActive) {
            if (isActive) {
                currentWifi = NetworkUtil.getWifiInfo(getBaseContext());
            } else {
                AppUtils.cancelNotices(getBaseContext());
            }
            session = new SessionTracker(getBaseContext(), System.currentTimeMillis());
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // If either condition fails, keepServiceAlive is set false before stopSelf, so onDestroy
        // treats the stop as planned and schedules no restart.
        if(AppUtils.isAppEnabled(getBaseContext()) && NetworkUtil.isWifiEnabled(getBaseContext())) {
            // Billing has to be set up before the monitor thread starts, because the thread's
            // first checkNetwork reads the subscription flags.
            initBilling();
            keepServiceAlive = true;
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            currentWifi = NetworkUtil.getWifiInfo(getBaseContext());
            session = new SessionTracker(getBaseContext(), System.currentTimeMillis());
            // The location receiver is registered only on M and later; the catch blocks in
            // onDestroy handle the case where it was never registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                registerLocationReceiver();
            }
            startMonitorThread();
        } else {
            keepServiceAlive = false;
            stopSelf();
        }

    }

    void initBilling() {
        // Both plan flags start false until the billing callback reports purchases, so until then
        // canCheckNetwork depends only on the stored record count.
        subscription = new SubscriptionState();
        billingManager = new BillingManager(this, subscription.getListener());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void registerLocationReceiver() {
        registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The setting is stored as text. Boolean.parseBoolean treats only "true", in any letter
        // case, as true, and the setting defaults to "true".
        boolean persistentNotif = Boolean.parseBoolean(AppUtils.loadSetting(getBaseContext(),
                "SETTING_KEY_SHOW_PERSISTENT_NOTIF", "true"));
        if(persistentNotif) {
            startForeground(notifId, ServiceActiveNotifier
                    .build(getBaseContext(), "AAA", 1));
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(intent != null && intent.getAction() != null && intent.getAction().equals("ACTION_HUNDLE_PORTAL_NOTIF_CLICK")) {
                startForeground(notifId, ServiceActiveNotifier
                        .build(getBaseContext(), "AAA", 1));
            }
        }
        // Actions are handled after the foreground decision, so an
        // ACTION_REMOVE_PERSISTENT_NOTIFICATION intent still removes a notice started just above.
        // START_STICKY lets the system recreate the service with a null intent, and that null is
        // checked both here and at the O branch.
        handleActionIntent(intent);
        return START_STICKY;
    }



    /**
     * onCreate calls this once. Each pass stamps RetryDelays with the current time and pings; a
     * status of 0 goes to checkNetwork, 1 goes to promptNetwork and -1 goes to the subclass's
     * checkUnknownState.
     */
    void startMonitorThread() {
        Thread monitorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(keepServiceAlive){
                    RetryDelays.setOverrideDelay(System.currentTimeMillis());
                    int pingStatus = NetworkUtil.pingGoogle();
                    // Checks are skipped while portalStatus holds any value other than 1 or -1,
                    // while a portal login is set, or while Wi-Fi is off. The ping and the sleep
                    // still run, so the loop keeps polling.
                    if(portalStatus == 1 || portalStatus == -1) {
                        if(!isPortalShowing()) {
                            if(NetworkUtil.isWifiEnabled(getBaseContext())) {
                                if (pingStatus == 0) {
                                    checkNetwork();
                                } else if (pingStatus == 1) {
                                    promptNetwork();
                                } else if (pingStatus == -1) {
                                    checkUnknownState();
                                }
                            }
                        }
                    }
                    // The sleep depends on both the ping status and the portal status, so a
                    // skipped pass also waits a computed delay.
                    AppUtils.sleep(RetryDelays.getRetryDelay(pingStatus, portalStatus));
                }
            }
        });
        monitorThread.start();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        // A task swipe only sets up the 5 s restart alarm; the running service is left alone.
        scheduleRestart();
    }


    /**
     * Builds an explicit intent for the sign-in service class that AppUtils picks, limited to this
     * package, and sets a one-shot alarm 5000 ms of elapsed real time ahead. Because request code
     * 2 and FLAG_UPDATE_CURRENT reuse one PendingIntent, AlarmManager.set replaces any earlier
     * restart alarm, so repeated calls leave only one pending restart.
     */
    void scheduleRestart() {
        Intent intent = new Intent(getBaseContext(), AppUtils.getSignInServiceClass());
        intent.setPackage(getPackageName());

        PendingIntent service = PendingIntent.getService(getBaseContext(), 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Before KitKat, no alarm is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmService.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 5000, service);
        }
    }



    /**
     * Replaces the tracker with one stamped with the current time; after this, hasSeenId,
     * isPrompted and the sign-in counters are read from the new tracker.
     */
    void refreshSession() {
        session = new SessionTracker(getBaseContext(), System.currentTimeMillis());
    }

    /**
     * Runs on the monitor thread when the ping status is 0. If canCheckNetwork fails, only notice
     * 12 is shown, at most once per session. An unreadable SSID leads to a location notice.
     * Otherwise a stored network gets a portal login and an unknown network gets the add-network
     * notice.
     */
    void checkNetwork() {
        if (canCheckNetwork()) {
            // The platform returns this SSID when it cannot read the name. With location
            // permission granted, the message asks the user to enable location (id 1); without
            // permission, the permission notice (id 11) is shown.
            if (currentWifi.getSSID().equals("<unknown ssid>")) {
                if (AppUtils.hasLocationPermission(getBaseContext())) {
                    if(!session.hasSeenId(1)) {
                        showMessageNotice(getString(R.string.enable_location_to_detect_network));
                    }
                } else {
                    if(!session.hasSeenId(11)) {
                        showLocationOffNotice();
                    }
                }
            } else {
                // Login is tried only while failedSignIns is below 2. Each failed attempt (result 0)
                // raises it by one; after that, the max-failed notice is shown once.
                if (session.getFailedSignIns() < 2) {
                    final WifiNetwork network = WifiDbUtil.findEntryBySsid(getBaseContext(), currentWifi);
                    if (network != null) {
                        // The controller is built on the main looper. If a portal controller is
                        // still set, the post waits 1000 ms; otherwise it runs at once.
                        int delay = hasPortalView() ? 1000 : 0;
                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // portalView stays set until onComplete clears it, and while it is
                                // set the monitor loop skips every check.
                                portalView = new WifiLoginController(getBaseContext(), network.getBssid(), currentWifi);
                                portalView.setListener(new PortalActionListener());
                                portalView.startLogin();
                            }
                        }, delay);
                    } else {
                        if(!session.hasSeenId(8)){
                            showSsidNotice(currentWifi);
                        }
                    }
                } else {
                    // The max-failed notice is shown once per session, and id 7 is marked after it
                    // is shown.
                    if(!session.hasSeenId(7)) {
                        WifiNetwork network = WifiDbUtil.findEntryBySsid(getBaseContext(), currentWifi);
                        MaxFailedSignInNotifier.show(getBaseContext(), network, 1);
                        session.addSeenId(7);
                    }
                }
            }
        } else {
            // When no subscription exists and more than 3 records are stored, notice 12 stands in
            // for all other checks.
            if(!session.hasSeenId(12)) {
                showNoNetworkNotice();
            }
        }
    }

    /**
     * Called from the monitor thread when the ping status is -1. Each subclass decides from its
     * own network state whether to show notice 4.
     */
    abstract void checkUnknownState();
    /**
     * Each show helper displays a notice, marks its id as seen and passes the same id to
     * cancelNoticesExcept: 1 location, 4 unknown state, 6 no wifi, 8 add network, 11 location
     * permission, 12 subscription.
     */
    public void showUnknownState() {
        PermissionInitializer.show(getBaseContext(), "Uknown State", 1);
        session.addSeenId(4);
        AppUtils.cancelNoticesExcept(getBaseContext(), 4);
    }

    public void showNoWifiNotice() {
        StartupInitializer.show(getBaseContext(), "WiFi Not Activ Network", 1);
        session.addSeenId(6);
        AppUtils.cancelNoticesExcept(getBaseContext(), 6);
    }

  public void showMessageNotice(String message) {
      LocationNotifier.show(getBaseContext(), message, 1);
      session.addSeenId(1);
      AppUtils.cancelNoticesExcept(getBaseContext(), 1);
    }

   public void showNoNetworkNotice() {
        SubscriptionNotifier
                .show(getBaseContext(), 1);
        session.addSeenId(12);
        AppUtils.cancelNoticesExcept(getBaseContext(), 12);
    }

  public void  showLocationOffNotice() {
        LocationPermissionNotifier.show(getBaseContext(), 1);
        session.addSeenId(11);
        AppUtils.cancelNoticesExcept(getBaseContext(), 11);
    }

    public void showSsidNotice(WifiInfo currentWifi) {
        // With null Wi-Fi info nothing is shown and id 8 is not marked, so a later pass can still
        // show the notice.
        if(currentWifi != null) {
            AddNetworkNotifier
                    .show(getBaseContext(), currentWifi.getSSID(), 1);
            session.addSeenId(8);
            AppUtils.cancelNoticesExcept(getBaseContext(), 8);
        }
    }

    void promptNetwork() {
        // Prompts at most once per session. The prompted flag is set even when canPrompt rejects.
        if (!session.isPrompted()) {
            session.setPrompted(true);
            if(canPrompt()) {
                BlackListNotifier.show(getBaseContext(), currentWifi, 1);
            }
        }
    }

    /**
     * Each flag requires the one before it, so because of && short-circuiting the later checks,
     * which dereference currentWifi, never run when it is null. For example, an SSID that is
     * already stored makes statusD false, so the method returns false without calling
     * isBlacklisted.
     */
    boolean canPrompt() {
        boolean statusB = currentWifi != null;
        boolean statusC = statusB && !currentWifi.getSSID().equals("<unknown ssid>");
        boolean statusD = statusC && !WifiDbUtil.hasStoredSsid(getBaseContext(), currentWifi);
        boolean statusE = statusD && !session.isFirstSession();
        boolean statusF = statusE && !WifiDbUtil.isBlacklisted(getBaseContext(), currentWifi.getSSID());
        return statusF && !AppUtils.hasAttemptedSetup(getBaseContext(), currentWifi);
    }

    /**
     * Both this and hasPortalView test the same field: this one gates the monitor loop, and
     * hasPortalView picks the login delay.
     */
    boolean isPortalShowing() {
        return portalView != null;

    }

    boolean hasPortalView() {
        return portalView != null;
    }

    void clearPortalView() {
        portalView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On an unplanned destroy, the service is restarted at once and the 5 s alarm is kept as a
        // backup. The restarted service runs its own loop and receiver, so this one's end here.
        if(keepServiceAlive) {
            // The subclass's isServiceRunning answer is passed to the restart call.
            AppUtils.startSignInService(getBaseContext(), isServiceRunning());
            scheduleRestart();
            Crashlytics.logException(new RuntimeException("System trying to kill "
                    + BaseWifiService.class.getSimpleName() + " with keepServiceAlive: " + keepServiceAlive));
            // Setting the flag false here ends this instance's monitor thread after its current
            // sleep.
            keepServiceAlive = false;
        }else {
            // On a planned stop, clients get message 1.
            sendToClients(Message.obtain(null, 1, null));
        }
        // The exceptions cover a location receiver that was never registered, as below M or after
        // an early stop in onCreate.
        try {
            unregisterReceiver(locationReceiver);
        } catch (IllegalArgumentException e) {
        }catch (IllegalStateException e) {
        }

    }

    /**
     * Only the first matching branch runs. The foreground extra is checked before any action, so
     * an intent that carries that extra has its action ignored.
     */
    private void handleActionIntent(Intent intent) {
        if (intent != null) {
            if (intent.getBooleanExtra("ACTION_START_IN_FOREGROUND", false)) {
                startForeground(notifId, ServiceActiveNotifier
                        .build(getBaseContext(), "AAAB", 1));
            } else if (notifDeletedAction.equals(intent.getAction())) {
                String notifClass = intent
                        .getStringExtra(notifClassExtra);
                if (notifClass != null) {
                    notifClass.equals(AddNetworkNotifier.class.getSimpleName());
                }
            } else if ("ACTION_REMOVE_NETWORK".equals(intent.getAction())) {
                String parsedNetwork = intent
                        .getStringExtra("parsed_network");
                // The extra holds a JSON record that AppUtils turns into a WifiNetwork, and
                // removeNetwork deletes the stored entry by that network's name.
                WifiNetwork network = AppUtils.fromJsonRecord(parsedNetwork);
                removeNetwork(network);
            } else if ("ACTION_BLACLIST_NETWORK".equals(intent.getAction())) {
                AppUtils.handleBlacklistedNetwork(getBaseContext(), intent);
                // Clients receive message 2 after the blacklist intent is handled.
                sendToClients(Message.obtain(null, 2, null));
            } else if ("ACTION_RESET_SESSIONB".equals(intent.getAction())) {
                // If building the tracker throws, it is built a second time and the first
                // exception is logged; a second failure propagates out.
                try {
                    session = new SessionTracker(getBaseContext(), System.currentTimeMillis());
                } catch (Exception e) {
                    session = new SessionTracker(getBaseContext(), System.currentTimeMillis());
                    Crashlytics.logException(e);
                }
            } else if ("ACTION_REMOVE_PERSISTENT_NOTIFICATION".equals(intent.getAction())) {
                // Only the foreground notice is removed; the service and its monitor thread keep
                // running.
                stopForeground(true);
            } else if ("ACTION_SHOW_PERSISTENT_NOTIFICATION".equals(intent.getAction())) {
                startForeground(notifId, ServiceActiveNotifier
                        .build(getBaseContext(), "AAA", 1));
            } else if ("ACTION_KILL_SERVICE".equals(intent.getAction())) {
                // The flag is set false before stopSelf, so onDestroy takes the planned path,
                // sends message 1 to clients and schedules no restart.
                keepServiceAlive = false;
                stopSelf();
            } else if("ACTION_HUNDLE_PORTAL_NOTIF_CLICK".equals(intent.getAction())) {
                refreshSession();
            }
        }
    }

    /**
     * After the entry is deleted, a short success toast names the network, the max-failed notice
     * is cancelled, and a new session starts, so checkNetwork reads failedSignIns from the new
     * tracker.
     */
    private void removeNetwork(WifiNetwork network) {
        WifiDbUtil.deleteEntry(getBaseContext(), network.getNetwork());
        Toasty
                .success(getBaseContext(), getString(R.string.removed_) + " "
                        + network.getNetwork(), 0).show();
        MaxFailedSignInNotifier.cancel(getBaseContext());
        session = new SessionTracker(getBaseContext(), System.currentTimeMillis());
    }

    @SuppressLint("HandlerLeak")
    class IncomingMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 2:
                        clients.remove(msg.replyTo);
                        break;
                    case 3:
                        serviceState = msg.arg1;

                        // The loop runs backwards, so removing a client whose send failed does not
                        // shift the index of a client still to be visited.
                        for (int i = clients.size() - 1; i >= 0; i--) {
                            try {
                                clients.get(i)
                                        .send(Message.obtain(null,
                                                3, serviceState, 0));

                            } catch (RemoteException e) {
                                clients.remove(i);
                            }
                        }
                        break;
                    case 1:
                        clients.add(msg.replyTo);
                        break;
                    case 11:
                        Toast.makeText(getApplicationContext(), "hello!", Toast.LENGTH_LONG).show();
                        break;
                    case 12:
                        refreshSession();
                        break;
                    case 13:
                        initBilling();
                        refreshSession();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same backward loop and returns the number of successful sends. For example, three
     * clients with one dead binder return 2 and leave two registered.
     */
    private int sendToClients(Message message) {
        int sentCount = 0;
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                clients.get(i).send(message);
                ++sentCount;
            } catch (RemoteException e) {
                clients.remove(i);
            }
        }
        return sentCount;
    }

    /**
     * Does nothing below M or without a connectivity manager. The active network's string form is
     * parsed as an int and compared with the given id: a match starts a new session. Otherwise,
     * cellular transport on the active network shows notice 6. For example, id 100 against an
     * active mobile network 101 shows the notice.
     */
    public void checkActiveNetwork(int currentNetworkId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && connectivityManager != null) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                if (currentNetworkId == Integer.parseInt(activeNetwork.toString())) {
                    refreshSession();
                } else {
                    NetworkCapabilities networkCapabilities = connectivityManager
                            .getNetworkCapabilities(activeNetwork);
                    if(networkCapabilities != null) {
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            showNoWifiNotice();
                        }
                    }
                }
            }
        }
    }

    /**
     * These read the flags set by SubscriptionState, so initBilling must have run first.
     */
    public boolean hasMonthlySubscription() {
        return subscription.isMonthly();
    }

    public boolean hasYearlySubscription() {
        return subscription.isYearly();
    }

    boolean hasSubscription() {
        return hasMonthlySubscription() || hasYearlySubscription();
    }

    /**
     * Without a subscription, checks are allowed while 3 or fewer records are stored. For example,
     * 3 records give true and 4 give false. The stored count is cast to int before the comparison.
     */
    boolean canCheckNetwork() {
        return hasSubscription() || (int) WifiDbUtil.getRecordCount(getBaseContext()) <= 3;
    }

    /**
     * Its result is passed to AppUtils.startSignInService when the service is destroyed while
     * keepServiceAlive is still true.
     */
    abstract boolean isServiceRunning();

    public interface ProviderStateCallback {
         void onLocationStateChanged(boolean isActive);
    }



    /**
     * Holds the two plan flags that the BillingManager callback rewrites; hasSubscription is true
     * when either flag is set.
     */
    public class SubscriptionState {
        private final SubscriptionListener listener = new SubscriptionListener();
        private boolean monthly, yearly;

        public BillingManager.BillingCallback getListener() {
            return this.listener;
        }

        public boolean isMonthly() {
            return monthly;
        }

        public boolean isYearly() {
            return yearly;
        }

        @Override
        public String toString() {
            return "Alive";
        }


        private class SubscriptionListener implements BillingManager.BillingCallback {

            @Override
            public void onBillingClientSetupFinished() {

            }

            @Override
            public void onPurchasesUpdated(List<g> purchases) {
                // Both flags are cleared first, so each purchase list replaces the earlier state
                // and an empty list leaves no plan. Only the values yearly and monthly set a flag;
                // any other value is ignored.
                monthly = false;
                yearly = false;
                for (g record: purchases) {
                    String sku = record.a();
                    switch (sku) {
                        case "yearly":
                            yearly = true;
                            break;
                        case "monthly":
                            monthly = true;
                            break;
                    }
                }
            }
        }
    }

    /**
     * On each providers-changed broadcast, this reads whether the GPS provider is enabled and
     * passes that to the callback, so the GPS provider alone decides the state that is reported.
     */
    public class LocationProviderReceiver extends BroadcastReceiver {
        private final ProviderStateCallback callback;

        public LocationProviderReceiver(ProviderStateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                Boolean gpsEnabled = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                callback.onLocationStateChanged(gpsEnabled);
            }
        }
    }

    /**
     * Receives progress and the final result from the WifiLoginController started in checkNetwork.
     */
    class PortalActionListener implements WifiLoginController.ProgressListener {

        @Override
        public void onProgress(final int progress) {
            // Shows the progress off the main thread. At 100 or more, the signing-in notice is
            // cancelled 1 s later on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showSigningInProgress(getBaseContext(), currentWifi, progress);
                    if(progress >= 100) {
                        new Handler(Looper.getMainLooper())
                                .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SigningInNotifier.cancel(getBaseContext());
                            }
                        }, 1000);
                    }
                }
            }).start();
        }

        @Override
        public void onComplete(int result) {
            // Clearing portalView first lets the monitor loop resume its checks on the next pass,
            // whatever the result.
            clearPortalView();
            // 1 means success: a new session and the success notice. 0 raises failedSignIns, which
            // checkNetwork keeps below 2. -1 raises unansweredSignIns, which checkUnknownState needs
            // above 2. Every known result is recorded.
            if(result == 1) {
                // Success replaces the tracker, so the sign-in counts start over and success
                // notice id 5 is marked on the new session.
                session = new SessionTracker(getBaseContext(), System.currentTimeMillis());
                UnlimitedInternetNotifier.show(getBaseContext(),
                        WifiDbUtil.findEntryBySsid(getBaseContext(), currentWifi), 1);
                session.addSeenId(5);
                WifiDbUtil.recordLoginAttempt(getBaseContext(), result, currentWifi);
            } else if(result == 0) {
                session.setFailedSignIns(session.getFailedSignIns() + 1);
                WifiDbUtil.recordLoginAttempt(getBaseContext(), result, currentWifi);
            } else if(result == -1) {
                session.setUnansweredSignIns(session.getUnansweredSignIns() + 1);
                WifiDbUtil.recordLoginAttempt(getBaseContext(), result, currentWifi);
            } else {
                // Any other result is logged only; no login attempt is recorded for it.
                Crashlytics.logException(new RuntimeException("What is this???"));
            }
        }
    }
}
