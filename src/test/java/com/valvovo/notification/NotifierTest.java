/*
 * Posts every notice from the notifier classes at once and reads the active notifications back as
 * tag/id strings. It checks that each notifier uses its own tag and id, that
 * AppUtils.cancelNoticesExcept leaves exactly one notice for each number given and none for an
 * unmatched number, and that cancelNotices leaves two.
 */
package com.valvovo.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.service.notification.StatusBarNotification;

import com.valvovo.Portal;
import com.valvovo.session.WifiNetwork;
import com.valvovo.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
    /**
     * Same order as the calls in showAll; entry i is the one kept for versions[i] below.
     */
    private static final List<String> SHOWN = Arrays.asList("SignIn/0", "AskLocation/0", "BlackListNetwork/0", "MaxFailedSignIn/7",
            "SigningIn/3", "UnlimitedInternet/0", "UnknownState/0", "WifiNotActive/0", "AskLocationPermission/0", "subscribe/0");
    private final Context context = Portal.context();

    private void showAll() {
        WifiInfo wifi = Portal.joinWifi("Cafe");
        // The network record is built from the joined wifi's own SSID and BSSID.
        WifiNetwork network = new WifiNetwork(wifi.getSSID(), "1", "[]", wifi.getBSSID(), false);
        AddNetworkNotifier.show(context, wifi.getSSID(), 1);
        LocationNotifier.show(context, "location", 1);
        BlackListNotifier.show(context, wifi, 1);
        MaxFailedSignInNotifier.show(context, network, 1);
        SigningInNotifier.show(context, wifi, 1, 40);
        UnlimitedInternetNotifier.show(context, network, 1);
        PermissionInitializer.show(context, "state", 1);
        StartupInitializer.show(context, "wifi", 1);
        LocationPermissionNotifier.show(context, 1);
        SubscriptionNotifier.show(context, 1);
    }

    private Set<String> shown() {
        Set<String> shown = new HashSet<>();
        // Each key is tag, slash, id, for example "MaxFailedSignIn/7".
        for (StatusBarNotification n : context.getSystemService(NotificationManager.class).getActiveNotifications()) {
            shown.add(n.getTag() + "/" + n.getId());
        }
        return shown;
    }

    @Test
    public void eachNotifierShowsUnderItsOwnTagAndIdAndInitComponentsCancelAllButTheOneKept() {
        showAll();
        assertEquals(new HashSet<>(SHOWN), shown());
        // versions[0] = 8 keeps SHOWN.get(0), "SignIn/0", and versions[3] = 7 keeps
        // "MaxFailedSignIn/7". Every round reposts all ten because the round before cancelled
        // nine.
        int[] versions = {8, 1, 9, 7, 3, 5, 4, 6, 11, 12};
        for (int i = 0; i < versions.length; i++) {
            showAll();
            AppUtils.cancelNoticesExcept(context, versions[i]);
            assertEquals(Collections.singleton(SHOWN.get(i)), shown());
        }
        showAll();
        // 10 matches none of the notices, so all of them are cancelled.
        AppUtils.cancelNoticesExcept(context, 10);
        assertEquals(Collections.emptySet(), shown());
        showAll();
        AppUtils.cancelNotices(context);
        // cancelNotices spares SHOWN entries 8 and 9, AskLocationPermission/0 and subscribe/0.
        assertEquals(new HashSet<>(SHOWN.subList(8, 10)), shown());
    }
}
