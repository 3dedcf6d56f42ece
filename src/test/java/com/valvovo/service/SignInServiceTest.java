/*
 * Tests SignInService with BaseWifiService, PreOreoSignInService and MyJobService under
 * Robolectric. Some tests call create(), which starts the real monitor loop on its own thread, and
 * end that loop with stopLoop; others use idle() for a service without the loop and call
 * checkNetwork, promptNetwork, the PortalActionListener, onStartCommand or the bound Messenger
 * directly. Outcomes are read from active notifications via Portal.shown, stored login attempts,
 * whether the session object changed, the shadow's foreground and stop state, alarms and started
 * services.
 */
package com.valvovo.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.agm.automaticwifiweblogin.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.g;
import com.valvovo.Portal;
import com.valvovo.StandIn;
import com.valvovo.database.LoginAttemptsDatabase;
import com.valvovo.notification.BlackListNotifier;
import com.valvovo.session.LoginAttempt;
import com.valvovo.session.SessionTracker;
import com.valvovo.standin.StandInServer;
import com.valvovo.util.AppUtils;
import com.valvovo.util.WifiDbUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInServiceTest {
    @Rule
    public StandIn standIn = new StandIn();
    private final Context context = Portal.context();

    /** A service whose monitor loop never started, so its decisions are driven directly. */
    private SignInService idle(WifiInfo wifi) {
        // Only get(), not create(), so onCreate never runs and no loop starts. Billing, the
        // session and the current wifi are filled in by hand, and a null wifi is accepted.
        SignInService service = Robolectric.buildService(SignInService.class).get();
        service.initBilling();
        service.session = new SessionTracker(context, 1);
        service.currentWifi = wifi;
        Portal.run(0);
        return service;
    }

    /** Ends a running monitor loop and waits for its thread. */
    static void stopLoop(BaseWifiService service) throws InterruptedException {
        // The flag is cleared first so the loop ends at its next check, and interrupt() wakes it
        // if it is sleeping or waiting.
        service.keepServiceAlive = false;
        // Loop threads are recognised by a stack frame from an inner or anonymous class of
        // BaseWifiService, whose class names start with its name and "$". join() blocks until that
        // thread ends, so the loop must stop once it is flagged and interrupted, or the test
        // hangs; break moves on to the next thread after one match.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(BaseWifiService.class.getName() + "$")) {
                    thread.interrupt();
                    thread.join();
                    break;
                }
            }
        }
    }

    @Test
    public void monitorLoopSignsInOnAPortalRecordsTheResultAndOffersTheBlacklistOnline() throws InterruptedException {
        Portal.saveNetwork(Portal.joinWifi("Cafe"));
        // Cafe is saved, so the loop started by create() shows the portal on this known network.
        SignInService onPortal = Robolectric.buildService(SignInService.class).create().get();
        Portal.await(onPortal::isPortalShowing);
        // The loop is stopped once the portal shows, so only the sign-in already under way goes
        // on.
        stopLoop(onPortal);
        // The login the replay posts; the controller's own WebView loads nothing here, so it
        // checks after its timeout.
        StandInServer.online = true;
        // The 60000 is passed so that the timeout mentioned above falls inside this run.
        Portal.run(60000);
        Portal.await(() -> !onPortal.isPortalShowing());
        // The finished sign-in stored one attempt with state 1, the state that DataLayerTest
        // counts as a success.
        assertEquals(1, WifiDbUtil.loadLoginAttempts(context).get(0).getState());

        // The blacklist offer is held back in the first session, so this setting lets the second
        // service show it.
        AppUtils.saveSetting(context, "SETTING_KEY_FIRST_SESSION_START", "1");
        Portal.joinWifi("Hotel");
        // Hotel is not saved and the server answers online, so this loop offers to blacklist it.
        SignInService online = Robolectric.buildService(SignInService.class).create().get();
        Portal.await(() -> Portal.shown("BlackListNetwork", 0));
        stopLoop(online);
    }

    @Test
    public void successShowsItsNoticeFailuresTheMaxFailedNoticeAfterTwoAndNoAnswerIsCounted() {
        WifiInfo wifi = Portal.joinWifi("Cafe");
        Portal.saveNetwork(wifi);
        SignInService service = idle(wifi);
        // PortalActionListener is an inner class, so it is created on this service instance. As
        // the asserts show, onComplete takes 1 for success, 0 for failure and -1 for no answer.
        BaseWifiService.PortalActionListener listener = service.new PortalActionListener();
        listener.onComplete(1);
        assertTrue(Portal.shown("UnlimitedInternet", 0));
        listener.onComplete(-1);
        assertEquals(1, service.session.getUnansweredSignIns());
        listener.onComplete(0);
        listener.onComplete(0);
        // After two failures checkNetwork gives up on this network: MaxFailedSignIn/7 shows and
        // the portal stays hidden.
        service.checkNetwork();
        Portal.run(0);
        assertTrue(Portal.shown("MaxFailedSignIn", 7));
        assertFalse(service.isPortalShowing());
        List<LoginAttempt> attempts = WifiDbUtil.loadLoginAttempts(context);
        // All four results were stored newest first, so index 3 is the success from the first
        // call.
        assertEquals(4, attempts.size());
        assertEquals(1, attempts.get(3).getState());
    }

    @Test
    public void unknownHiddenUnpaidAndNeverTriedNetworksGetTheirNotices() {
        SignInService service = idle(Portal.joinWifi("Unknown"));
        service.checkNetwork();
        assertTrue(Portal.shown("SignIn", 0));
        // An empty WifiInfo has no SSID. Without location permission that brings
        // AskLocationPermission, and with coarse location granted it brings AskLocation.
        service.currentWifi = new WifiInfo.Builder().build();
        service.checkNetwork();
        assertTrue(Portal.shown("AskLocationPermission", 0));
        shadowOf(Portal.context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        service.checkNetwork();
        assertTrue(Portal.shown("AskLocation", 0));
        // Four successful attempts are written straight to the database and there is no
        // subscription, so the subscribe notice shows in place of AskLocation.
        LoginAttemptsDatabase attempts = new LoginAttemptsDatabase(context);
        attempts.open();
        for (int i = 0; i < 4; i++) attempts.insertAttempt("\"Cafe\"", "1", 1);
        attempts.close();
        service.checkNetwork();
        assertTrue(Portal.shown("subscribe", 0));
        assertFalse(Portal.shown("AskLocation", 0));
        // Online: the blacklist offer, not on the first session and once a session.
        service.currentWifi = Portal.joinWifi("Hotel");
        service.promptNetwork();
        assertFalse(Portal.shown("BlackListNetwork", 0));
        // refreshSession starts a new session, so the offer is no longer in the first one. After
        // it is cancelled, another prompt in the same session does not show it again.
        service.refreshSession();
        service.promptNetwork();
        assertTrue(Portal.shown("BlackListNetwork", 0));
        BlackListNotifier.cancel(context);
        service.promptNetwork();
        assertFalse(Portal.shown("BlackListNetwork", 0));
    }

    @Test
    public void actionIntentsAreHandled() {
        WifiInfo wifi = Portal.joinWifi("Cafe");
        Portal.saveNetwork(wifi);
        // The persistent-notice setting is stored as "false" before the service is built, and the
        // intents below still switch the foreground state on and off, with the notice under id 2.
        AppUtils.saveSetting(context, "SETTING_KEY_SHOW_PERSISTENT_NOTIF", "false");
        SignInService service = idle(wifi);
        service.onStartCommand(new Intent("ACTION_SHOW_PERSISTENT_NOTIFICATION"), 0, 1);
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        service.onStartCommand(new Intent("ACTION_REMOVE_PERSISTENT_NOTIFICATION"), 0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
        // The sign-in intent with ACTION_START_IN_FOREGROUND brings the foreground back after a
        // removal.
        service.onStartCommand(AppUtils.getSignInIntent(context).putExtra("ACTION_START_IN_FOREGROUND", true), 0, 2);
        assertFalse(shadowOf(service).isForegroundStopped());
        service.onStartCommand(new Intent("ACTION_REMOVE_PERSISTENT_NOTIFICATION"), 0, 2);
        SessionTracker session = service.session;
        // A portal notice click puts the service back in the foreground and swaps in a new
        // session; ACTION_RESET_SESSIONB also swaps the session.
        service.onStartCommand(new Intent("ACTION_HUNDLE_PORTAL_NOTIF_CLICK"), 0, 3);
        assertFalse(shadowOf(service).isForegroundStopped());
        assertNotSame(session, service.session);
        session = service.session;
        service.onStartCommand(new Intent("ACTION_RESET_SESSIONB"), 0, 4);
        assertNotSame(session, service.session);
        // The extra is the saved record as JSON, so it is read before removal; the toast names the
        // quoted SSID.
        service.onStartCommand(new Intent("ACTION_REMOVE_NETWORK")
                .putExtra("parsed_network", AppUtils.toJsonRecord(WifiDbUtil.findEntryBySsid(context, wifi))), 0, 5);
        assertNull(WifiDbUtil.findEntryBySsid(context, wifi));
        assertEquals(context.getString(R.string.removed_) + " \"Cafe\"", ShadowToast.getTextOfLatestToast());
        service.onStartCommand(new Intent("ACTION_BLACLIST_NETWORK").putExtra("EXTRA_WIFI_INFI", AppUtils.toJsonWifiInfo(wifi)), 0, 6);
        assertTrue(WifiDbUtil.isBlacklisted(context, wifi.getSSID()));
        service.onStartCommand(new Intent("ACTION_KILL_SERVICE"), 0, 7);
        assertFalse(service.keepServiceAlive);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void messengerRegistersEchoesResetsAndRebuildsBilling() throws RemoteException {
        SignInService service = idle(null);
        Messenger binder = new Messenger(service.onBind(new Intent()));
        List<Integer> echoed = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each reply is folded into one number, what * 100 + arg1, so what 3 with arg1 5
                // reads 305.
                echoed.add(msg.what * 100 + msg.arg1);
            }
        });
        // Message 1 registers the client, message 3 with arg1 5 comes back to it as 305, and
        // message 12 replaces the session.
        send(binder, 1, 0, client);
        send(binder, 3, 5, null);
        SessionTracker session = service.session;
        send(binder, 12, 0, null);
        Portal.run(0);
        assertEquals(Collections.singletonList(305), echoed);
        assertNotSame(session, service.session);

        assertFalse(service.hasSubscription());
        // With one test purchase set, message 13 rebuilds billing and finds the subscription; the
        // purchase list is emptied again once the rebuild has run.
        BillingClient.setTestPurchases(Collections.singletonList(new g("monthly")));
        send(binder, 13, 0, null);
        Portal.run(0);
        BillingClient.setTestPurchases(Collections.<g>emptyList());
        assertTrue(service.hasSubscription());

        // Message 2 unregisters the client, so the echo of 7 is never delivered and the list keeps
        // one entry.
        send(binder, 2, 0, client);
        send(binder, 3, 7, null);
        Portal.run(0);
        assertEquals(1, echoed.size());
    }

    private static void send(Messenger to, int what, int arg1, Messenger replyTo) throws RemoteException {
        Message message = Message.obtain(null, what, arg1, 0);
        message.replyTo = replyTo;
        to.send(message);
    }

    @Test
    public void removedTaskOrKilledServiceIsRestarted() throws InterruptedException {
        ServiceController<SignInService> controller = Robolectric.buildService(SignInService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // onTaskRemoved schedules an alarm whose PendingIntent starts SignInService again.
        controller.get().onTaskRemoved(null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(SignInService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        controller.destroy();
        // The destroyed instance's loop and location receiver end; the restart is asked once.
        assertFalse(controller.get().keepServiceAlive);
        assertFalse(shadowOf(Portal.context()).hasReceiverForIntent(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION)));
        // The loop thread may still be in a sleep after its flag was cleared, so it is interrupted
        // and joined before the restart checks.
        stopLoop(controller.get());
        assertNotNull(alarms.getNextScheduledAlarm());
        // Portal.startedService yields the restart once and null after that, so the restart was
        // asked for only one time.
        assertEquals(SignInService.class.getName(), Portal.startedService());
        assertNull(Portal.startedService());
    }

    @Test
    public void wifiOffStopsTheServiceWithoutARestartAndPreOreoForgetsTheNetwork() throws InterruptedException {
        ServiceController<SignInService> controller = Robolectric.buildService(SignInService.class).create();
        // A wifi-disabled broadcast makes the running service stop itself, and a service created
        // later while wifi is off stops itself right away.
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        Portal.run(0);
        stopLoop(controller.get());
        shadowOf(Portal.context()).clearStartedServices(); // the wifin version's receiver starts its BGService
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        controller = Robolectric.buildService(SignInService.class).create();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // Stopping for wifi off asks for no restart: no alarm is scheduled and no service is
        // started.
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertNull(Portal.startedService());
        // The pre-Oreo service gets the wifi change as an intent. The disabled state drops the
        // current wifi and moves portalStatus from the 0 set here to -1.
        PreOreoSignInService service = Robolectric.buildService(PreOreoSignInService.class).get();
        service.currentWifi = Portal.joinWifi("Cafe");
        service.portalStatus = 0;
        service.onStartCommand(new Intent("ACTION_WIFI_STATE_CHANGE").putExtra("EXTRA_WIFI_STATE", WifiManager.WIFI_STATE_DISABLED), 0, 1);
        assertNull(service.currentWifi);
        assertEquals(-1, service.portalStatus);
        service.onStartCommand(new Intent("ACTION_STOP_SERVICE"), 0, 2);
        assertFalse(service.keepServiceAlive);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void scheduledJobStartsTheSignInService() {
        // scheduleJob registers a periodic job for MyJobService under JOB_TAG.hashCode().
        AppUtils.scheduleJob(context, 60);
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(AppUtils.JOB_TAG.hashCode());
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        MyJobService jobService = Robolectric.buildService(MyJobService.class).create().get();
        // onStartJob starts SignInService and returns false, so the job holds no work after it.
        // onStopJob returns true, which asks JobScheduler to reschedule.
        assertFalse(jobService.onStartJob((android.app.job.JobParameters) null));
        assertEquals(SignInService.class.getName(), Portal.startedService());
        assertTrue(jobService.onStopJob((android.app.job.JobParameters) null));
    }
}
