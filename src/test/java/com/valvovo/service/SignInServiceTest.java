package com.valvovo.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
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
import com.valvovo.database.LoginAttemptsDatabase;
import com.valvovo.notification.BlackListNotifier;
import com.valvovo.session.LoginAttempt;
import com.valvovo.session.SessionTracker;
import com.valvovo.util.AppUtils;
import com.valvovo.util.WifiDbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInServiceTest {
    private final Context context = Portal.context();
    private final ShadowNotificationManager notices = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    /** A service whose monitor loop never started, so its decisions are driven directly. */
    private SignInService idle(WifiInfo wifi) {
        SignInService service = Robolectric.buildService(SignInService.class).get();
        service.initBilling();
        service.session = new SessionTracker(context, 1);
        service.currentWifi = wifi;
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Ends a running monitor loop and waits for its thread. */
    static void stopLoop(BaseWifiService service) throws InterruptedException {
        service.keepServiceAlive = false;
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

    private boolean shown(String tag, int id) {
        return notices.getNotification(tag, id) != null;
    }

    @Test
    public void knownNetworkOnAPortalIsSignedInAndTheResultRecorded() {
        WifiInfo wifi = Portal.joinWifi("Cafe");
        Portal.saveNetwork(wifi);
        SignInService service = idle(wifi);
        service.checkNetwork();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPortalShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Portal.await(() -> !service.isPortalShowing());
        assertEquals(1, service.session.getLoginCount());
        assertEquals(-1, WifiDbUtil.loadSavedNetworks(context).get(0).getState());
    }

    @Test
    public void successShowsItsNoticeAndTwoFailuresTheMaxFailedNotice() {
        WifiInfo wifi = Portal.joinWifi("Cafe");
        Portal.saveNetwork(wifi);
        SignInService service = idle(wifi);
        BaseWifiService.PortalActionListener listener = service.new PortalActionListener();
        listener.onComplete(1);
        assertTrue(shown("UnlimitedInternet", 0));
        listener.onComplete(0);
        listener.onComplete(0);
        service.checkNetwork();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown("MaxFailedSignIn", 7));
        assertFalse(service.isPortalShowing());
        List<LoginAttempt> attempts = WifiDbUtil.loadSavedNetworks(context);
        assertEquals(3, attempts.size());
        assertEquals(1, attempts.get(2).getState());
    }

    @Test
    public void unknownHiddenAndUnpaidNetworksGetTheirNotices() {
        SignInService service = idle(Portal.joinWifi("Unknown"));
        service.checkNetwork();
        assertTrue(shown("SignIn", 0));
        service.currentWifi = new WifiInfo.Builder().build();
        service.checkNetwork();
        assertTrue(shown("AskLocationPermission", 0));
        shadowOf(Portal.context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        service.checkNetwork();
        assertTrue(shown("AskLocation", 0));
        LoginAttemptsDatabase attempts = new LoginAttemptsDatabase(context);
        attempts.open();
        for (int i = 0; i < 4; i++) attempts.insertAttempt("\"Cafe\"", "1", 1);
        attempts.close();
        service.checkNetwork();
        assertTrue(shown("subscribe", 0));
        assertFalse(shown("AskLocation", 0));
    }

    @Test
    public void onlineOnANetworkNeverTriedOffersTheBlacklistOncePerLaterSession() {
        SignInService service = idle(Portal.joinWifi("Hotel"));
        service.promptNetwork();
        assertFalse(shown("BlackListNetwork", 0));
        service.refreshSession();
        service.promptNetwork();
        assertTrue(shown("BlackListNetwork", 0));
        BlackListNotifier.cancel(context);
        service.promptNetwork();
        assertFalse(shown("BlackListNetwork", 0));
    }

    @Test
    public void actionIntentsAreHandled() {
        WifiInfo wifi = Portal.joinWifi("Cafe");
        Portal.saveNetwork(wifi);
        AppUtils.saveSetting(context, "SETTING_KEY_SHOW_PERSISTENT_NOTIF", "false");
        SignInService service = idle(wifi);
        service.onStartCommand(new Intent("ACTION_SHOW_PERSISTENT_NOTIFICATION"), 0, 1);
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        service.onStartCommand(new Intent("ACTION_REMOVE_PERSISTENT_NOTIFICATION"), 0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
        SessionTracker session = service.session;
        service.onStartCommand(new Intent("ACTION_HUNDLE_PORTAL_NOTIF_CLICK"), 0, 3);
        assertFalse(shadowOf(service).isForegroundStopped());
        assertNotSame(session, service.session);
        session = service.session;
        service.onStartCommand(new Intent("ACTION_RESET_SESSIONB"), 0, 4);
        assertNotSame(session, service.session);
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
                echoed.add(msg.what * 100 + msg.arg1);
            }
        });
        Message register = Message.obtain(null, 1);
        register.replyTo = client;
        binder.send(register);
        binder.send(Message.obtain(null, 3, 5, 0));
        SessionTracker session = service.session;
        binder.send(Message.obtain(null, 12));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(305), echoed);
        assertNotSame(session, service.session);

        assertFalse(service.hasSubscription());
        BillingClient.setTestPurchases(Collections.singletonList(new g("monthly")));
        binder.send(Message.obtain(null, 13));
        shadowOf(Looper.getMainLooper()).idle();
        BillingClient.setTestPurchases(Collections.<g>emptyList());
        assertTrue(service.hasSubscription());

        Message unregister = Message.obtain(null, 2);
        unregister.replyTo = client;
        binder.send(unregister);
        binder.send(Message.obtain(null, 3, 7, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, echoed.size());
    }

    @Test
    public void removedTaskOrKilledServiceIsRestarted() throws InterruptedException {
        ServiceController<SignInService> controller = Robolectric.buildService(SignInService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        controller.get().onTaskRemoved(null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(SignInService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        controller.destroy();
        stopLoop(controller.get());
        assertNotNull(alarms.getNextScheduledAlarm());
        assertEquals(SignInService.class.getName(), shadowOf(Portal.context()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void wifiOffStopsTheServiceWithoutARestart() throws InterruptedException {
        ServiceController<SignInService> controller = Robolectric.buildService(SignInService.class).create();
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        stopLoop(controller.get());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        controller = Robolectric.buildService(SignInService.class).create();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertNull(shadowOf(Portal.context()).getNextStartedService());
    }

    @Test
    public void preOreoServiceForgetsTheNetworkWhenWifiGoesOffAndStopsOnRequest() {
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
        AppUtils.scheduleJob(context, 60);
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(AppUtils.JOB_TAG.hashCode());
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        MyJobService jobService = Robolectric.buildService(MyJobService.class).create().get();
        assertFalse(jobService.onStartJob(null));
        assertEquals(SignInService.class.getName(), shadowOf(Portal.context()).getNextStartedService().getComponent().getClassName());
        assertTrue(jobService.onStopJob(null));
    }
}
