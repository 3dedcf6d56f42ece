/*
 * Keeps one repeating daemon Timer running at one of three fixed periods (5, 15 or 30 s), each
 * driving its own task object that is handed this service. onCreate locks to Wi-Fi on API 21+,
 * schedules a helper alarm at the medium period, registers receivers and starts the short timer.
 * Each onStartCommand makes sure the timer for the static currentInterval is running, ignores
 * calls arriving sooner than one period minus a second, and records whether the caller lets the
 * service stop. It then launches a ShowSuccessTask thread unless the service is busy. The timers
 * and intervals are static, so they outlive any one instance, and onDestroy either tears
 * everything down or asks the helper to restart the service, depending on allowedToDie.
 */
package com.zalrimex.wifin;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import brian.waako.AppPrefs;
import brian.waako.AppState;
import brian.waako.LongAlarmTask;
import brian.waako.MediumAlarmTask;
import brian.waako.NetworkStateHelper;
import brian.waako.ShortAlarmTask;
import brian.waako.ShowSuccessTask;
import brian.waako.WifiUtils;
import com.valvovo.util.NetworkUtil;

import java.util.Timer;

public class BGService extends Service {

    private static final String LOG_TAG = "..." + BGService.class.getSimpleName();
    /**
     * Decides onDestroy's path: true releases the alarm, receivers and timers, while false asks
     * for a restart. It is set from the starting intent or when Wi-Fi is found off.
     */
    private boolean allowedToDie = false;
    /**
     * When set, the next onStartCommand skips its work and clears the flag, so the call after that
     * runs again.
     */
    private boolean busy = false;
    private final int retryLimit = 8;
    public static AppState appState;
    /**
     * Wall-clock time of the last onStartCommand that passed the throttle. Starting at 0 makes the
     * first call always pass.
     */
    long lastRunTime = 0;

    // Timer periods in milliseconds
    public static int intervalShort = 5000;
    public static int intervalMedium = 15000;
    public static int intervalLong = 30000;
    /**
     * Chooses which timer switchTimer keeps alive. It must equal one of the three intervals, or
     * switchTimer starts nothing.
     */
    public static int currentInterval = intervalShort;

    /**
     * Static so that a later service instance can cancel a timer an earlier one started.
     */
    static Timer timerShort;
    static Timer timerMedium;
    static Timer timerLong;
    Thread showThread;


    /**
     * Sets the busy flag of the given instance and returns the value just stored, letting code
     * outside the service mark it busy.
     */
    public static boolean setBusy(BGService service, boolean busy) {
        service.busy = busy;
        return service.busy;
    }

    public static String getLogTag() { return LOG_TAG; }

