package com.valvovo;

import android.app.Application;
import android.content.Context;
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

/**
 * Shared test setup: a joined Wi-Fi network, a recorded network, the stored scripts, and waiting
 * for work that the app hands to other threads.
 */
public final class Portal {
    public static final String STEPS = "[{\"retries\":0,\"state\":2,\"networkName\":\"me\"},{\"retries\":-1,\"state\":5}]";

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static WifiInfo joinWifi(String ssid) {
        WifiInfo info = new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).setBssid("aa:bb:cc:dd:ee:ff").build();
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return info;
    }

    /** Saves the network with STEPS and the scripts. */
    public static void saveNetwork(WifiInfo info) {
        WifiDbUtil.insertEntry(context(), info.getSSID(), info.getBSSID(), "true", STEPS, "1");
        storeScripts();
    }

    /** Stores the scripts rec, c, v, lf and rf in slots 0-4. */
    public static void storeScripts() {
        ScriptsDatabase scripts = new ScriptsDatabase(context());
        scripts.open();
        String[] names = {"rec", "c", "v", "lf", "rf"};
        for (int slot = 0; slot < names.length; slot++) scripts.insertScript(names[slot], slot);
        scripts.close();
    }

    /** Runs the main looper, a little clock time at a go, until done holds (15 s at most). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
