/*
 * Checks BGService under Robolectric by building it with setupService and then calling
 * onStartCommand and onDestroy by hand. Each check reads the service's static timers, interval and
 * app state, the shadow alarm manager, and the application's records of started services and
 * registered receivers. start() resets the static interval before each service is built. The
 * @After hook cancels the timers of the last service built. The broadcast test borrows idle() from
 * NewConfigurationActivityTest, so receivers have run on the main looper before it asserts.
 */
package com.zalrimex.wifin;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Timer;
import java.util.TimerTask;

import brian.waako.AppState;

import static com.zalrimex.wifin.NewConfigurationActivityTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BGServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private BGService service;

    private BGService start() {
        // The interval is static, so it is set back to intervalShort before every build; otherwise
        // a test would begin on whatever interval an earlier test left.
        BGService.currentInterval = BGService.intervalShort;
        return service = Robolectric.setupService(BGService.class);
    }

    private String nextStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // getNextStartedService removes the oldest recorded start, so each call consumes one; null
        // means nothing was started since the last call.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The manifest's receiver plus the one the running service registers */
    private int wifiReceivers() {
        return shadowOf(app).getReceiversForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).size();
    }

    @After
    public void cancelTimers() {
        // Stops the Timer threads of the service built last so they cannot fire into the next
        // test.
        if (service != null) service.cancelTimers();
    }

    @Test
    public void startsOnTheShortTimerWithAlarmAndReceiversAndSwitchesTimersByInterval() {
        start();
        assertNotNull(BGService.timerShort);
        // The repeating alarm is expected at intervalMedium even while the service itself runs on
        // the short timer.
        assertEquals(BGService.intervalMedium, alarms.getNextScheduledAlarm().interval);
        assertEquals(2, wifiReceivers());
        // Each switch must null the previous timer's static field and set the new one, so only one
        // of the three timers exists at a time.
        service.switchTimer(BGService.intervalMedium);
        assertNull(BGService.timerShort);
        assertNotNull(BGService.timerMedium);
        service.switchTimer(BGService.intervalLong);
        assertNull(BGService.timerMedium);
        assertNotNull(BGService.timerLong);
    }

    @Test
    public void runsItsRoutineOnAThreadAndIgnoresAStartThatComesTooSoon() {
        start().onStartCommand(new Intent(), 0, 1);
        Thread routine = service.showThread;
        assertEquals("show_success_thread", routine.getName());
        // A second start straight after the first is ignored, so the same routine thread is kept.
        service.onStartCommand(new Intent(), 0, 2);
        assertSame(routine, service.showThread);
        // Moving lastRunTime back by intervalShort makes the last run look one short interval old,
        // which is expected to be long enough for the next start to launch a new thread.
        service.lastRunTime -= BGService.intervalShort;
        service.onStartCommand(new Intent(), 0, 3);
        assertNotSame(routine, service.showThread);
        assertFalse(shadowOf(service).isStoppedBySelf());

        // With the SERVICE_ALLOWED_TO_DIE extra, the following onDestroy is expected to record no
        // restart.
        service.onStartCommand(new Intent().putExtra("SERVICE_ALLOWED_TO_DIE", true), 0, 4);
        service.onDestroy();
        assertNull(nextStartedService());
    }

    @Test
    public void restartsWhenKilledButStopsForGoodWhenWifiIsOff() {
        // A plain onDestroy, as when the system kills the service, must request a new start of
        // BGService and leave an alarm scheduled.
        start().onDestroy();
        assertEquals(BGService.class.getName(), nextStartedService());
        assertNotNull(alarms.getNextScheduledAlarm());

        // Keeps the first service's timer so it can be checked below: Timer.schedule throws
        // IllegalStateException once a timer is cancelled.
        Timer before = BGService.timerShort;
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With wifi disabled, a start should make the service stop itself, and its destroy should
        // then leave no restart, no alarm, no static short timer and only the manifest receiver.
        start().onStartCommand(new Intent(), 0, 1);
        assertThrows(IllegalStateException.class, () -> before.schedule(new TimerTask() {
            public void run() {
            }
        }, 1000));
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        assertNull(nextStartedService());
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(1, wifiReceivers());
        assertNull(BGService.timerShort);
    }

    @Test
    public void bootAndWifiBroadcastsUpdateTheStateAndStartTheService() {
        // Wifi is still enabled here, so each of these three broadcasts should start BGService and
        // leave appState at DISCONNECTED.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, WifiManager.WIFI_STATE_CHANGED_ACTION,
                ConnectivityManager.CONNECTIVITY_ACTION}) {
            app.sendBroadcast(new Intent(action));
            idle();
            // The action is passed as the assertion message, so a failure names the broadcast that
            // caused it.
            assertEquals(action, BGService.class.getName(), nextStartedService());
            assertEquals(AppState.DISCONNECTED, BGService.appState);
        }
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Once wifi is off, the same wifi broadcast should move appState to WIFI_OFF.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(AppState.WIFI_OFF, BGService.appState);
    }
}
