/*
 * Helpers for the sign-in tests that set up a Robolectric device. joinWifi makes the shadow Wi-Fi
 * and connectivity managers report a connected Wi-Fi network. saveNetwork records that network
 * with the STEPS JSON and stores the scripts. run and await drive the main looper so that queued
 * and delayed work happens. All of this lives in the one Robolectric application, so whatever a
 * test sets here is what the code under test reads.
 */
package com.valvovo;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.valvovo.database.ScriptsDatabase;
import com.valvovo.util.WifiDbUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Setup shared by the sign-in tests: Wi-Fi, a recorded network, the scripts, the main looper. */
public final class Portal {
    /**
     * saveNetwork stores this JSON list as the network's sign-in data, and the record test
     * compares a fresh recording against it, so the two must change together.
     */
    public static final String STEPS = "[{\"retries\":0,\"state\":2,\"networkName\":\"me\"},{\"retries\":-1,\"state\":5}]";

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static WifiInfo joinWifi(String ssid) {
        // The SSID is given as raw UTF-8 bytes, and every network joined here gets the same BSSID.
        WifiInfo info = new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).setBssid("aa:bb:cc:dd:ee:ff").build();
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Both managers are set: code that checks the active network type sees connected Wi-Fi,
        // and code that reads the connection info sees this ssid.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return info;
    }

    /** Saves the network with STEPS, and the scripts. */
    public static void saveNetwork(WifiInfo info) {
        WifiDbUtil.insertEntry(context(), info.getSSID(), info.getBSSID(), "true", STEPS, "1");
        storeScripts();
    }

    /** Stores the scripts rec, c, v, lf and rf in slots 0-4. */
    public static void storeScripts() {
        ScriptsDatabase scripts = new ScriptsDatabase(context());
        scripts.open();
        String[] names = {"rec", "c", "v", "lf", "rf"};
        // Each slot equals the array index, so "rec" goes in slot 0 and "rf" in slot 4; the replay
        // test expects exactly these names to be evaluated.
        for (int slot = 0; slot < names.length; slot++) scripts.insertScript(names[slot], slot);
        scripts.close();
    }

    public static boolean shown(String tag, int id) {
        // True only while a notification with both this tag and this id is posted; once it is
        // cancelled, the lookup finds nothing.
        return shadowOf(context().getSystemService(NotificationManager.class)).getNotification(tag, id) != null;
    }

    /** The class of the next service started, or null. */
    public static String startedService() {
        // getNextStartedService consumes the intent, so each call returns the next start; after a
        // single start, a second call returns null.
        Intent started = shadowOf(context()).getNextStartedService();
        return started != null ? started.getComponent().getClassName() : null;
    }

    /** Runs the main looper's tasks due within the next ms. */
    public static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper, a little clock time at a go, until done holds (15 s at most). */
    public static void await(BooleanSupplier done) {
        // The deadline is wall-clock time, not looper time. Each pass sleeps 20 ms of real time so
        // background threads can progress, then advances the looper 50 ms so delayed main-thread
        // posts come due.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // fail throws an AssertionError, which is the only way out of the loop other than done
            // holding.
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
            run(50);
        }
    }
}