    /**
     * Cancels the medium and long timers, and a short one left by an earlier instance, before
     * starting the short one, so only one timer is active. Cancelling a null timer throws a
     * caught NullPointerException, and finally nulls the field either way. The first tick comes
     * after one full period, 5 s.
     */
    public void startShortTimer(Context context) {
        // Cancel other timers if there are any active
        try { timerShort.cancel(); } catch (Exception e) { e.printStackTrace(); }
        try { timerMedium.cancel(); } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "timerMedium: " + e.toString());
        } finally { timerMedium = null; }

        try { timerLong.cancel(); } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "timerLong: " + e.toString());
        } finally { timerLong = null; }

        timerShort = new Timer("Alarm_Support_Timer", true);
        timerShort.scheduleAtFixedRate(new ShortAlarmTask(this), intervalShort, intervalShort);
    }

    /**
     * Same pattern as startShortTimer for the 15 s period: the short and long timers are cancelled
     * and nulled first. An existing medium timer is not cancelled here, which is why switchTimer
     * only calls this when timerMedium is null.
     */
    public void startMediumTimer(Context context) {
        // Cancel other timers if there are any active
        try { timerShort.cancel(); } catch (Exception e) { e.printStackTrace();
        } finally { timerShort = null; }

        try { timerLong.cancel(); } catch (Exception e) { e.printStackTrace();
        } finally { timerLong = null; }

        timerMedium = new Timer("Alarm_Support_Timer", true);
        timerMedium.scheduleAtFixedRate(new MediumAlarmTask(this), intervalMedium, intervalMedium);
    }

    /**
     * Long-period variant: cancels and nulls the short and medium timers, then ticks every 30 s,
     * with the first run after 30 s.
     */
    public void startLongTimer(Context context) {
        // Cancel other timers if there are any active
        try { timerShort.cancel(); } catch (Exception e) { e.printStackTrace();
        } finally { timerShort = null; }

        try { timerMedium.cancel(); } catch (Exception e) { e.printStackTrace();
        } finally { timerMedium = null; }

        timerLong = new Timer("Alarm_Support_Timer", true);
        timerLong.scheduleAtFixedRate(new LongAlarmTask(this), intervalLong, intervalLong);
    }

    // ======== Other used Overrides ============
    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "onCreate called");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WifiUtils.lockToWifi(getBaseContext());
        }

        // This helper alarm runs at the medium period apart from the in-process timers, whichever
        // of them is active.
        NetworkStateHelper.scheduleAlarm(getBaseContext(), intervalMedium);
        NetworkStateHelper.registerReceivers(getBaseContext());

        IntentFilter screenOnOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);

        // Start with the short timer
        startShortTimer(getBaseContext());

        AppPrefs.refreshForService(this);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }

        // Make sure the timer for the current interval is running
        switchTimer(currentInterval);

        // Seconds since the last accepted run. With the 5 s interval the cutoff is 5 - 1 = 4, so a
        // call 3 s after the last run returns early while one at 4 s proceeds.
        int elapsedRunTime = (int) ((System.currentTimeMillis() - lastRunTime)/1000);
        if(elapsedRunTime < (currentInterval/1000)-1) {
            Log.w(LOG_TAG, "onStartCommand called too soon, returning here. (Was called after: " + elapsedRunTime+" sec)");
            // The stop flag is still read, so a stop asked for here is not lost.
            if (intent != null) allowedToDie = intent.getBooleanExtra("SERVICE_ALLOWED_TO_DIE", false);
            return START_STICKY;
        } else {
            Log.w(LOG_TAG, "onStartCommand has been called after : " + elapsedRunTime + " seconds");
            // Lateness is logged with 5 s of slack for the medium and long periods and 2 s for the
            // short one: medium is reported late above 20 s, short above 7 s and long above 35 s.
            if(currentInterval == intervalMedium && elapsedRunTime > ((intervalMedium+5000)/1000)) {
                Log.e(LOG_TAG, "runtime not exact even for TIMER_INTERVAL_MEDIUM");
                Log.e(LOG_TAG, "runtime delayed by: " + (elapsedRunTime - (intervalMedium / 1000)) + " seconds");
            }
            else if(currentInterval == intervalShort && elapsedRunTime > ((intervalShort+2000)/1000)){
                Log.e(LOG_TAG, "runtime not exact even for TIMER_INTERVAL_SHORT");
                Log.e(LOG_TAG, "runtime delayed by: " + (elapsedRunTime - (intervalShort / 1000)) + " seconds");
            }
            else if(currentInterval == intervalLong && elapsedRunTime > ((intervalLong+5000)/1000)) {
                Log.e(LOG_TAG, "timerLong implementation not working as wanted for TIMER_INTERVAL_LONG ");
                Log.e(LOG_TAG, "missed limit by: " + (elapsedRunTime - (intervalLong / 1000)) +" seconds");
            }
            // Only accepted runs move the timestamp, so early calls do not push the next window
            // back.
            lastRunTime = System.currentTimeMillis();
        }


        // The system passes a null intent when it restarts a START_STICKY service, and in that
        // case the service must not stop for good.
        if(intent == null) {
            // service was killed from outside
            allowedToDie = false;
        } else {
            try {
                // The starting intent tells whether the service may stop for good
                allowedToDie = intent.getBooleanExtra("SERVICE_ALLOWED_TO_DIE", false);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Some error in executing: isServiceAllowedToDiew = intent.getBoole...");
                Log.e(LOG_TAG, "error detail (e.getMessage()): " + e.getMessage());
                Log.e(LOG_TAG, "error detail (e.course): " + e.getCause());
            }
        }

        try {
            // An explicit LOCK_TO_WIFI extra repeats the Wi-Fi lock done in onCreate, again only
            // on API 21 and later.
            if(intent != null && intent.getBooleanExtra("LOCK_TO_WIFI", false)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    WifiUtils.lockToWifi(getBaseContext());
            } } catch (Exception e) {
                Log.e(LOG_TAG, "error: " + e.toString());
            }


        if (busy) {
            Log.w(LOG_TAG, "SERVICE() called while still busy, returning from here");
            busy = false;
        } else { // execute actual routine
            // Each accepted call starts ShowSuccessTask on a new named thread, and showThread
            // holds only the latest one.
            showThread = new Thread(new ShowSuccessTask(this), "show_success_thread");
            showThread.start();
            if(!NetworkUtil.isWifiEnabled(getBaseContext())) {

                Log.e(LOG_TAG, "service running yet wifi is off; killing it's self...");
                // Setting the flag before stopSelf makes onDestroy take the teardown path instead
                // of restarting the service.
                allowedToDie = true;    // Make service die and cancel timers
                stopSelf();
            }
        } return START_STICKY;
    }

    /* Switch between timers based on current interval time provided. */
    void switchTimer(int currentInterval) {

        // The parameter shadows the static field of the same name. A timer is started only when
        // its field is null, so repeated calls with the same interval leave a running timer alone.
        if (currentInterval == intervalShort) {
            if(timerShort == null) {
                Log.d(LOG_TAG, "switching to short timer");
                startShortTimer(getBaseContext());
            }
            else
                Log.d(LOG_TAG, "Active Timer: timerShort");
        }
        else if(currentInterval == intervalMedium) {
            if (timerMedium == null) {
                Log.d(LOG_TAG, "switching to medium timer");
                startMediumTimer(getBaseContext());
            } else {
                Log.d(LOG_TAG, "Active Timer: timerMedium");
            }
        } else if(currentInterval == intervalLong) {
            if (timerLong == null) {
                Log.d(LOG_TAG, "switching to long timer");
                startLongTimer(getBaseContext());
            } else {
                Log.d(LOG_TAG, "Active Timer: timerLong");
            }
        }
    }

    @Override
    public void onDestroy () {
        Log.d(LOG_TAG, "in onDestroy()");
        // super.onDestroy runs first. The branch below then either releases the alarm, receivers
        // and timers, or hands off to the helper to start the service again.
        super.onDestroy();
        if (allowedToDie) {
            NetworkStateHelper.cancelAlarm(getBaseContext());
            NetworkStateHelper.unregisterReceivers(getBaseContext());
            cancelTimers();

            Log.w(LOG_TAG, "service allowing to die. It initated the kill iteself");

        } else {
            Log.w(LOG_TAG, "restarting service because system tried to kill it");
            NetworkStateHelper.restartService(getBaseContext());
        }
    }

    /**
     * Each timer is cancelled in its own try, so a null one does not stop the others, and a field
     * is nulled only when its cancel succeeded.
     */
    void cancelTimers() {
        // Cancel all the timers
        try { timerShort.cancel(); timerShort=null; } catch (Exception e) { e.printStackTrace(); }
        try { timerMedium.cancel(); timerMedium=null; } catch (Exception e) { e.printStackTrace(); }
        try { timerLong.cancel(); timerLong=null; } catch (Exception e) { e.printStackTrace(); }
    }


}
