/*
 * Drives the home tab of MainActivity through network states and checks the status title and large
 * image it shows. onWifi makes the device look connected to wifi; the StandInServer online flag
 * and stop() change the result of the connection check; and removing the active network means no
 * wifi. The home tab polls on another thread and posts its updates to the main looper, so
 * awaitStatus waits for the title before checking the image.
 */
package com.valvovo.wifi;

import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.StandIn;
import com.valvovo.activity.MainActivity;
import com.valvovo.activity.SettingsActivity;
import com.valvovo.service.SignInService;
import com.valvovo.standin.StandInServer;
import com.valvovo.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public StandIn standIn = new StandIn();

    private final ConnectivityManager connectivity = StandIn.app().getSystemService(ConnectivityManager.class);

    private void onWifi() {
        // A connected TYPE_WIFI network becomes the active one, and a blank DhcpInfo is set so
        // WifiManager has one to return.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(StandIn.app().getSystemService(WifiManager.class)).setDhcpInfo(new DhcpInfo());
    }

    @Test
    public void theCheckSetsImageTitleAndPromptOnWifi() throws Exception {
        onWifi();
        MainActivity activity = standIn.main(0);
        // On wifi with the server not reporting online, the screen says there is no internet and
        // also shows the location access prompt.
        awaitStatus(activity, R.string.you_not_have_net_con, R.mipmap.ic_perm_scan_wifi_white_48dp);
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.location_access_required)));

        // Online gives the connected status, a stopped server gives the checking status, and no
        // active network gives the not-on-wifi status.
        StandInServer.online = true;
        awaitStatus(activity, R.string.you_have_net_con, R.mipmap.ic_signal_wifi_3_bar_white_48dp);
        StandInServer.stop();
        awaitStatus(activity, R.string.we_checking_net_con, R.mipmap.wifi_unknown_48dp);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        awaitStatus(activity, R.string.not_connected_to_wifi_net, R.mipmap.ic_signal_wifi_off_white_48dp);
    }

    @Test
    public void homeKeepsPollingWhileTheOtherTabsAreOpen() throws Exception {
        onWifi();
        MainActivity activity = standIn.main(0);
        ViewPager pager = activity.findViewById(R.id.main_pager);
        // Tabs 1 to 3 are opened in turn and each is let settle. The title is then blanked, so the
        // next matching title must come from a fresh update while the home tab is out of view.
        for (int tab = 1; tab <= 3; tab++) {
            pager.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((TextView) activity.findViewById(R.id.title_card)).setText("");
        awaitStatus(activity, R.string.you_not_have_net_con, R.mipmap.ic_perm_scan_wifi_white_48dp);
    }

    @Test
    public void anUpdateQueuedWhenTheTabIsRemovedIsDropped() throws Exception {
        onWifi();
        MainActivity activity = standIn.main(0);
        // the polling thread's next update waits on the main looper; once the tab is gone it runs without a crash
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment) NetworksTest.remove(activity, tab);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsStartTheServiceOrOpenTheSettings() {
        MainActivity activity = standIn.main(0);
        // btn_right starts SignInService; btn_left, clicked after the app is set to disabled,
        // opens SettingsActivity.
        activity.findViewById(R.id.btn_right).performClick();
        assertEquals(SignInService.class.getName(), shadowOf(StandIn.app()).getNextStartedService().getComponent().getClassName());
        AppUtils.saveSetting(StandIn.app(), "SETTING_KEY_IS_APP_ENABLED", "false");
        activity.findViewById(R.id.btn_left).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void awaitStatus(MainActivity activity, int title, int image) throws InterruptedException {
        TextView titleText = activity.findViewById(R.id.title_card);
        ImageView statusImage = activity.findViewById(R.id.img_big);
        StandIn.idleUntil(() -> titleText.getText().toString().equals(activity.getString(title)));
        // getCreatedFromResId identifies the drawable by the resource it was loaded from.
        assertEquals(image, shadowOf(statusImage.getDrawable()).getCreatedFromResId());
    }

    private static boolean shows(View view, String text) {
        // Searches the view tree depth-first for a TextView with exactly this text; the loop
        // condition ends at once for views that are not groups.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
